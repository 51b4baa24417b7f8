/*
 * Writes SDK error messages to the Android error log under the tag XSSDK.
 */
package com.valrera.android.xsbusi.utils;

import android.util.Log;

public class XSSDKDebug {

    public static void onError(String error) {
        Log.e("XSSDK", error);
    }
}
