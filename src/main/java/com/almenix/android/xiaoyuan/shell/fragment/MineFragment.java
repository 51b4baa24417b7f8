/*
 * Builds the profile screen. The privacy and terms rows open WebViewActivity on the matching
 * address from Constant, passed under the "webUrl" extra. The exit and logout rows only show a
 * short toast and change no state.
 */
package com.almenix.android.xiaoyuan.shell.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.almenix.android.xiaoyuan.shell.R;
import com.almenix.android.xiaoyuan.shell.activity.WebViewActivity;
import com.almenix.android.xiaoyuan.shell.constant.Constant;

public class MineFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.xylxy_mine_fragment, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        //隐私协议
        view.findViewById(R.id.private_layout).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            // Constant's fields are read when the row is tapped, so any change made to
            // Constant.privacyUrl before the tap is the address opened.
            intent.putExtra("webUrl", Constant.privacyUrl);
            startActivity(intent);
        });
        //服务条款
        view.findViewById(R.id.user_layout).setOnClickListener(v -> {
            Intent intent = new Intent(getContext(), WebViewActivity.class);
            intent.putExtra("webUrl", Constant.serviceUrl);
            startActivity(intent);
        });
        //退出
        view.findViewById(R.id.exit_layout).setOnClickListener(v ->
                Toast.makeText(getContext(),"退出成功", Toast.LENGTH_SHORT).show());
        //注销
        view.findViewById(R.id.logout_layout).setOnClickListener(v ->
                Toast.makeText(getContext(),"注销成功", Toast.LENGTH_SHORT).show());
    }
}
