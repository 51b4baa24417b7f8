/*
 * Reads the string meta-data "CHANNEL" from the app's manifest entry through XSBusi.context.
 */
package com.valrera.android.sdk.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.valrera.android.xsbusi.XSBusi;

/**
 * The distribution channel, from the manifest's "CHANNEL" meta-data.
 */
public class ChannelTools {

    public static String getChannel() {
        try {
            ApplicationInfo info = XSBusi.context.getPackageManager()
                    .getApplicationInfo(XSBusi.context.getPackageName(), PackageManager.GET_META_DATA);
            // Empty when the app has no meta-data at all or no CHANNEL key.
            return info.metaData == null ? "" : info.metaData.getString("CHANNEL", "");
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package not found: also empty.
            return "";
        }
    }
}
