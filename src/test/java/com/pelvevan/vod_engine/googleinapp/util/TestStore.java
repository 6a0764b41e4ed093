/*
 * Sets the static IabHelper state that billing tests depend on: whether purchases go through as
 * paid, which purchases are owned and which SKU details are known. reset() clears all three so no
 * test inherits another's store.
 */
package com.pelvevan.vod_engine.googleinapp.util;

/**
 * Test-only switches of the billing stand-in: makes the store paid, owns purchases and knows
 * prices.
 */
public class TestStore {

    public static void reset() {
        IabHelper.paid = false;
        IabHelper.owned.clear();
        IabHelper.skuDetails.clear();
    }

    public static void setPaid(boolean paid) {
        IabHelper.paid = paid;
    }

    public static void own(String sku, String itemType) {
        // Builds the purchase JSON from the sku and item type, with an empty signature.
        IabHelper.owned.add(new Purchase(itemType, "{\"productId\":\"" + sku + "\",\"type\":\"" + itemType + "\"}", ""));
    }

    public static void price(String sku, long priceAmountMicros, String currencyCode) {
        IabHelper.skuDetails.put(sku, new SkuDetails("{\"productId\":\"" + sku + "\",\"price_amount_micros\":"
                + priceAmountMicros + ",\"price_currency_code\":\"" + currencyCode + "\"}"));
    }
}
