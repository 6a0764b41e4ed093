/*
 * Starts the PelveVan SDK from a configuration and shows rich media through one lazily created
 * instance. init sets the context, leaves SDK logging on, configures the app id and API key, then
 * starts the push session with the sender id and the rich-media session with an optional
 * orientation option. showRichMedia logs the SDK's callbacks and relays them to an optional
 * listener, and onDestroy hands the end of life on to the SDK.
 */
package com.pelvevan.vod_engine.appsministrysdk;

import com.pelvevan.sdk.general.PelveVanSdk;
import com.pelvevan.sdk.push.PushService;
import com.pelvevan.sdk.richmedia.AMRichMedia;
import com.pelvevan.vod_engine.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class PelveVanSdkUtils {

    private static final String TAG = "PelveVanSdkUtils";

    private static PelveVanSdkUtils instance;

    private PelveVanSdkUtils() {
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards; the null check
     * has no locking.
     */
    public static PelveVanSdkUtils getInstance() {
        if (instance == null) {
            instance = new PelveVanSdkUtils();
        }
        return instance;
    }
    public static String getAMPushAction() {
        return "kAMRichMediaPushAction";
    }
    public static String getAMPushMessage() {
        return "kAMRichMediaPushMessage";
    }

    public void init(PelveVanSdkConfiguration configuration) {
        PelveVanSdk.setContext(configuration.context);
        // Disabling and then enabling at once leaves SDK logging switched on.
        PelveVanSdk.disableSDKLogging();
        PelveVanSdk.enableSDKLogging();
        PelveVanSdk.configure(configuration.appId, configuration.apiKey);
        initPush(configuration);
        initRichMedia(configuration);
    }

    private void initPush(PelveVanSdkConfiguration configuration) {
        PushService.getInstance().startSessionWithSenderId(configuration.senderId);
    }

    private void initRichMedia(PelveVanSdkConfiguration configuration) {
        final String kAMRichMediaOptionOrientationKey = "kAMRichMediaOptionOrientationKey"; // hardcode
        final String kAMRichMediaUIOrientationModePortrait = "portrait";// hardcode
        final String kAMRichMediaUIOrientationModeLandscape = "landscape";// hardcode
        Map<String, Object> options = new HashMap<String, Object>();
        PelveVanSdkConfiguration.ScreenOrientation screenOrientation = configuration.screenOrientation;
        // For example, PORTRAIT puts kAMRichMediaOptionOrientationKey to "portrait", while ALL
        // leaves the map empty, so the session starts with no orientation option.
        switch (screenOrientation) {
            case SCREEN_ORIENTATION_ALL:
                break;
            case SCREEN_ORIENTATION_PORTRAIT:
                options.put(kAMRichMediaOptionOrientationKey, kAMRichMediaUIOrientationModePortrait);
                break;
            case SCREEN_ORIENTATION_LANDSCAPE:
                options.put(kAMRichMediaOptionOrientationKey, kAMRichMediaUIOrientationModeLandscape);
                break;
        }
        AMRichMedia.getInstance().startSessionWithOptions(options);
    }

    public void showRichMedia() {
        // Shows rich media with callbacks that are only logged.
        showRichMedia(null);
    }

    /**
     * The listener may be null; each callback is logged, then forwarded only when a listener was
     * given.
     */
    public void showRichMedia(final RichMediaListener richMediaListener) {
        AMRichMedia.getInstance().show(new AMRichMedia.AMRichMediaCompletionListener() {
            @Override
            public void showing() {
                Logger.e(TAG, "showing");
                if (richMediaListener != null) {
                    richMediaListener.showing();
                }
            }

            @Override
            public void completion(boolean isShown, boolean isClicked) {
                Logger.e(TAG, "shown: " + isShown + " clicked: " + isClicked);
                if (richMediaListener != null) {
                    richMediaListener.completion(isShown, isClicked);
                }
            }
        });
    }

    public interface RichMediaListener {
        void showing();
        void completion(boolean isShown, boolean isClicked);
    }

    public void onDestroy() {
        PelveVanSdk.onDestroy();
    }
}
