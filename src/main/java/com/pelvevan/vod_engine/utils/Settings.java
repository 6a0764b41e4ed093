/*
 * Configuration supplied by the app: provider authority, service id, keys and an int test flag.
 */
package com.pelvevan.vod_engine.utils;

public interface Settings {

    String getProviderAuthority();

    int getServiceId();

    String getJsonRpcKey();

    String getKeyForStreamingNoBoughtVideo();

    String getBase64EncodePublicKey();

    int isTest();
}
