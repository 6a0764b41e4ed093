/*
 * Writes the results of a subscription check into the product table. The JSON response, either an
 * array or a single object, is parsed into CheckSubscriptionItem entries. Entry i is matched to
 * verify key i, and verifyMap turns that key into a product id. Each product gets its status and
 * end time through one update batch, and the cache entries for those ids are then invalidated.
 */
package com.pelvevan.vod_engine.loaders;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.jsonrpc.gson.items.CheckSubscriptionItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckSubscriptionLoader extends Loader {
    private static final String TAG = "CheckSubscriptionLoader";

    private JsonElement jsonElement;
    private ArrayList<ContentProviderOperation> productUpdated;
    /**
     * Maps a verify key to its product id; a key absent here gives product id -1.
     */
    private Map<String, Integer> verifyMap;
	/**
	 * Runs in step with the response entries: index i of this list belongs to entry i, so both
	 * must be in the same order.
	 */
	private List<String> verifyKeys;

    public CheckSubscriptionLoader(Context context, JsonElement jsonElement, Map<String, Integer> verifyMap, List<String> verifyKeys) {
        super(context);
        this.jsonElement = jsonElement;
        this.verifyMap = verifyMap;
		this.verifyKeys = verifyKeys;
        productUpdated = new ArrayList<ContentProviderOperation>();
    }

    @Override
    public Void loadInBackground() {
		List<Integer> productIds = new ArrayList<>();
        List<CheckSubscriptionItem> items = getSubscriptions();
        for (int i = 0; i < items.size(); i++) {
            CheckSubscriptionItem item = items.get(i);
			String key = null;
			// A null or shorter key list leaves key null for the remaining entries, and those map
			// to -1 unless verifyMap holds a null key.
			if (verifyKeys != null && verifyKeys.size() > i) {
				key = verifyKeys.get(i);
			}
			int productId = -1;
            if (verifyMap != null && verifyMap.containsKey(key)) {
                productId = verifyMap.get(key);
			}
			// The id is queued for cache invalidation even when it is -1.
			productIds.add(productId);
            long timeEnd = item.time_end_mc;
            // Bought needs both the active flag and an end time still in the future; for example,
            // active true with time_end_mc one second in the past gives not bought.
            boolean isBuy = item.active && (timeEnd > System.currentTimeMillis());

            Product.ProductStatus status = isBuy ? Product.ProductStatus.PRODUCT_STATUS_BUYED
                    : Product.ProductStatus.PRODUCT_STATUS_NOT_BUYED;

            ContentProviderOperation productStatus = ContentProviderOperation
                    .newUpdate(Product.CONTENT_URI)
                    .withValue("status", status.ordinal())
                    .withValue("time_end_mc", timeEnd)
                    .withSelection("product_id = " + productId, null).build();
            productUpdated.add(productStatus);
        }

        update(productUpdated);
		CacheUtils.getInstance().invalidateForIds(productIds);
        return null;
    }

	private List<CheckSubscriptionItem> getSubscriptions() {
        Gson gson = new Gson();
        List<CheckSubscriptionItem> subscriptionItems = new ArrayList<CheckSubscriptionItem>();
        JsonArray jsonArray = getJsonArray();
        for (JsonElement e : jsonArray) {
            CheckSubscriptionItem subscriptionItem = gson.fromJson(e, CheckSubscriptionItem.class);
            subscriptionItems.add(subscriptionItem);
        }
        return subscriptionItems;
    }

    /**
     * Normalises the response: an array is used as it is, a single object is wrapped in a
     * one-element array, and null or any other JSON gives an empty array, so no rows are updated.
     */
    private JsonArray getJsonArray() {
        if (jsonElement != null && jsonElement.isJsonArray()) {
            return jsonElement.getAsJsonArray();
        }
        if (jsonElement != null && jsonElement.isJsonObject()) {
            JsonArray jsonArray = new JsonArray();
            jsonArray.add(jsonElement);
            return jsonArray;
        }
        return new JsonArray();
    }
}
