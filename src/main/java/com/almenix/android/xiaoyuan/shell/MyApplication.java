package com.almenix.android.xiaoyuan.shell;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for helpers that have none of their own.
 */
public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
    }

    public static Context getContext() {
        return context;
    }
}
