/*
 * Reads and writes ints and strings in the private preferences file "xsbusi_data", looking it up
 * through XSBusi.context on every call; each getter returns the given default when its key is
 * missing.
 */
package com.valrera.android.xsbusi.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.valrera.android.xsbusi.XSBusi;

/**
 * The SDK's stored values, shared with the game, in one preferences file.
 */
public class DataCenter {

    /**
     * XSBusi.context must be set first, as MyApplication.onCreate does.
     */
    private static SharedPreferences sp() {
        return XSBusi.context.getSharedPreferences("xsbusi_data", Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        // apply makes the value readable at once and writes it to disk in the background.
        sp().edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
