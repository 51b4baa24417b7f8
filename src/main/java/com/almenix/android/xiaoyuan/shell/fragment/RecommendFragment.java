/*
 * Shows the single hot DietModel entry's name, step text and image, filled once when the view is
 * created.
 */
package com.almenix.android.xiaoyuan.shell.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almenix.android.xiaoyuan.shell.R;
import com.almenix.android.xiaoyuan.shell.model.DietModel;
import com.almenix.android.xiaoyuan.shell.util.Util;

public class RecommendFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xylxy_recommend_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        DietModel data = DietModel.getHotDietData();

        TextView name = view.findViewById(R.id.tv_name);
        TextView content = view.findViewById(R.id.tv_content);
        ImageView img = view.findViewById(R.id.img);

        name.setText(data.getName());
        content.setText(data.getStep());
        // The image name is resolved to a resource id through Util.getResource rather than
        // HomeFragment's fixed switch, so this screen does not depend on that switch's 30 cases.
        img.setBackgroundResource(Util.getResource(getContext(), data.getImage()));
    }
}
