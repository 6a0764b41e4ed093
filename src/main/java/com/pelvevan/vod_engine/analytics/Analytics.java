package com.pelvevan.vod_engine.analytics;

import android.content.Context;

import com.pelvevan.vod_engine.utils.Logger;

/**
 * Event tracking. No analytics service is linked into this build, so events are logged.
 */
public class Analytics {

    private static final String TAG = "Analytics";

    public static void init(Context context, String trackingId) {
        Logger.i(TAG, "init " + trackingId);
    }

    public static void logEvent(String category, String action) {
        Logger.i(TAG, category + " / " + action);
    }

    public static void logEvent(String category, String action, String label) {
        Logger.i(TAG, category + " / " + action + " / " + label);
    }
}
