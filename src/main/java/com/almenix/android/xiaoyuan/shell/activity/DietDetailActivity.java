/*
 * Shows one dish in full: image, name as both heading and title, and its step text. The dish
 * arrives as a Serializable DietModel under the "data" extra, which the meal list adapters put
 * there when an item is tapped. The back view just finishes the screen.
 */
package com.almenix.android.xiaoyuan.shell.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.almenix.android.xiaoyuan.shell.R;
import com.almenix.android.xiaoyuan.shell.model.DietModel;
import com.almenix.android.xiaoyuan.shell.util.StatusBarUtil;
import com.almenix.android.xiaoyuan.shell.util.Util;

public class DietDetailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent bar is applied before the layout is set.
        StatusBarUtil.transparencyBar(this);
        setContentView(R.layout.xylxy_activity_diet_detail);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = findViewById(R.id.app_title_bar);
        ImageView img = findViewById(R.id.detail_img);
        TextView detailName = findViewById(R.id.detail_name);
        TextView detailContent = findViewById(R.id.detail_content);
        // The cast expects a DietModel; when the extra is absent the result is null.
        DietModel data = (DietModel) getIntent().getSerializableExtra("data");
        // With no dish, every view keeps whatever the layout defines.
        if (data != null){
            // The model's image value goes through Util.getResource with this context to get the
            // id handed to setBackgroundResource.
            img.setBackgroundResource(Util.getResource(this, data.getImage()));
            detailName.setText(data.getName());
            title.setText(data.getName());
            detailContent.setText(data.getStep());
        }
    }
}
