/*
 * Holds one app-wide SharedPreferences. init must run before getInstance, which otherwise throws
 * IllegalArgumentException. A later init replaces the held preferences with the newly named file.
 */
package com.pelvevan.vod_engine.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesSingleton {

    private static SharedPreferences sharedPreferences;

    private SharedPreferencesSingleton() {
    }

    public static void init(Context context, String preferencesName) {
        sharedPreferences = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getInstance() {
        if (sharedPreferences == null)
            throw new IllegalArgumentException("SharedPreferences is NULL");
        return sharedPreferences;
    }

}
