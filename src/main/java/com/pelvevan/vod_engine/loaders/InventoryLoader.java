/*
 * Copies store prices from an Inventory into the product table. It reads the inapp key and product
 * id of every product that has an inapp key. For each SKU in the inventory whose key is among
 * them, it queues an update of the price in micros and the currency code. The updates run as one
 * batch, and the cache is then invalidated for the updated ids.
 */
package com.pelvevan.vod_engine.loaders;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;

import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.googleinapp.util.Inventory;
import com.pelvevan.vod_engine.googleinapp.util.SkuDetails;
import com.pelvevan.vod_engine.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InventoryLoader extends Loader {
    private static final String TAG = "InventoryLoader";

	private Inventory inventory;
    private ArrayList<ContentProviderOperation> operations;
	private List<Integer> invalidates;

	public InventoryLoader(Context context, Inventory inventory) {
        super(context);
		this.inventory = inventory;
        operations = new ArrayList<>();
		invalidates = new ArrayList<>();
	}

    @Override
    public Void loadInBackground() {
		if (inventory == null) {
			Logger.e(TAG, "Inventory is null");
			return null;
		}

		Map<String, Integer> products = getProducts();
		// With no stored in-app products, the load stops before it reads the inventory or touches
		// the cache.
		if (products == null || products.isEmpty()) {
			return null;
		}

		List<SkuDetails> productDetails = inventory.getAllSkus();

		for (SkuDetails details : productDetails) {
			String inAppKey = details.getSku();
			long priceMicros = details.getPriceAmountMicros();
			String currencyCode = details.getPriceCurrencyCode();

			if (products.containsKey(inAppKey)) {
				// priceMicros and currencyCode are stored exactly as returned, without conversion.
				int productId = products.get(inAppKey);
				ContentProviderOperation product = ContentProviderOperation
						.newUpdate(Product.CONTENT_URI)
						.withValue("inapp_price", priceMicros)
						.withValue("currency_code", currencyCode)
						.withSelection("product_id = " + productId, null).build();
				operations.add(product);
				invalidates.add(productId);
			}
		}

		update(operations);
		CacheUtils.getInstance().invalidateForIds(invalidates);
        return null;
    }

	/**
	 * If two products share an inapp key, the row read later replaces the earlier one in the map,
	 * so only one of those products gets the price.
	 */
	private Map<String, Integer> getProducts() {
		Map<String, Integer> products = new HashMap<>();

		String selection = "inapp IS NOT NULL";
		Cursor cursor = getContext()
				.getContentResolver()
				.query(
						Product.CONTENT_URI,
						new String[]{"product_id", "inapp"},
						selection,
						null,
						null);

		while (cursor.moveToNext()) {
			String inAppKey = cursor.getString(cursor.getColumnIndex("inapp"));
			int productId = cursor.getInt(cursor.getColumnIndex("product_id"));
			products.put(inAppKey, productId);
		}

		cursor.close();

		return products;
	}
}
