package com.valrera.android.xsbusi.bridge.android;

import com.valrera.android.xsbusi.module.WithdrawConfigBean;

public interface WithdrawConfigCallback {
    /** Receives null when the config could not be fetched. */
    void onWithdrawConfigGet(WithdrawConfigBean withdrawConfig);
}
