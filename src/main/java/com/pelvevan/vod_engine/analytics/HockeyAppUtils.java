package com.pelvevan.vod_engine.analytics;

import android.app.Activity;
import android.content.Context;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.LoginManager;
import net.hockeyapp.android.UpdateManager;

public class HockeyAppUtils {

    public static void register(Activity activity, String APP_ID, String APP_SECRET, Class cls) {
        LoginManager.register(activity, APP_ID, APP_SECRET, 0, cls);
        LoginManager.verifyLogin(activity, activity.getIntent());
    }

    public static void checkForCrashes(Context context, String APP_ID) {
        CrashManager.register(context, APP_ID, new CrashManagerListener() {
            @Override
            public boolean shouldAutoUploadCrashes() {
                return true;
            }
        });
    }

    public static void checkForUpdates(Activity activity, String APP_ID) {
        UpdateManager.register(activity, APP_ID);
    }
    public static void unregister() {
        UpdateManager.unregister();
    }
}
