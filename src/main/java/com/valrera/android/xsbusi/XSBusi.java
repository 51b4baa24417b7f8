package com.valrera.android.xsbusi;

import android.content.Context;

/**
 * The SDK's context, set by the host application when it starts.
 */
public class XSBusi {
    public static Context context;
}
