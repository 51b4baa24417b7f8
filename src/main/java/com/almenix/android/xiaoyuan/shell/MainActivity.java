/*
 * Builds the app's main screen: four tab fragments hosted in a pager, switched by a radio group of
 * tabs. The order the fragments are added fixes their page index, and the tab listener maps each
 * radio button to that index. The listener also sets the status bar style for each tab: the first
 * three tabs show it and the last makes it transparent.
 */
package com.almenix.android.xiaoyuan.shell;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioGroup;

import com.almenix.android.xiaoyuan.shell.base.BaseFragmentPagerAdapter;
import com.almenix.android.xiaoyuan.shell.fragment.HomeFragment;
import com.almenix.android.xiaoyuan.shell.fragment.KpFragment;
import com.almenix.android.xiaoyuan.shell.fragment.MineFragment;
import com.almenix.android.xiaoyuan.shell.fragment.RecommendFragment;
import com.almenix.android.xiaoyuan.shell.util.StatusBarUtil;
import com.almenix.android.xiaoyuan.shell.view.NoScrollVP;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        NoScrollVP vp = findViewById(R.id.view_pager);
        // With four pages, an off-screen limit of three keeps every page retained once created, so
        // switching tabs does not rebuild fragments.
        vp.setOffscreenPageLimit(3);

        // List position is the page index used by the tab listener below: home 0, KpFragment 1,
        // recommend 2, mine 3.
        List<Fragment> list = new ArrayList<>();
        list.add(new HomeFragment());
        list.add(new KpFragment());
        list.add(new RecommendFragment());
        list.add(new MineFragment());

        BaseFragmentPagerAdapter adapter = new BaseFragmentPagerAdapter(getSupportFragmentManager(), list);
        vp.setAdapter(adapter);
        vp.setCurrentItem(0);
        // The status bar starts in the same style that the rb_1 branch sets, matching the first
        // page shown.
        StatusBarUtil.showStatusBar(this);
// tab点击事件
        RadioGroup group = findViewById(R.id.rg_tab);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Passing false jumps straight to the page with no scroll animation; a checked id
                // outside rb_1 to rb_4 leaves page and status bar unchanged.
                switch (checkedId) {
                    case R.id.rb_1:
                        StatusBarUtil.showStatusBar(MainActivity.this);
                        vp.setCurrentItem(0, false);
                        break;
                    case R.id.rb_2:
                        StatusBarUtil.showStatusBar(MainActivity.this);
                        vp.setCurrentItem(1, false);
                        break;
                    case R.id.rb_3:
                        StatusBarUtil.showStatusBar(MainActivity.this);
                        vp.setCurrentItem(2, false);
                        break;
                    case R.id.rb_4:
                        // Only the last tab uses the transparent bar; the other three call
                        // showStatusBar.
                        StatusBarUtil.transparencyBar(MainActivity.this);
                        vp.setCurrentItem(3, false);
                        break;
                }
            }
        });
    }
}
