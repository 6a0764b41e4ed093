/*
 * Bootstraps the app's shared services when the main activity is created, and stores which section
 * the app starts in. The constructor runs every initializer at once, in a fixed order:
 * preferences, utilities, cache, fonts, files and downloads first, then the SDK, image loader,
 * billing, analytics and ads. Billing reads the settings object that the utility step installs, so
 * that step must stay ahead of it. The held activity is the context for all of them, and clear()
 * drops it.
 */
package com.pelvevan.kikoriki.activities.main;

import android.content.SharedPreferences;

import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.kikoriki.utils.DownloadManager;
import com.pelvevan.kikoriki.utils.FontStorage;
import com.pelvevan.kikoriki.utils.HeyzapUtils;
import com.pelvevan.kikoriki.utils.SmesharikiSettings;
import com.pelvevan.vod_engine.analytics.Analytics;
import com.pelvevan.vod_engine.analytics.HockeyAppUtils;
import com.pelvevan.vod_engine.appsministrysdk.PelveVanSdkConfiguration;
import com.pelvevan.vod_engine.appsministrysdk.PelveVanSdkUtils;
import com.pelvevan.vod_engine.googleinapp.GoogleBillingAssistant;
import com.pelvevan.vod_engine.googleinapp.SmesharikiGoogleBillingAssistant;
import com.pelvevan.vod_engine.purchase.PurchasesManager;
import com.pelvevan.vod_engine.utils.FileStorage;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;
import com.pelvevan.vod_engine.utils.Utils;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * work with settings
 */

class MainSettingsManager {

    private final static String TAG = "MainSettingsManager";
    /**
     * main activity class {@link MainActivity}
     */
    private MainActivity mainActivity;

    public MainSettingsManager(MainActivity mainActivity) {

        this.mainActivity = mainActivity;
        initSettings();
    }

    /**
     * Reads the "start_section" flag, defaulting to true when nothing has been saved. It needs
     * SharedPreferencesSingleton to be initialised first, which the constructor does.
     */
    boolean getStartSeriesSectionFromPreferences() {
        return SharedPreferencesSingleton.getInstance().getBoolean(
                "start_section",
                true);
    }

    void saveStartSeriesSectionPreferences(boolean series) {
        SharedPreferences.Editor editor = SharedPreferencesSingleton.getInstance().edit();
        editor.putBoolean("start_section",
                series);
        // apply() writes to disk asynchronously without blocking the caller, while the in-memory
        // value is visible to the next read at once.
        editor.apply();
    }

    /**
     * Only the SDK is torn down here; the other services the constructor initialised are not
     * touched.
     */
    void onDestroy() {
        PelveVanSdkUtils.getInstance().onDestroy();
    }

    void clear() {

        mainActivity = null;
    }

    /**
     * Order matters: initUtilSettings must run before initBillingSettings, which reads the
     * settings object that Utils holds.
     */
    private void initSettings() {

        initUtilSettings();
        initPelvevanSdk();
        initImageLoaderSettings();
        initBillingSettings();
        initAnalyticsSettings();
        initAdsSettings();
    }

    private void initUtilSettings() {

        //Initialization SharedPreferencesSingleton
        SharedPreferencesSingleton.init(mainActivity, "SmesharikiPreferences");
        //Initialization Utils
        Utils.init(mainActivity);
        // Installs the settings object that initBillingSettings later asks for the billing public
        // key.
        Utils.getInstance().setSettings(new SmesharikiSettings());
        //Start cache
        CacheUtils.init(mainActivity);
        CacheUtils.getInstance().start();
        //Initialization FontStorage
        FontStorage.init(mainActivity);
        //Initialization FileStorage
        FileStorage.init(mainActivity);
        //show downloading video
        DownloadManager.getInstance().setContext(mainActivity);

    }

    private void initPelvevanSdk() {

        PelveVanSdkConfiguration configuration = new PelveVanSdkConfiguration.Builder(mainActivity)
                .setAppId("YOUR_APP_ID")
                .setApiKey("YOUR_API_KEY")
                .setSenderId("YOUR_SENDER_ID")
                .setScreenOrientation(PelveVanSdkConfiguration.ScreenOrientation.SCREEN_ORIENTATION_LANDSCAPE)
                .build();
        PelveVanSdkUtils.getInstance().init(configuration);
    }

    private void initImageLoaderSettings() {

        // Images load one at a time on a minimum-priority thread, and disk cache files are named
        // by hash code. The downloader uses a 5000 ms connect timeout and a 3000 ms read timeout,
        // and the memory cache keeps only one size of each image.
        ImageLoaderConfiguration.Builder imageBuilder = new ImageLoaderConfiguration.Builder(mainActivity.getApplicationContext())
                .denyCacheImageMultipleSizesInMemory()
                .threadPoolSize(1)
                .threadPriority(Thread.MIN_PRIORITY)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(mainActivity,
                        5000,
                        3000));

        // Turns on the image loader's debug logging in every build, since nothing here checks the
        // build type.
        imageBuilder.writeDebugLogs();
        final ImageLoaderConfiguration config = imageBuilder.build();
        ImageLoader.getInstance().init(config);
    }

    private void initBillingSettings() {

        GoogleBillingAssistant googleBillingAssistant = new SmesharikiGoogleBillingAssistant();
        googleBillingAssistant.setLogging(true);
        PurchasesManager.getInstance().setGoogleBillingAssistant(googleBillingAssistant);
        // Starts the purchase manager with the public key taken from the app settings, which is
        // why this step must follow initUtilSettings.
        PurchasesManager.getInstance().start(mainActivity,
                Utils.getInstance().getSettings().getBase64EncodePublicKey());
    }

    private void initAnalyticsSettings() {

        Analytics.init(mainActivity, "YOUR_ANALYTICS_TRACKING_ID");

        // init hockeyapp and check updates
        HockeyAppUtils.register(mainActivity,
                "YOUR_HOCKEYAPP_APP_ID",
                "YOUR_HOCKEYAPP_SECRET",
                MainActivity.class);
        HockeyAppUtils.checkForUpdates(mainActivity, "YOUR_HOCKEYAPP_APP_ID");
    }

    private void initAdsSettings() {
        HeyzapUtils.getInstance().start(mainActivity, "YOUR_HEYZAP_PUBLISHER_ID");
    }

}
