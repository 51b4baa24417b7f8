package com.valrera.android.sdk;

import com.valrera.android.xsbusi.bridge.android.WithdrawCallback;
import com.valrera.android.xsbusi.gamemodule.WithdrawResult;
import com.valrera.android.xsbusi.module.WithdrawItemV3;

/**
 * WithdrawActivity's callback for one withdrawal of item val$a: on the result it hides the
 * loading and applies the result (WithdrawResultRunnable) on the UI thread.
 */
class WithdrawActivity$7 implements WithdrawCallback {
    final WithdrawActivity this$0;
    final WithdrawItemV3 val$a;

    WithdrawActivity$7(WithdrawActivity activity, WithdrawItemV3 item) {
        this$0 = activity;
        val$a = item;
    }

    @Override
    public void onWithdrawResult(final WithdrawResult result) {
        this$0.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                this$0.hideLoading();
                new WithdrawResultRunnable(WithdrawActivity$7.this, result).run();
            }
        });
    }
}
