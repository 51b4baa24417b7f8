/*
 * Lists lunch dishes, each a rounded image and a name, and opens DietDetailActivity with the
 * tapped DietModel. setData gives the list, binding fills one holder per model, and each holder
 * keeps the parent's context to start the detail screen. Corners are rounded through a view
 * outline with a 13 px radius, clipped so the image draws inside it.
 */
package com.almenix.android.xiaoyuan.shell.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Outline;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almenix.android.xiaoyuan.shell.R;
import com.almenix.android.xiaoyuan.shell.activity.DietDetailActivity;
import com.almenix.android.xiaoyuan.shell.model.DietModel;
import com.almenix.android.xiaoyuan.shell.util.Util;

import java.util.List;

public class LunchAdapter extends RecyclerView.Adapter<LunchAdapter.LunchHolder>{

    /**
     * Null until setData is called; the list reference is kept as given.
     */
    private List<DietModel> data;

    public void setData(List<DietModel> data) {
        this.data = data;
        // Rebinds every visible row, as any part of the list may differ.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public LunchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Each holder receives the parent's context, later used to launch DietDetailActivity.
        return new LunchHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.xylxy_lunch_item_layout, parent, false), parent.getContext());
    }

    @Override
    public void onBindViewHolder(@NonNull LunchHolder holder, int position) {
        holder.bindData(data.get(position));
    }

    @Override
    public int getItemCount() {
        // A missing list reports zero items rather than failing.
        return data == null ? 0 : data.size();
    }

    protected static class LunchHolder extends RecyclerView.ViewHolder {

        LinearLayout parentLayout;
        private final Context context;

        public LunchHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;
        }

        /**
         * Holders are reused, so the listener is reset on each bind and a tap sends the dish now
         * shown.
         */
        public void bindData(DietModel bean){
            itemView.setOnClickListener(view -> {
                Intent intent = new Intent(context, DietDetailActivity.class);
                Bundle bundle = new Bundle();
                // Put under "data", the key the detail screen reads back.
                bundle.putSerializable("data", bean);
                intent.putExtras(bundle);
                context.startActivity(intent);
            });
            ImageView img = itemView.findViewById(R.id.item_img);
            setImageRound(img);
            img.setBackgroundResource(Util.getResource(context, bean.getImage()));
            TextView tv = itemView.findViewById(R.id.item_name);
            tv.setText(bean.getName());
        }

        private void setImageRound(ImageView img){
            img.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // Built from the view's current width and height, e.g. a full-row 1000 by 400
                    // image gets that rect with 13 px corners.
                    outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(),13f);
                }
            });

            // Clipping makes the drawn image follow the rounded outline.
            img.setClipToOutline(true);
        }

    }

}
