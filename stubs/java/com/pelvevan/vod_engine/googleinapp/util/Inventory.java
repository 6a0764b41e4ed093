/*
 * Stand-in for the Google Play in-app billing helper's inventory (see IabHelper): what the store
 * says is owned, and the SKU details asked for.
 */
package com.pelvevan.vod_engine.googleinapp.util;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    final List<Purchase> purchases = new ArrayList<>();
    final List<SkuDetails> skus = new ArrayList<>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(purchases);
    }

    public List<SkuDetails> getAllSkus() {
        return new ArrayList<>(skus);
    }

    @Override
    public String toString() {
        return "purchases: " + purchases + " skus: " + skus;
    }
}
