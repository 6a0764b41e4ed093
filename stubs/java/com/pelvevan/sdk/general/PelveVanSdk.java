/*
 * Stand-in for the vendor's push and rich-media SDK (com.pelvevan.sdk), which no registry serves:
 * only the members the app calls. Nothing is sent anywhere.
 */
package com.pelvevan.sdk.general;

import android.content.Context;
import android.content.pm.PackageManager;

public class PelveVanSdk {

    private static Context context;

    public static void setContext(Context context) {
        PelveVanSdk.context = context.getApplicationContext();
    }

    public static void disableSDKLogging() {
    }

    public static void enableSDKLogging() {
    }

    public static void configure(String appId, String apiKey) {
    }

    public static void onDestroy() {
    }

    /**
     * The app's version name from its package info.
     */
    public static String getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
