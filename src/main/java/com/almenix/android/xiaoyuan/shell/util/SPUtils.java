/*
 * Reads and writes int values in the private preferences file "xylxy_sp" through one lazily
 * created instance; each call looks the file up again through the context that MyApplication
 * keeps.
 */
package com.almenix.android.xiaoyuan.shell.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.almenix.android.xiaoyuan.shell.MyApplication;

/**
 * The app's own preferences, in one file.
 */
public class SPUtils {

    private static SPUtils instance;

    /**
     * Synchronized, so two threads cannot both create an instance.
     */
    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils();
        }
        return instance;
    }

    /**
     * MyApplication.onCreate must have run, since the context comes from there.
     */
    private SharedPreferences sp() {
        return MyApplication.getContext().getSharedPreferences("xylxy_sp", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return sp().getInt(key, defValue);
    }

    public void save(String key, int value) {
        // apply makes the value readable at once and writes it to disk in the background.
        sp().edit().putInt(key, value).apply();
    }
}
