/*
 * Each method writes to android.util.Log only when Constants.LOGGING is true. String.valueOf turns
 * a null message into the text "null", so Log always gets a non-null string.
 */
package com.pelvevan.vod_engine.utils;

import android.util.Log;

/**
 * android.util.Log behind the Constants.LOGGING switch.
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (Constants.LOGGING) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (Constants.LOGGING) Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (Constants.LOGGING) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (Constants.LOGGING) Log.w(tag, String.valueOf(msg));
    }
}
