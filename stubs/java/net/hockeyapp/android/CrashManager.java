/*
 * Stand-in for HockeyApp's crash reporter (net.hockeyapp.android), which no registry serves here:
 * nothing is sent.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

    public static void register(Context context, String appId, CrashManagerListener listener) {
    }
}
