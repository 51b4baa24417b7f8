/*
 * Decides at launch whether the user has accepted the privacy prompt and then routes to
 * MainActivity. A stored "isFirst" count of 0 means not yet accepted: after 500 ms PrivateDialog
 * is shown, and accepting saves the count, while refusing ends the process. Any other count starts
 * MainActivity after three seconds, or at once if the splash is tapped. The runnable and the first
 * field are shared between the delayed post and the tap handler.
 */
package com.almenix.android.xiaoyuan.shell.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import com.almenix.android.xiaoyuan.shell.MainActivity;
import com.almenix.android.xiaoyuan.shell.R;
import com.almenix.android.xiaoyuan.shell.constant.Constant;
import com.almenix.android.xiaoyuan.shell.dialog.PrivateDialog;
import com.almenix.android.xiaoyuan.shell.util.SPUtils;
import com.almenix.android.xiaoyuan.shell.util.StatusBarUtil;

public class SplashActivity extends AppCompatActivity {

    /**
     * Copy of the saved "isFirst" count; 0 means consent not yet given, and the tap handler reads
     * it to decide whether to act.
     */
    private int first;

    /**
     * Kept as a field so the tap handler can remove this exact callback from the handler.
     */
    private final Runnable runnable = () -> {
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
        finish();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xylxy_activity_splash);
        StatusBarUtil.transparencyBar(this);
        // A fresh install has no stored value, so the default 0 sends it down the dialog path.
        first = SPUtils.getInstance().getInt("isFirst", 0);

        // Created on the main thread, so posted callbacks run there too and can touch views and
        // start activities.
        Handler handler = new Handler();
        // 判断是否是第一次
        if (first == 0){
            // 显示弹窗
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Posted 500 ms after creation, not run directly; a screen closed by then
                    // (back pressed) shows no dialog.
                    if (isFinishing()) return;
                    PrivateDialog.getInstance().showConnectDialog(SplashActivity.this);
                    // The listener is attached right after the singleton dialog is shown, so its
                    // buttons report back to this screen.
                    PrivateDialog.getInstance().setOnTipItemClickListener(new PrivateDialog.OnTipItemClickListener() {
                        @Override
                        public void cancelClick() {
                            // Refusing dismisses the dialog, finishes the screen and stops the
                            // whole process, so the app cannot be used without consent.
                            PrivateDialog.getInstance().dismiss();
                            finish();
                            System.exit(0);
                        }

                        @Override
                        public void sureClick() {
                            // The count goes from 0 to 1 and is saved, so the next launch skips
                            // the dialog and takes the three-second path.
                            first++;
                            SPUtils.getInstance().save("isFirst", first);
                            PrivateDialog.getInstance().dismiss();
                            startActivity(new Intent(SplashActivity.this, MainActivity.class));
                            finish();
                        }

                        @Override
                        public void userClick() {
                            // The privacy and terms buttons open WebViewActivity with type 0 or 1;
                            // the dialog is not dismissed, so it is still there when the user
                            // comes back.
                            Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                            intent.putExtra("webUrl", Constant.privacyUrl);
                            intent.putExtra("type", 0);
                            startActivity(intent);
                        }

                        @Override
                        public void termsClick() {
                            Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                            intent.putExtra("webUrl", Constant.serviceUrl);
                            intent.putExtra("type", 1);
                            startActivity(intent);
                        }
                    });
                }
            }, 500);
        }else {
            // 正常进入
            handler.postDelayed(runnable, 3000);
        }


        findViewById(R.id.splash_layout).setOnClickListener(view -> {
            // Before consent a tap does nothing; the posted dialog still comes. Later launches
            // cancel only the three-second runnable, so a tap does not start MainActivity twice.
            if (first == 0) return;
            handler.removeCallbacks(runnable);
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        });
    }
}
