/*
 * Helpers for the API base address and for screen sizes in pixels.
 */
package com.brarinor.base;

import android.content.Context;

public class Utils {

    /** The API server's base address: the JVM system property mlz.server, read on each call. */
    public static String getServer() {
        return System.getProperty("mlz.server", "http://203.0.113.10");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 +
        // 0.5, so 5.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
