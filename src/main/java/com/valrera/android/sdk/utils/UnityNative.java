package com.valrera.android.sdk.utils;

import android.provider.Settings;
import android.util.Log;

import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;

/**
 * The calls that the game's native side makes through the SDK.
 */
public class UnityNative {

    /** The device's id. */
    public static String getTdid() {
        return Settings.Secure.getString(XSBusi.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Whether WeChat is bound: the same stored flag as XSBusiSdk.isWXBind(). */
    public static boolean hasRegister() {
        return XSBusiSdk.isWXBind();
    }

    /** An analytics event. No analytics service is in this build, so it is logged. */
    public static void OnEvent(String name, String json) {
        Log.i("UnityNative", "OnEvent " + name + " " + json);
    }
}
