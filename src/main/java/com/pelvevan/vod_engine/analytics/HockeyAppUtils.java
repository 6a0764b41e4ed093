/*
 * Static wrappers over the HockeyApp SDK that hold no state of their own: login verification for
 * an activity, crash reporting with automatic upload, and update checks that unregister ends.
 */
package com.pelvevan.vod_engine.analytics;

import android.app.Activity;
import android.content.Context;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.LoginManager;
import net.hockeyapp.android.UpdateManager;

public class HockeyAppUtils {

    public static void register(Activity activity, String appId, String appSecret, Class cls) {
        LoginManager.register(activity, appId, appSecret, 0, cls);
        LoginManager.verifyLogin(activity, activity.getIntent());
    }

    public static void checkForCrashes(Context context, String appId) {
        CrashManager.register(context, appId, new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                // Returning true sends saved crash reports without asking the user first.
                return true;
            }
        });
    }

    public static void checkForUpdates(Activity activity, String appId) {
        UpdateManager.register(activity, appId);
    }
    public static void unregister() {
        UpdateManager.unregister();
    }
}
