package com.pelvevan.kikoriki.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.heyzap.sdk.ads.HeyzapAds;

import java.lang.ref.WeakReference;

/**
 * Interstitial ads. The listener's hide() is where callers go on (start or close the player), so
 * every show() ends in one hide() on the main thread, after the ad closed or when none was shown.
 */
public class HeyzapUtils {

    private static HeyzapUtils instance;
    private WeakReference<Activity> activity = new WeakReference<>(null);
    private HeyzapUtilsListener heyzapUtilsListener;
    private boolean adShowing;

    private HeyzapUtils() {
    }

    public static HeyzapUtils getInstance() {
        if (instance == null)
            instance = new HeyzapUtils();
        return instance;
    }

    public void start(Activity activity, String publisherId) {
        changeActivity(activity);
        HeyzapAds.start(publisherId, activity);
    }

    /**
     * The activity that shows the next ad.
     */
    public static void changeActivity(Activity activity) {
        getInstance().activity = new WeakReference<>(activity);
    }

    /**
     * The listener is called once, by the next show().
     */
    public void setHeyzapUtilsListener(HeyzapUtilsListener heyzapUtilsListener) {
        this.heyzapUtilsListener = heyzapUtilsListener;
    }

    public void show() {
        adShowing = true;
        HeyzapAds.InterstitialAd.setOnStatusListener(new HeyzapAds.OnStatusListener() {
            @Override
            public void onHide(String tag) {
                hide();
            }
        });
        HeyzapAds.InterstitialAd.display(activity.get());
    }

    private void hide() {
        adShowing = false;
        final HeyzapUtilsListener listener = heyzapUtilsListener;
        heyzapUtilsListener = null;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.hide();
                }
            });
        }
    }

    /**
     * True when an ad is showing and takes the back key.
     */
    public static boolean onBackPressed() {
        return getInstance().adShowing;
    }

    public interface HeyzapUtilsListener {
        void hide();
    }
}
