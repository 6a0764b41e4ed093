package com.pelvevan.vod_engine.jsonrpc.gson.items;

/**
 * verify product item data.
 */
public class VerifyProductItem {
    /**
     * external product id.
     */
    public String externalProductId;

    /**
     * internal product id.
     */
    public String internalProductId;

    /**
     * verify key.
     */
    public String key;

    /**
     * String concatenation prints a missing field as null and does not throw.
     */
    @Override
    public String toString() {
        return "externalProductId: " + externalProductId + " internalProductId: "
                + internalProductId + " key: " + key;
    }
}
