package com.almenix.android.xiaoyuan.shell;

import android.app.Application;
import android.content.Context;

import com.valrera.android.xsbusi.XSBusi;

/**
 * Keeps the application context for helpers that have none of their own, and hands it to the
 * game SDK.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        XSBusi.context = this;
    }

    public static Context getContext() {
        return context;
    }
}
