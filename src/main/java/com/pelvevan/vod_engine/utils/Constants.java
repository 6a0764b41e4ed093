package com.pelvevan.vod_engine.utils;

public class Constants {

    /**
     * Compile-time constants are inlined into classes that read them, so changing one needs a full
     * rebuild.
     */
    public static final boolean LOGGING = true;
    public static final boolean RELEASE = false;
    public static final boolean BUILD_CACHE = false;

    public static interface URL {
        /**
         * The system property vod.server points the app at another server, e.g. one on this machine.
         */
        String SERVER = System.getProperty("vod.server", "https://api.vod.example");
        String JSON_REQUEST = SERVER + "/video/v2/jsonrpc";
        /**
         * HTTP GET request
         * test - boolean (0 or 1)
         * serviceId - int
         * itemId - int
         * displayWidth - int
         * displayHeight - int
         * The last placeholder fills name; all five before it are integers, in the order listed
         * above.
         */
        String DOWNLOAD_IMAGE_REQUEST = SERVER + "/video/v2/downloadImage?test=%d&serviceId=%d&itemId=%d&displayWidth=%d&displayHeight=%d&name=%s";
        String RPC_ADS_REQUEST = SERVER + "/platform/v1/jsonRpc";
    }

    public static interface PREFERENCES_KEYS {
        /**
         * FileStorage sets this after the asset copy; while false, every init copies assets again.
         */
        String ASSETS_DATABASE_COPY = "assests_database_copy";
        /**
         * Holds a long taken from the name of an asset file.
         */
        String LAST_TIMESTAMP = "lastTimeStamp";
    }

    public static interface JsonRpcKeys {
        String TYPE = "type";
        String ITEM_ID = "itemId";
        String TEST = "test";
        String PROTOCOL = "protocol";
        String DISPLAY_WIDTH = "displayWidth";
        String DISPLAY_HEIGHT = "displayHeight";
        String SERVICE_ID = "serviceId";
        /**
         * packageName for GooglePlay
         */
        String CONTENT_NAME = "contentName";
        /**
         * String VersionCode from package for GooglePlay (use versionName)
         */
        String CONTENT_VERSION = "contentVersion";

        String SIGNATURE = "signature";
        String PAYLOAD = "payload";
        String KEY = "key";
        String SIGNED_DATA = "signeddata";
        String FORCE_USE_VERSIONS = "forceUseVersions";
        String LAST_ITEM_VERSION = "lastItemVersion";

    }


    public static interface IntentFilter {
        String CONTENT_RICHMEDIA_UPDATE = "content_richmedia_update";
        String PRICE_MAP = "priceMap";
        String PRICE_AMOUNT_MICROS_MAP = "priceAmountMicrosMap";
        String CALLBACK_FROM_SERVER = "callback_from_server";
        String CALLBACK_COUNT = "callback_count";

    }

    /**
     * Raw Android API level numbers.
     */
    public interface API_LEVEL {
        int JELLY_BEAN = 16;
        int KITKAT = 19;
    }
}
