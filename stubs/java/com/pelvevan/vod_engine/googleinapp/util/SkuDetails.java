/*
 * Stand-in for the Google Play in-app billing helper's SKU details (see IabHelper): the price of
 * one product, read from the store's JSON.
 */
package com.pelvevan.vod_engine.googleinapp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    public SkuDetails(String jsonSkuDetails) {
        try {
            JSONObject json = new JSONObject(jsonSkuDetails);
            sku = json.optString("productId");
            priceAmountMicros = json.optLong("price_amount_micros");
            priceCurrencyCode = json.optString("price_currency_code");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }

    @Override
    public String toString() {
        return "SkuDetails: " + sku + " " + priceAmountMicros + " " + priceCurrencyCode;
    }
}
