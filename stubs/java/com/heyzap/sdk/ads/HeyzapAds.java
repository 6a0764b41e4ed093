/*
 * Stand-in for the Heyzap ads SDK (com.heyzap.sdk.ads), which no registry serves: no ad can be had
 * here. An interstitial shows nothing and reports at once that it closed.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;

public class HeyzapAds {

    public static void start(String publisherId, Activity activity) {
    }

    public static class CreativeSize {
        public static final CreativeSize BANNER_320_50 = new CreativeSize();
    }

    public static class BannerOptions {
        public BannerOptions setAdmobBannerSize(CreativeSize size) {
            return this;
        }
    }

    public static class BannerError {
    }

    public interface BannerListener {
        void onAdClicked(BannerAdView banner);

        void onAdError(BannerAdView banner, BannerError error);

        void onAdLoaded(BannerAdView banner);
    }

    public interface OnStatusListener {
        void onHide(String tag);
    }

    public static class InterstitialAd {
        private static OnStatusListener listener;

        public static void setOnStatusListener(OnStatusListener onStatusListener) {
            listener = onStatusListener;
        }

        public static void display(Activity activity) {
            if (listener != null) listener.onHide(null);
        }
    }
}
