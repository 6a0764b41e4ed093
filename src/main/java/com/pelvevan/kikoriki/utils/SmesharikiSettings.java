/*
 * Supplies fixed configuration to the engine through the Settings interface. Each getter returns
 * its constant field unchanged, so nothing is computed, read or cached at run time.
 */
package com.pelvevan.kikoriki.utils;

import com.pelvevan.vod_engine.utils.Settings;

public class SmesharikiSettings implements Settings {

//    int test    1 - testing
//                0 - live
        private final int IS_TEST   = 1;
    private final int SERVICE_ID    = 254;
    private final String JSON_RPC_KEY = "YOUR_JSON_RPC_KEY";
    private final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

    /**
     * The content provider authority string the engine receives from getProviderAuthority.
     */
    private final String PROVIDER_AUTHORITY = "com.pelvevan.kikoriki.providers.SmesharikiProvider";

    private final String KEY_FOR_STREAMING_NO_BOUGHT_VIDEO = "YOUR_STREAMING_KEY";

    @Override
    public int getServiceId() {
        return SERVICE_ID;
    }

    @Override
    public int isTest() {
        // This is returned as an int, not a boolean, so callers get the 1 or 0 described above and
        // not a flag.
        return IS_TEST;
    }

    @Override
    public String getJsonRpcKey() {
        return JSON_RPC_KEY;
    }

    @Override
    public String getBase64EncodePublicKey() {
        return BASE64_PUBLIC_KEY;
    }

    @Override
    public String getProviderAuthority() {
        return PROVIDER_AUTHORITY;
    }

    @Override
    public String getKeyForStreamingNoBoughtVideo() {
        return KEY_FOR_STREAMING_NO_BOUGHT_VIDEO;
    }
}
