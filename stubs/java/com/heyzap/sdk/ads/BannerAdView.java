/*
 * Stand-in for the Heyzap banner view (com.heyzap.sdk.ads), which no registry serves: no banner
 * can be had here, so a load reports an error and the player shows its own default banner.
 */
package com.heyzap.sdk.ads;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerAdView extends FrameLayout {

    private final HeyzapAds.BannerOptions bannerOptions = new HeyzapAds.BannerOptions();
    private HeyzapAds.BannerListener bannerListener;

    public BannerAdView(Activity activity) {
        super(activity);
    }

    public HeyzapAds.BannerOptions getBannerOptions() {
        return bannerOptions;
    }

    public void setBannerListener(HeyzapAds.BannerListener listener) {
        bannerListener = listener;
    }

    public void load() {
        if (bannerListener != null) bannerListener.onAdError(this, new HeyzapAds.BannerError());
    }
}
