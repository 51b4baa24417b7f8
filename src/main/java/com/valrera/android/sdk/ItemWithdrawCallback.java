package com.valrera.android.sdk;

import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawItemV3;

/**
 * WithdrawActivity's callback for one withdrawal of item: on the result it hides the loading and
 * applies the result (WithdrawResultRunnable) on the UI thread.
 */
class ItemWithdrawCallback implements WithdrawCallback {
    final WithdrawActivity activity;
    final WithdrawItemV3 item;

    ItemWithdrawCallback(WithdrawActivity activity, WithdrawItemV3 item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onWithdrawResult(final WithdrawResult result) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.hideLoading();
                new WithdrawResultRunnable(ItemWithdrawCallback.this, result).run();
            }
        });
    }
}
