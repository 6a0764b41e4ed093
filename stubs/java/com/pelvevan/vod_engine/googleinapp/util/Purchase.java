/*
 * Stand-in for the Google Play in-app billing helper's purchase (see IabHelper): the store's JSON
 * of one purchase and its signature.
 */
package com.pelvevan.vod_engine.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final String sku;
    private final String developerPayload;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) {
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
        try {
            JSONObject json = new JSONObject(jsonPurchaseInfo);
            this.sku = json.optString("productId");
            this.developerPayload = json.optString("developerPayload");
        } catch (JSONException e) {
            // Bad JSON throws IllegalArgumentException in this stub, while the Play billing sample
            // helper's Purchase constructor throws JSONException.
            throw new IllegalArgumentException(e);
        }
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "): " + originalJson;
    }
}
