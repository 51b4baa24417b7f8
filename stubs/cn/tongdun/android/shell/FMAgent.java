/*
 * Stand-in for the device-fingerprint agent (a risk service that can't be had here): onEvent
 * answers "" until init, then a token made from the device and the environment.
 */
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public final class FMAgent {

    public static final String ENV_PRODUCTION = "production";

    private static String environment;

    private FMAgent() {
    }

    public static void init(Context context, String env) {
        environment = env;
    }

    public static String onEvent(Context context) {
        if (environment == null) {
            return "";
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "|" + Build.FINGERPRINT + "|" + environment;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(device.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
