/*
 * Wraps an IabHelper billing session for one activity and turns its asynchronous callbacks into
 * three abstract hooks for subclasses: onPurchase, onRestore and onInventoryReceive. A session
 * starts with one of the onActivityCreate overloads, which builds the helper and starts setup in
 * the background. The three-argument form also queries owned purchases and details for the given
 * SKUs once setup succeeds. Purchases and subscriptions are launched through purchase and
 * purchaseSubscription, and their results arrive only if the host activity forwards its results to
 * onActivityResult. Every listener checks the shared iabHelper field for null, so callbacks that
 * arrive after onDestroy only log.
 */
package com.pelvevan.vod_engine.googleinapp;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.pelvevan.vod_engine.googleinapp.util.IabHelper;
import com.pelvevan.vod_engine.googleinapp.util.IabResult;
import com.pelvevan.vod_engine.googleinapp.util.Inventory;
import com.pelvevan.vod_engine.googleinapp.util.Purchase;
import com.pelvevan.vod_engine.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;

public abstract class GoogleBillingAssistant {

    /**
     * RC_REQUEST is used by both purchase overloads and SB_REQUEST by both subscription overloads,
     * so they must differ from any other request code the host activity starts.
     */
    private static final int RC_REQUEST = 10001; // It just has to be unique >= 0, purchase for inapp
    private static final int SB_REQUEST = 10002; // It just has to be unique >= 0, subscribe for in app
    protected static final String TAG = "GoogleBillingAssistant";

    private Activity activity;
    private IabHelper iabHelper;
    /**
     * Set only by the three-argument onActivityCreate; while it is non-null, inventory results
     * also reach onInventoryReceive.
     */
    private Collection<String> moreSkus; //List of skus which we want to check in inventory all purchases
    //(or the list of all inapp ids)
    private boolean logging = false;
    public void setLogging(boolean logging) {
        this.logging = logging;
    }

    /**
     * Setup finishes asynchronously; on success it queries inventory without SKU details and
     * passes no listener, unlike the three-argument overload, which passes
     * queryInventoryFinishedListener.
     */
    public void onActivityCreate(Activity activity, String googlePlayKey) {
        this.activity = activity;

        iabHelper = new IabHelper(activity, googlePlayKey);
        iabHelper.enableDebugLogging(logging);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                logger(TAG, "Setup Finished");
                if (result == null) {
                    logger(TAG, "IabResult is NULL!");
                } else {
                    if (!result.isFailure()) {
                        // onDestroy can clear the field before setup completes, so the callback
                        // re-reads it instead of trusting the helper it started with.
                        if (iabHelper == null) {
                            logger(TAG, "IabHelper is NULL!");
                        } else {
                            logger(TAG, "Setup successful. Querying inventory.");
                            iabHelper.queryInventoryAsync(false, null);
                        }
                    } else {
                        logger(TAG, "Problem setting up in-app billing: " + result);
                    }
                }
            }
        });
    }

    //This method restores all purchases from moreSkus
    public void onActivityCreate(Activity activity, String googlePlayKey, Collection<String> moreSkus) {
        // The SKU collection must be non-null, because the setup callback copies it with addAll
        // and the inventory listener reads it later.
        this.activity = activity;
        this.moreSkus = moreSkus;

        // Disposes an earlier helper before creating a new one, so a second call does not leave
        // two billing sessions open.
        if (iabHelper != null) {
            iabHelper.dispose();
            iabHelper = null;
        }

        iabHelper = new IabHelper(activity, googlePlayKey);
        iabHelper.enableDebugLogging(logging);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                logger(TAG, "Setup Finished");
                if (result == null) {
                    logger(TAG, "IabResult is NULL!");
                } else {
                    if (!result.isFailure()) {
                        if (iabHelper == null) {
                            logger(TAG, "IabHelper is NULL!");
                        } else {
                            logger(TAG, "Setup successful. Querying inventory.");
                            // The field may be any Collection, so it is copied into an ArrayList
                            // for the query.
                            ArrayList<String> skus = new ArrayList<String>();
                            skus.addAll(moreSkus);
                            // true requests SKU details for the listed SKUs in addition to owned
                            // purchases.
                            iabHelper.queryInventoryAsync(true, skus, queryInventoryFinishedListener);
                        }
                    } else {
                        logger(TAG, "Problem setting up in-app billing: " + result);
                    }
                }
            }
        });
    }

    /**
     * Created with the instance and shared by inventory queries. For a single result it can call
     * both hooks, restore first: with two owned purchases and moreSkus set, onRestore(true, inv)
     * runs and then onInventoryReceive(true, inv). With no purchases and no moreSkus, neither hook
     * runs.
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            // Goes through the project Logger at error level, so unlike logger() it does not
            // depend on the logging flag.
            Logger.e("INVENTORY RECEIVED TIME", "" + System.nanoTime());
            logger(TAG, "Query inventory finished.");

            if (iabHelper == null) {
                logger(TAG, "IabHelper is NULL!");
            } else {
                if (result == null) {
                    logger(TAG, "Restoring purchases finished with error: " + result);
                } else {
                    if (inv == null) {
                        logger(TAG, "Inventory is NULL ");
                    } else {

                        // The count of owned purchases decides whether restore runs; SKU details
                        // alone do not trigger it.
                        int sizeOfPurchases = inv.getAllPurchases().size();

                        if (sizeOfPurchases > 0) {
                            onRestore(result.isSuccess(), inv);
                        }

                        if (moreSkus != null) {
                            onInventoryReceive(result.isSuccess(), inv);
                        }

                    }
                }
            }
        }
    };


    /**
     * Shared by all four launch methods. Null results, failures and payload rejections are only
     * logged, so onPurchase is reached only after isFailure returned false.
     */
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener =
            new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                    logger(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
                    if (iabHelper == null) {
                        logger(TAG, "IabHelper is NULL!");
                    } else {
                        if (result == null) {
                            logger(TAG, "result is NULL!");
                        } else {
                            if (result.isFailure()) {
                                logger(TAG, "isFailure IabResult: " + result);
                            } else if (!verifyDeveloperPayload(purchase)) {
                                logger(TAG, "Error purchasing. Authenticity verification failed.");
                            } else {
                                onPurchase(result.isSuccess(), purchase);
                            }
                        }
                    }
                }
            };

    /**
     * Only logs how consumption ended; it calls no subclass hook.
     */
    IabHelper.OnConsumeFinishedListener consumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    logger(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

                    if (iabHelper == null) {
                        logger(TAG, "IabHelper is NULL!");
                    } else {
                        if (result.isSuccess()) {
                            logger(TAG, "Success consuming: " + result);
                        } else {
                            logger(TAG, "Error while consuming: " + result);
                        }
                    }
                }
            };

    /**
     * Verifies the developer payload of a purchase.
     */
    boolean verifyDeveloperPayload(Purchase p) {
        String payload = p.getDeveloperPayload();
        /**
         * TODO: verify that the developer payload of the purchase is correct. It will be
         * the same one that you sent when initiating the purchase.
         *
         * WARNING: Locally generating a random string when starting a purchase and
         * verifying it here might seem like a good approach, but this will fail in the
         * case where the user purchases an item on one device and then uses your app on
         * a different device, because on the other device you will not have access to the
         * random string you originally generated.
         */

        return true;
    }

    /**
     * Called after purchase finish
     */
    protected abstract void onPurchase(boolean succeed, Purchase purchase);

    /**
     * Called after restore finish
     */
    protected abstract void onRestore(boolean succeed, Inventory inventory);

    /**
     * Called after inventory is received
     */
    protected abstract void onInventoryReceive(boolean succeed, Inventory inventory);


    /**
     * Should be called in activity onActivityResult, to verify result
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Logged through logger(), so it appears only when logging is enabled.
        logger(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");

        // Pass on the activity result to the helper for handling
        if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            logger(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
        // false tells the caller to handle the result itself, which includes every result that
        // arrives after onDestroy cleared the helper.
        return false;
    }

    /**
     * Starts the purchase process
     */
    public void purchase(String inAppID, String accountId) {
        // Without a helper the call does nothing, and an IllegalStateException from the launch is
        // logged instead of being thrown.
        if (iabHelper != null) {
            try {
                iabHelper.launchPurchaseFlow(activity, inAppID, RC_REQUEST, purchaseFinishedListener);
            }
            catch (IllegalStateException ex) {
                Logger.e(TAG, "Error message: " + ex.getMessage());
            }
        }
    }
    
    /**
     * Launches from the given activity instead of the stored one, so that activity's
     * onActivityResult must forward the result here for purchaseFinishedListener to run.
     */
    public void purchase(String inAppID, String accountId, Activity context) {
        if (iabHelper != null) {
            try {
                iabHelper.launchPurchaseFlow(context, inAppID, RC_REQUEST, purchaseFinishedListener);
            }
            catch (IllegalStateException ex) {
                Logger.e(TAG, "Error message: " + ex.getMessage());
            }
        }
    }

    /**
     * Starts the subscribe process
     */
    public void purchaseSubscription(String inAppID) {
        if (iabHelper != null) {
            try {
                // Same flow as purchase, but uses SB_REQUEST and the subscription launch, and
                // reports to the same listener.
                iabHelper.launchSubscriptionPurchaseFlow(activity, inAppID, SB_REQUEST, purchaseFinishedListener);
            }
            catch (IllegalStateException ex) {
                Logger.e(TAG, "Error message: " + ex.getMessage());
            }

        }
    }

    /**
     * Starts the subscribe process
     */
    public void purchaseSubscription(String inAppID, Activity context) {
        if (iabHelper != null) {
            try {
                iabHelper.launchSubscriptionPurchaseFlow(context, inAppID, SB_REQUEST, purchaseFinishedListener);
            }
            catch (IllegalStateException ex) {
                Logger.e(TAG, "Error message: " + ex.getMessage());
            }

        }
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * After this, pending callbacks see a null helper and only log, and the launch and
     * onActivityResult methods do nothing until onActivityCreate runs again.
     */
    public void onDestroy() {
        if (iabHelper != null) {
            iabHelper.dispose();
        }
        iabHelper = null;
    }

    /**
     * Writes debug-level messages only while logging is true.
     */
    private void logger(String tag, String msg) {
        if (logging) {
            Log.d(tag, msg);
        }

    }
}
