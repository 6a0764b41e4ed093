/*
 * Stand-in for the Google Play in-app billing helper, which needs the Play store app: the store is
 * not on this machine, so it answers as an unpaid store. Setup succeeds, the inventory owns nothing
 * and has no SKU details, and every purchase flow ends failed, as when the buyer cancels. The store
 * can be made paid only through the package-private members below, from code in this package.
 */
package com.pelvevan.vod_engine.googleinapp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    static final String ITEM_TYPE_INAPP = "inapp";
    static final String ITEM_TYPE_SUBS = "subs";

    /**
     * The store's state, shared by every helper: whether a flow is paid, what is owned, and the
     * SKU details the store knows.
     */
    static boolean paid;
    static final List<Purchase> owned = new ArrayList<>();
    static final Map<String, SkuDetails> skuDetails = new LinkedHashMap<>();

    private int pendingRequestCode = -1;

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        queryInventoryAsync(querySkuDetails, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        synchronized (owned) {
            inventory.purchases.addAll(owned);
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                if (skuDetails.containsKey(sku)) inventory.skus.add(skuDetails.get(sku));
            }
        }
        if (listener != null) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
        }
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launch(ITEM_TYPE_INAPP, sku, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launch(ITEM_TYPE_SUBS, sku, requestCode, listener);
    }

    private void launch(String itemType, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        pendingRequestCode = requestCode;
        if (!paid) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "User canceled."), null);
            return;
        }
        Purchase purchase;
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku)
                    .put("type", itemType)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseToken", sku + "." + System.nanoTime());
            purchase = new Purchase(itemType, json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        synchronized (owned) {
            owned.add(purchase);
        }
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    /**
     * True only for the request code of the flow this helper launched last.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != pendingRequestCode) return false;
        pendingRequestCode = -1;
        return true;
    }

    public void dispose() {
        pendingRequestCode = -1;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }
}
