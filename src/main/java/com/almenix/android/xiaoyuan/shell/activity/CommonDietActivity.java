/*
 * Lists one meal type, chosen by the intent's "type" extra, in a RecyclerView. 0 shows breakfast
 * in a two-column grid, 1 shows lunch in a single column and 2 shows dinner in a three-column
 * grid. Each branch pairs one DietModel list with its own adapter and sets the title to the meal
 * name. Tapping an item in any of these adapters opens DietDetailActivity.
 */
package com.almenix.android.xiaoyuan.shell.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.almenix.android.xiaoyuan.shell.R;
import com.almenix.android.xiaoyuan.shell.adapter.BreakfastAdapter;
import com.almenix.android.xiaoyuan.shell.adapter.DinnerAdapter;
import com.almenix.android.xiaoyuan.shell.adapter.LunchAdapter;
import com.almenix.android.xiaoyuan.shell.model.DietModel;

import java.util.List;

public class CommonDietActivity extends AppCompatActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xylxy_activity_common_diet);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.app_title_bar);
        // All three lists are fetched on every launch, even though only the one matching the type
        // is shown.
        List<DietModel> breakfastList = DietModel.getBreakfastList();
        List<DietModel> lunchList = DietModel.getLunchList();
        List<DietModel> dinnerList = DietModel.getDinnerList();
        RecyclerView recycler = findViewById(R.id.recycler);
        // A missing extra gives -1, which matches no case, so the list has no layout manager or
        // adapter and the title keeps its layout text.
        int type = getIntent().getIntExtra("type", -1);
        switch (type){
            // 早餐
            case 0:
                // Two columns, so breakfast items sit in pairs, e.g. six items fill three rows.
                recycler.setLayoutManager(new GridLayoutManager(this,2));
                BreakfastAdapter adapter = new BreakfastAdapter();
                adapter.setData(breakfastList);
                recycler.setAdapter(adapter);
                title.setText("早餐");
                break;
                // 午餐
            case 1:
                // A vertical linear layout, so each lunch item takes a full row.
                recycler.setLayoutManager(new LinearLayoutManager(this));
                LunchAdapter lunchAdapter = new LunchAdapter();
                lunchAdapter.setData(lunchList);
                recycler.setAdapter(lunchAdapter);
                title.setText("午餐");
                break;
                // 晚餐
            case 2:
                // Three columns; e.g. seven dinner items give three rows, the last holding one
                // item.
                recycler.setLayoutManager(new GridLayoutManager(this,3));
                DinnerAdapter dinnerAdapter = new DinnerAdapter();
                dinnerAdapter.setData(dinnerList);
                recycler.setAdapter(dinnerAdapter);
                title.setText("晚餐");
                break;
        }
    }


}
