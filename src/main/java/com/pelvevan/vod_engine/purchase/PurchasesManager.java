/*
 * Gives the app one shared object for purchases and passes every call to a GoogleBillingAssistant.
 * The caller sets the assistant first, then calls start with an activity and sku, and then the
 * purchase methods and onActivityResult. onDestroy releases the assistant and drops it, so it must
 * be set again before the next start. The purchase and result methods need the assistant to be
 * present.
 */
package com.pelvevan.vod_engine.purchase;

import android.app.Activity;
import android.content.Intent;

import com.pelvevan.vod_engine.googleinapp.GoogleBillingAssistant;

import java.util.Collection;

public class PurchasesManager {

    private static final String TAG = "PurchasesManager";
    private static PurchasesManager instance;

    private GoogleBillingAssistant googleBillingAssistant;

    private PurchasesManager() {
    }

    public static PurchasesManager getInstance() {
        // Created on first call; after clear() the next call makes a fresh instance with no
        // assistant.
        if (instance == null) instance = new PurchasesManager();
        return instance;
    }

    public void setGoogleBillingAssistant(GoogleBillingAssistant googleBillingAssistant) {
        this.googleBillingAssistant = googleBillingAssistant;
    }

    public void start(Activity activity, String sku) {
        // Throws IllegalArgumentException when no assistant has been set or after onDestroy.
        if (googleBillingAssistant == null)
            throw new IllegalArgumentException("googleBillingAssistant is NULL!");
        googleBillingAssistant.onActivityCreate(activity, sku);
    }

    public void start(Activity activity, String sku, Collection<String> moreSkus) {
        if (googleBillingAssistant == null)
            throw new IllegalArgumentException("googleBillingAssistant is NULL!");
        googleBillingAssistant.onActivityCreate(activity, sku, moreSkus);
    }

    public void purchase(String sku, String purchaseCode) {
        googleBillingAssistant.purchase(sku, purchaseCode);
    }

    public void purchaseForActivity(String sku, String purchaseCode, Activity forActivity) {
        googleBillingAssistant.purchase(sku, purchaseCode, forActivity);
    }

    public void purchaseSubscription(String sku) {
        googleBillingAssistant.purchaseSubscription(sku);
    }

    public void purchaseSubscriptionForActivity(String sku, Activity forActivity) {
        googleBillingAssistant.purchaseSubscription(sku, forActivity);
    }

    /**
     * Returns the assistant's answer on whether it handled this result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return googleBillingAssistant.onActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        if (googleBillingAssistant != null) {
            googleBillingAssistant.onDestroy();
            googleBillingAssistant = null;
        }
    }

    /**
     * Does not call onDestroy, so call onDestroy first if the assistant holds resources.
     */
    public static void clear() {
        instance = null;
    }
}
