/*
 * Static helpers that forward activity results, back presses and language changes to the fragments
 * a FragmentManager holds, record a test purchase in the product provider, show a rich media
 * banner with analytics events, and read or save the interface language. The three fragment
 * helpers share one pattern: they call getFragments(), skip a null list or null entries, and
 * dispatch only to fragments of the matching type. The language lookup tries the saved
 * "current_language" preference, then the device locale, then Russian.
 */
package com.pelvevan.kikoriki.utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.pelvevan.kikoriki.fragments.OnBackButtonListener;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.vod_engine.analytics.Analytics;
import com.pelvevan.vod_engine.appsministrysdk.PelveVanSdkUtils;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;

import java.util.List;
import java.util.Locale;

public class SmesharikiUtils {

    // constants
    public static final String RUS = "ru";
    public static final String ENG = "en";

    /**
     * The result reaches every non-null fragment, not only the one that started the request, so
     * each fragment has to check requestCode itself.
     */
    public static void onActivityResultFragments(FragmentManager fragmentManager, int requestCode, int resultCode, Intent data) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * Every OnBackButtonListener fragment is called, not just the first. The method returns true
     * if at least one was called, and false for a null list or when no fragment implements the
     * listener.
     */
    public static boolean onBackPressed(FragmentManager fragmentManager) {
        boolean isBackDone = false;
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof OnBackButtonListener) {
                    ((OnBackButtonListener) fragment).onBackPressed();
                    isBackDone = true;
                }
            }
        }
        return isBackDone;
    }

    /**
     * Метод обновления языка для всех фрагментов
     */
    public static void updateLanguage(FragmentManager fragmentManager) {
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof IUpdateLanguage) {
                    ((IUpdateLanguage) fragment).updateLanguage();
                }
            }
        }
    }

    /**
     * This method add long time for buy product and set it to buyed state
     * This used for testing
     */
    public static void fakeBuy(Context context, int articleId) {
        ContentValues cv = new ContentValues();
        cv.put("verifyKey", "testVerifyKey");
        cv.put("status", Product.ProductStatus.PRODUCT_STATUS_BUYED.ordinal());
        // The end time is now plus 1440000 ms, which is 24 minutes. The where clause matches every
        // product row whose parent_id equals articleId, so all of them become bought.
        cv.put("time_end_mc", System.currentTimeMillis() + 1440000L);
        String where = "parent_id = " + articleId;
        context.getContentResolver().update(Product.CONTENT_URI, cv, where, null);
    }

    public static void showRichMedia() {
        PelveVanSdkUtils.getInstance().showRichMedia(new PelveVanSdkUtils.RichMediaListener() {
            @Override
            public void showing() {
                Analytics.logEvent("RICHMEDIA", "show_rm_banner");
            }

            @Override
            public void completion(boolean shown, boolean clicked) {
                // Only shown banners are logged. A click logs a tap, no click logs a close, and a
                // banner that was not shown logs nothing.
                if (shown && clicked) {
                    Analytics.logEvent("RICHMEDIA", "tap_rm_banner");
                } else if (shown && !clicked) {
                    Analytics.logEvent("RICHMEDIA", "close_rm_banner");
                }
            }
        });
    }

    public static String getLanguage() {
        String currentLanguage = SharedPreferencesSingleton.getInstance().getString("current_language", null);
        // вытаскиваем из системы, если он не был задан ранее, там скорее всего будут значения ru или en
        if (currentLanguage == null) {
            currentLanguage = Locale.getDefault().getLanguage();
            // если по каким-то причинам, язык не возвращается, то устанавливаем русский, он по умолчанию
            if (currentLanguage == null || currentLanguage.isEmpty()) {
                currentLanguage = RUS;
            }
        }
        return currentLanguage;
    }

    public static void saveLanguage(String language) {
        SharedPreferences.Editor editor = SharedPreferencesSingleton.getInstance().edit();
        editor.putString("current_language", language);
        // apply() writes to disk in the background, but the in-memory preferences change at once,
        // so a following getLanguage call returns the new value.
        editor.apply();
    }

    public static boolean isRussian() {
        return isEqualLanguage(RUS);
    }

    public static boolean isEnglish() {
        return isEqualLanguage(ENG);
    }

    private static boolean isEqualLanguage(String language) {
        String currentLanguage = getLanguage();
        // The comparison ignores case, so a saved "RU" or a locale "ru" both make isRussian true.
        // A locale such as "de" makes both isRussian and isEnglish false.
        return currentLanguage.equalsIgnoreCase(language);
    }
}
