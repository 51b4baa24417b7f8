/*
 * Only a callback interface for the outcome of a WeChat bind.
 */
package com.valrera.android.sdk.utils;

/**
 * WeChat sign-in results.
 */
public class WxHandler {

    public interface WXLoginResultCallback {
        void onWxBindError(String errorMsg);

        void onWxBindSuccess();
    }
}
