/*
 * Stand-in for HockeyApp's login (net.hockeyapp.android), which no registry serves here: nothing
 * is sent and no activity is started.
 */
package net.hockeyapp.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class LoginManager {

    public static void register(Context context, String appId, String appSecret, int mode, Class<?> activity) {
    }

    public static void verifyLogin(Activity activity, Intent intent) {
    }
}
