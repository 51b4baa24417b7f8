/*
 * Base class for the SDK's activities. onCreate sets the layout from getLayoutId, then calls
 * initView and then initData, so loading data can rely on the views already being found. It also
 * offers a full-screen loading overlay, added on first use, and a toast shown through SafeToast.
 */
package com.valrera.android.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.valrera.android.sdk.utils.SafeToast;

/**
 * The SDK's screens: getLayoutId() is the layout, initView() finds the views, initData() loads the
 * data.
 */
public abstract class BaseActivity extends Activity {

    /**
     * Created on the first showLoading and reused after that; null until then.
     */
    private View loading;

    protected abstract int getLayoutId();

    protected abstract void initData();

    /**
     * Optional; does nothing by default.
     */
    protected void initView() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout goes in first, so the findViewById calls in initView find its views.
        setContentView(getLayoutId());
        initView();
        initData();
    }

    /** A progress overlay over the whole screen that takes its taps. */
    public void showLoading() {
        if (loading == null) {
            FrameLayout overlay = new FrameLayout(this);
            overlay.setBackgroundColor(0x55000000);
            // Clickable, so taps on the overlay are consumed and never reach the views beneath it.
            overlay.setClickable(true);
            overlay.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // addContentView puts it above the existing content, so it covers the whole layout.
            addContentView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            loading = overlay;
        }
        // Later calls only make the same overlay visible again.
        loading.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Does nothing if showLoading was never called.
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    public void showToast(String msg) {
        SafeToast.show(this, msg, Toast.LENGTH_SHORT);
    }
}
