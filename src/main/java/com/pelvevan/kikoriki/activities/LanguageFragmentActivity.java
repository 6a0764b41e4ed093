/*
 * Base activity that keeps the app locale in step with a stored language. Each resume registers a
 * receiver for "update_language" broadcasts and reapplies the saved language, and each pause
 * unregisters it. A broadcast applies the language from its "language" extra and then calls the
 * subclass hook. Every change goes through changeLanguage, which updates resources, saves the
 * language and asks SmesharikiUtils to refresh the fragments.
 */
package com.pelvevan.kikoriki.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;

import com.pelvevan.kikoriki.utils.SmesharikiUtils;

import java.util.Locale;

public class LanguageFragmentActivity extends CommonFragmentActivity {

    private static final String TAG = "LanguageFragmentActivity";

    /**
     * Created anew in each onResume and unregistered in onPause, so broadcasts sent while the
     * activity is paused are missed; the reapply in onResume makes up for that from the saved
     * value.
     */
    private BroadcastReceiver broadcastReceiver;

    @Override
    protected void onResume() {
        super.onResume();

        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                LanguageFragmentActivity.this.onReceive(intent);
            }
        };

        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_language");
        registerReceiver(broadcastReceiver, intentFilter);

        updateLanguage();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(broadcastReceiver);
    }

    public void notifyChangeLanguage() {
        SmesharikiUtils.updateLanguage(getSupportFragmentManager());
    }

    /**
     * Subclass hook, called only after a broadcast-driven change, not on resume or on a
     * configuration change.
     */
    protected void onReceiveUpdateLanguage() {
        //Default realization
    }

    private void onReceive(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // The action is compared case-insensitively.
            if ("update_language".equalsIgnoreCase(action)) {
                updateLanguage(intent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The new configuration can carry a different locale, so the stored language is forced
        // back on.
        updateLanguage();
    }

    private void updateLanguage() {
        String language = SmesharikiUtils.getLanguage();
        changeLanguage(language);
    }

    private void updateLanguage(Intent intent) {
        // The broadcast must carry a non-null "language" extra, because new Locale rejects null.
        String language = intent.getStringExtra("language");
        changeLanguage(language);
        onReceiveUpdateLanguage();
    }

    private void changeLanguage(String language) {
        // Changes the Configuration object that the resources return and then pushes it back
        // through updateConfiguration; the language is saved only after it has been applied.
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = new Locale(language);

        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
        SmesharikiUtils.saveLanguage(language);
        notifyChangeLanguage();
    }

}
