package com.valrera.android.xsbusi.utils;

import android.content.Context;

public class Utils {

    /** The number in the text, or 0 when there is none. */
    public static float getFloatValue(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
