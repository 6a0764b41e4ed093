/*
 * Stand-in for HockeyApp's update checker (net.hockeyapp.android), which no registry serves here:
 * no update is looked for and no activity is started.
 */
package net.hockeyapp.android;

import android.app.Activity;

public class UpdateManager {

    public static void register(Activity activity, String appId) {
    }

    public static void unregister() {
    }
}
