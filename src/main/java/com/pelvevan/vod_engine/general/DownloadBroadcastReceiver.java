/*
 * Logs each broadcast it receives: the action, then every extra with its value and class name. It
 * returns early when the intent or its extras are null.
 */
package com.pelvevan.vod_engine.general;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvevan.vod_engine.utils.Logger;

public class DownloadBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "DownloadBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            Logger.e(TAG, "intent: " + intent);
            return;
        }
        String action = intent.getAction();
        Bundle bundle = intent.getExtras();
        Logger.e(TAG, "action: " + action);
        if (bundle == null) {
            return;
        }
        for (String key : bundle.keySet()) {
            Object object = bundle.get(key);
            // An extra whose value is null makes toString throw NullPointerException here.
            Logger.e(TAG, String.format("%s %s (%s)", key, object.toString(), object.getClass().getName()));
        }
    }
}
