/*
 * Two ways to style an activity's status bar, each setting the window's system UI flags and status
 * bar colour directly.
 */
package com.almenix.android.xiaoyuan.shell.util;

import android.app.Activity;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.almenix.android.xiaoyuan.shell.R;

/**
 * Static helpers only.
 */
public class StatusBarUtil {

    /**
     * Normal status bar: content starts below it, on the app's dark primary colour.
     */
    public static void showStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // The status bar colour set below only takes effect with this flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // SYSTEM_UI_FLAG_VISIBLE is 0, so this clears the layout-under-bar flags that
        // transparencyBar sets.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
    }

    /**
     * Transparent status bar with the content drawn under it.
     */
    public static void transparencyBar(Activity activity) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // Transparent, so whatever is drawn under the bar shows through.
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
