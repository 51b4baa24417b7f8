/*
 * Builds the home screen: a banner of diet entries, one highlighted hot entry, and breakfast,
 * lunch and dinner buttons. onCreateView inflates the layout and hands it to initView, which fills
 * the banner and hot entry and wires the buttons. Entries come from DietModel's static data, and
 * setImageSource turns each entry's image name into a background drawable. Tapping an entry passes
 * the whole DietModel as the serializable extra "data" to DietDetailActivity. The meal buttons
 * instead pass an integer "type" to CommonDietActivity.
 */
package com.almenix.android.xiaoyuan.shell.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.almenix.android.xiaoyuan.shell.R;
import com.almenix.android.xiaoyuan.shell.activity.CommonDietActivity;
import com.almenix.android.xiaoyuan.shell.activity.DietDetailActivity;
import com.almenix.android.xiaoyuan.shell.model.DietModel;
import com.almenix.android.xiaoyuan.shell.util.Util;
import com.to.aboomy.banner.Banner;
import com.to.aboomy.banner.HolderCreator;
import com.to.aboomy.banner.IndicatorView;

import java.util.List;

public class HomeFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xylxy_home_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        initBanner(view);
        initHot(view);
        //推荐的早中晚餐
        view.findViewById(R.id.btn_breakfast).setOnClickListener(v -> {
            // The three meal buttons differ only in the "type" extra: breakfast 0, lunch 1, dinner
            // 2. Changing a number or the key changes what the launched screen receives.
            Intent recommend = new Intent(getContext(), CommonDietActivity.class);
            recommend.putExtra("type", 0);
            startActivity(recommend);
        });
        view.findViewById(R.id.btn_lunch).setOnClickListener(v -> {
            Intent recommend = new Intent(getContext(), CommonDietActivity.class);
            recommend.putExtra("type", 1);
            startActivity(recommend);
        });
        view.findViewById(R.id.btn_dinner).setOnClickListener(v -> {
            Intent recommend = new Intent(getContext(), CommonDietActivity.class);
            recommend.putExtra("type", 2);
            startActivity(recommend);
        });
    }

    private void initHot(View view) {
        // The same entry RecommendFragment shows. The click listener below captures it, so a tap
        // opens details for the data loaded when the view was built.
        DietModel data = DietModel.getHotDietData();

        ImageView img = view.findViewById(R.id.hot_img);
        TextView title = view.findViewById(R.id.tv_title);
        TextView content = view.findViewById(R.id.tv_content);
        Util.setImageRound(img, 13);
        // An image name with no matching case leaves the ImageView's background unchanged.
        setImageSource(data.getImage(), img);
        title.setText(data.getName());
        content.setText(data.getStep());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), DietDetailActivity.class);
                Bundle bundle = new Bundle();
                // Stored with putSerializable under "data", so DietModel has to remain
                // Serializable for this extra to compile.
                bundle.putSerializable("data", data);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    private void initBanner(View view) {
        // Page views below index into this same list by position, so it must be the list passed to
        // setPages at the end.
        List<DietModel> bannerList = DietModel.getBannerList();
        Banner banner = view.findViewById(R.id.banner);
        // Places the indicator at the banner's bottom-end corner, inset from the bottom and end by
        // what Util.dip2px returns for 20.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);      //横向右边对齐
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);   //竖向底部对齐
        layoutParams.bottomMargin = Util.dip2px(getContext(), 20);
        layoutParams.setMarginEnd(Util.dip2px(getContext(), 20));
        // setIndicatorColor gets -1, the ARGB int 0xFFFFFFFF, which is opaque white;
        // setIndicatorSelectorColor gets color_83BD93.
        banner.setIndicator(new IndicatorView(getContext())
                .setIndicatorColor(-1)
                .setParams(layoutParams)
                .setIndicatorSelectorColor(ContextCompat.getColor(getContext(), R.color.color_83BD93)))
                .setHolderCreator(new HolderCreator() {
                    // Called by the banner for each page. position selects the DietModel from
                    // bannerList for the title, the image and the click target.
                    @Override
                    public View createView(Context context, int position, Object data) {
                        // This local view shadows initBanner's view parameter; everything below in
                        // this method refers to the page.
                        View view = LayoutInflater.from(context).inflate(R.layout.xylxy_banner_layout, null);
                        ((TextView) view.findViewById(R.id.banner_title)).setText(bannerList.get(position).getName());
                        ImageView bannerImg = view.findViewById(R.id.banner_img);
                        Util.setImageRound(bannerImg, 20);
                        String image = bannerList.get(position).getImage();
                        setImageSource(image, bannerImg);
                        // The listener captures position, so each page opens the entry it was
                        // built for. It starts the activity from the context the banner passed in.
                        view.setOnClickListener(v -> {
                            Intent dietDetail = new Intent(context, DietDetailActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("data", bannerList.get(position));
                            dietDetail.putExtras(bundle);
                            context.startActivity(dietDetail);
                        });
                        return view;
                    }
                }).setPages(bannerList);
    }

    /**
     * Maps the 30 names xylxy_diet_01 to xylxy_diet_30 to mipmaps of the same name. A name outside
     * that set falls through without touching img. A null name throws NullPointerException,
     * because a String switch calls hashCode. Adding an image needs both a new mipmap and a new
     * case here.
     */
    private void setImageSource(String image, ImageView img) {
        switch (image){
            case "xylxy_diet_01":
                img.setBackgroundResource(R.mipmap.xylxy_diet_01);break;
            case "xylxy_diet_02":
                img.setBackgroundResource(R.mipmap.xylxy_diet_02);break;
            case "xylxy_diet_03":
                img.setBackgroundResource(R.mipmap.xylxy_diet_03);break;
            case "xylxy_diet_04":
                img.setBackgroundResource(R.mipmap.xylxy_diet_04);break;
            case "xylxy_diet_05":
                img.setBackgroundResource(R.mipmap.xylxy_diet_05);break;
            case "xylxy_diet_06":
                img.setBackgroundResource(R.mipmap.xylxy_diet_06);break;
            case "xylxy_diet_07":
                img.setBackgroundResource(R.mipmap.xylxy_diet_07);break;
            case "xylxy_diet_08":
                img.setBackgroundResource(R.mipmap.xylxy_diet_08);break;
            case "xylxy_diet_09":
                img.setBackgroundResource(R.mipmap.xylxy_diet_09);break;
            case "xylxy_diet_10":
                img.setBackgroundResource(R.mipmap.xylxy_diet_10);break;
            case "xylxy_diet_11":
                img.setBackgroundResource(R.mipmap.xylxy_diet_11);break;
            case "xylxy_diet_12":
                img.setBackgroundResource(R.mipmap.xylxy_diet_12);break;
            case "xylxy_diet_13":
                img.setBackgroundResource(R.mipmap.xylxy_diet_13);break;
            case "xylxy_diet_14":
                img.setBackgroundResource(R.mipmap.xylxy_diet_14);break;
            case "xylxy_diet_15":
                img.setBackgroundResource(R.mipmap.xylxy_diet_15);break;
            case "xylxy_diet_16":
                img.setBackgroundResource(R.mipmap.xylxy_diet_16);break;
            case "xylxy_diet_17":
                img.setBackgroundResource(R.mipmap.xylxy_diet_17);break;
            case "xylxy_diet_18":
                img.setBackgroundResource(R.mipmap.xylxy_diet_18);break;
            case "xylxy_diet_19":
                img.setBackgroundResource(R.mipmap.xylxy_diet_19);break;
            case "xylxy_diet_20":
                img.setBackgroundResource(R.mipmap.xylxy_diet_20);break;
            case "xylxy_diet_21":
                img.setBackgroundResource(R.mipmap.xylxy_diet_21);break;
            case "xylxy_diet_22":
                img.setBackgroundResource(R.mipmap.xylxy_diet_22);break;
            case "xylxy_diet_23":
                img.setBackgroundResource(R.mipmap.xylxy_diet_23);break;
            case "xylxy_diet_24":
                img.setBackgroundResource(R.mipmap.xylxy_diet_24);break;
            case "xylxy_diet_25":
                img.setBackgroundResource(R.mipmap.xylxy_diet_25);break;
            case "xylxy_diet_26":
                img.setBackgroundResource(R.mipmap.xylxy_diet_26);break;
            case "xylxy_diet_27":
                img.setBackgroundResource(R.mipmap.xylxy_diet_27);break;
            case "xylxy_diet_28":
                img.setBackgroundResource(R.mipmap.xylxy_diet_28);break;
            case "xylxy_diet_29":
                img.setBackgroundResource(R.mipmap.xylxy_diet_29);break;
            case "xylxy_diet_30":
                img.setBackgroundResource(R.mipmap.xylxy_diet_30);break;
        }
    }
}
