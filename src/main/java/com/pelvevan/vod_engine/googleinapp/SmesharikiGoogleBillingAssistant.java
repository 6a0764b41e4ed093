/*
 * Concrete assistant that sends each purchase to a billing server over JSON-RPC and broadcasts
 * intents so screens can refresh. A new purchase or a restored inventory is packed into
 * "googleplay" verification params and posted from a background thread. The server's answer comes
 * back through success: product verification runs VerifyProductLoader and then checks cached
 * subscriptions, while a subscription check runs CheckSubscriptionLoader. Received inventory goes
 * to InventoryLoader and ends in an "update_prices" broadcast; verification ends in
 * "update_purchase". verifyMap and verifyKeys are filled by verifySubscription and emptied by
 * processSubscription after its loader has used them.
 */
package com.pelvevan.vod_engine.googleinapp;

import android.content.Intent;
import android.os.AsyncTask;

import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.analytics.Analytics;
import com.pelvevan.vod_engine.googleinapp.util.Inventory;
import com.pelvevan.vod_engine.googleinapp.util.Purchase;
import com.pelvevan.vod_engine.jsonrpc.BaseJsonRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.CheckSubscribeJsonRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcAdapter;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcListener;
import com.pelvevan.vod_engine.jsonrpc.RpcError;
import com.pelvevan.vod_engine.jsonrpc.VerifyProductJsonRpcMethod;
import com.pelvevan.vod_engine.loaders.CheckSubscriptionLoader;
import com.pelvevan.vod_engine.loaders.InventoryLoader;
import com.pelvevan.vod_engine.loaders.VerifyProductLoader;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.Utils;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmesharikiGoogleBillingAssistant extends GoogleBillingAssistant implements JsonRpcListener {

    /**
     * Maps each verify key to its article id. Together with verifyKeys it is created lazily by
     * verifySubscription and set back to null after processSubscription, so both are null between
     * check rounds.
     */
    private Map<String, Integer> verifyMap;
    /**
     * Keeps keys in the order they were queued. The map keeps one entry per key, while this list
     * keeps repeats.
     */
    private List<String> verifyKeys;

    @Override
    protected void onPurchase(boolean succeed, Purchase purchase) {
        Logger.d(TAG, "onPurchase result: " + succeed + " purchase: " + purchase);
        if (succeed) {

            String purchaseType = purchase.getItemType();
            // The item type picks the analytics label, "in_app" or "subscribe". Any other type
            // logs no event but is still verified.
            if ("inapp".equalsIgnoreCase(purchaseType)) {
                Analytics.logEvent("PROFIT", "in_app", purchase.getSku());
            } else if ("subs".equalsIgnoreCase(purchaseType)) {
                Analytics.logEvent("PROFIT", "subscribe", purchase.getSku());
            }

            // Server verification runs only for a succeeded purchase; a failed one is only logged.
            verifyPurchase(purchase.getOriginalJson(), purchase.getSignature());
        }
    }

    @Override
    protected void onRestore(boolean succeed, Inventory inventory) {
        Logger.d(TAG, "onRestore result: " + succeed + " inventory: " + inventory);
        // A restore verifies every owned purchase in one batched post.
        if (succeed) {
            verifyPurchase(inventory);
        }
    }

    @Override
    protected void onInventoryReceive(boolean succeed, final Inventory inventory) {
        Logger.d(TAG, "onInventoryReceive result: " + succeed + " inventory: " + inventory);

        // The loader runs off the main thread, and the "update_prices" broadcast is sent from
        // onPostExecute only after it finishes. getActivity() must still return an activity at
        // both points.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                InventoryLoader inventoryLoader = new InventoryLoader(getActivity(), inventory);
                inventoryLoader.loadInBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Intent intent = new Intent();
                intent.setAction("update_prices");
                getActivity().sendBroadcast(intent);
            }
        }.execute();
    }

    /**
     * Posts nothing when the inventory or its purchase list is null, and nothing for an empty list
     * because of the isEmpty check below.
     */
    private void verifyPurchase(Inventory inventory) {
        if (inventory == null) {
            Logger.e(TAG, "inventory is NULL. Don't POST jsonRpcRequest");
            return;
        }
        List<Purchase> purchases = inventory.getAllPurchases();
        if (purchases == null) {
            Logger.e(TAG, "purchases from inventory is NULL. Don't POST jsonRpcRequest");
            return;
        }
        final List<BaseJsonRpcMethod> methods = new ArrayList<>();
        for (Purchase purchase : purchases) {
            String originalJson = purchase.getOriginalJson();
            String signature = purchase.getSignature();
            // Each purchase gets its own params map with serviceId added, so two owned purchases
            // become two VerifyProduct methods in a single post.
            Map<String, Object> params = getVerifyParams(originalJson, signature);
            //add service id
            params.put("serviceId", Utils.getInstance().getSettings().getServiceId());

            VerifyProductJsonRpcMethod verifyProductJsonRpcMethod = new VerifyProductJsonRpcMethod(params);
            methods.add(verifyProductJsonRpcMethod);
        }

        if (!methods.isEmpty()) {
            // The post runs on a new thread, and its answers come back through this object's
            // success and error methods.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    JsonRpcAdapter jsonRpcAdapter = new JsonRpcAdapter(SmesharikiGoogleBillingAssistant.this);
                    for (BaseJsonRpcMethod method : methods) {
                        jsonRpcAdapter.addMethod(method);
                    }
                    jsonRpcAdapter.post();
                }
            }).start();

        }
    }

    /**
     * Проверяет покупку через сервер биллинга
     *
     * @param originalJson данные об покупке
     * @param signature    цифровая подпись
     */
    private void verifyPurchase(String originalJson, String signature) {
        // Single-purchase path: it builds the same params as the batch, but queues them with
        // verifyPayment instead of a method list.
        Map<String, Object> params = getVerifyParams(originalJson, signature);
        params.put("serviceId", Utils.getInstance().getSettings().getServiceId());

        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonRpcAdapter jsonRpcAdapter = new JsonRpcAdapter(SmesharikiGoogleBillingAssistant.this);
                jsonRpcAdapter.verifyPayment(params).post();
            }
        }).start();
    }

    private Map<String, Object> getVerifyParams(String originalJson, String signature) {
        // A TreeMap keeps keys sorted, so the params always come out in the order payload,
        // serviceId, type.
        Map<String, Object> params = new TreeMap<>();
        params.put("type", "googleplay");
        // The payload is a JSON string holding the signed data and the signature. If building it
        // throws JSONException, the map is returned with only "type".
        JSONObject payload = new JSONObject();
        try {
            payload.put("signeddata", originalJson);
            payload.put("signature", signature);
            params.put("payload", payload.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Runs once for each product verification that success receives, so every verified product
     * triggers its own loader run and subscription check.
     */
    private void processPurchase(final JsonElement jsonElement) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                // Both the loader and the subscription check run on the background thread; the
                // broadcast waits for both to finish.
                VerifyProductLoader productLoader = new VerifyProductLoader(getActivity(), jsonElement);
                productLoader.loadInBackground();
                //to verify if subscribe bought
                verifySubscription();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                updatePurchase();
            }
        }.execute();
    }

    private void updatePurchase() {
        //Логика обработки сводится к посылке бродкаста и обработке его в активити (фрагменте)
        Intent intent = new Intent();
        intent.setAction("update_purchase");
        getActivity().sendBroadcast(intent);
    }

    private void updateSubscription() {
        Intent intent = new Intent();
        intent.setAction("update_subscription");
        getActivity().sendBroadcast(intent);
    }

    private void verifySubscription() {
        // With no cached subscriptions it returns before creating the maps or sending any request.
        List<Integer> subscriptions = CacheUtils.getInstance().getSubscriptions();
        if (subscriptions == null || subscriptions.isEmpty()) {
            return;
        }
        // Created only when missing, so keys from repeated checks pile up until
        // processSubscription clears them.
        if (verifyMap == null) {
            verifyMap = new HashMap<>();
        }
        if (verifyKeys == null) {
            verifyKeys = new ArrayList<>();
        }
        JsonRpcAdapter jsonRpcAdapter = new JsonRpcAdapter(this);
        for (Integer articleId : subscriptions) {
            ArticleItem articleItem = CacheUtils.getInstance().getArticleById(articleId);
            // A missing article or product leaves the key null, and that subscription is skipped;
            // an entry is added only with a real article id.
            int id = articleItem == null ? -1 : articleItem.getArticleId();
            ProductItem productItem = articleItem == null ? null : articleItem.getProductItem();
            String verifyString = productItem == null ? null : productItem.getVerifyKey();
            if (verifyString != null) {
                //add verifyString to verifyKeys (to obtain info from verifyString to articleId)
                verifyKeys.add(verifyString);
                //add verifyString to verifyMap for delete after success requests
                verifyMap.put(verifyString, id);

                // Each key queues one checkSubscription call carrying the test flag, serviceId and
                // key on the same adapter, so every check goes out in one post.
                jsonRpcAdapter.withValue("test",
                        Utils.getInstance().getSettings().isTest())
                        .withValue("serviceId",
                                Utils.getInstance().getSettings().getServiceId())
                        .withValue("key", verifyString)
                        .checkSubscription();
            }
        }
        jsonRpcAdapter.post();
    }

    private void processSubscription(final JsonElement jsonElement) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... unused) {
                // The loader gets the shared map and key list so it can match each key in the
                // response to its article.
                CheckSubscriptionLoader
                        subscriptionLoader = new CheckSubscriptionLoader(getActivity(),
                        jsonElement, verifyMap, verifyKeys);
                subscriptionLoader.loadInBackground();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // The maps are released on the main thread after the loader is done, and the next
                // verifySubscription creates them again.
                if (verifyMap != null) {
                    verifyMap.clear();
                    verifyMap = null;
                }
                if (verifyKeys != null) {
                    verifyKeys.clear();
                    verifyKeys = null;
                }
                updatePurchase();
            }
        }.execute();
    }

    /*--------------------------JSON-RPC-INTERFACE------------------------*/
    @Override
    public void success(BaseJsonRpcMethod request, JsonElement jsonElement) {
        // Dispatches on the request's type; responses for any other method type are ignored.
        if (request instanceof VerifyProductJsonRpcMethod) {
            Logger.e(TAG, "success request VerifyProductJsonRpcMethod: " + jsonElement);
            processPurchase(jsonElement);
        } else if (request instanceof CheckSubscribeJsonRpcMethod) {
            Logger.e(TAG, "success request CheckSubscribeJsonRpcMethod: " + jsonElement);
            processSubscription(jsonElement);
        }
    }

    @Override
    public void error(BaseJsonRpcMethod request, RpcError error) {
        // Errors are only logged: no loader runs, no broadcast is sent, and the subscription maps
        // stay filled.
        if (request instanceof VerifyProductJsonRpcMethod) {
            Logger.e(TAG, "error request VerifyProductJsonRpcMethod: " + error);
        } else if (request instanceof CheckSubscribeJsonRpcMethod) {
            Logger.e(TAG, "error request CheckSubscribeJsonRpcMethod: " + error);
        }
    }


    @Override
    public void successRequest(int requestCode) {
        // The request-level callbacks only log; all processing happens in success.
        Logger.e(TAG, "success request");
    }

    @Override
    public void errorRequest(int requestCode, RpcError response) {
        Logger.e(TAG, "error request with response: " + response);
    }

}
