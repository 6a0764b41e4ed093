/*
 * Marks locally stored products as bought when the server's verification response names them.
 * loadInBackground first reads every product that has an inapp value into a map keyed by inapp. It
 * then parses the response into arrays of VerifyProductItem. For each item whose externalProductId
 * is a key in that map, it queues an update that sets status and verifyKey. After that, the batch
 * is applied, the cached entries for the matched products' parent ids are invalidated, and a
 * preference flag is set.
 */
package com.pelvevan.vod_engine.loaders;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.pelvevan.kikoriki.providers.items.ProductItem;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.jsonrpc.gson.items.VerifyProductItem;
import com.pelvevan.vod_engine.utils.Logger;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerifyProductLoader extends Loader {

    private static final String TAG = "VerifyProductLoader";
    private JsonElement jsonElement;
    /**
     * Parent ids of matched products, passed to the cache once the writes are done; an id can
     * appear more than once if several matched products share a parent.
     */
    private List<Integer> invalidates;
    /**
     * Update operations collected during the loop and handed to update in a single call.
     */
    private ArrayList<ContentProviderOperation> productUpdated;

    public VerifyProductLoader(Context context, JsonElement response) {
        super (context);
        this.jsonElement = response;

        this.invalidates = new ArrayList<>();
        this.productUpdated = new ArrayList<>();
    }

    @Override
    public Void loadInBackground() {
        Map<String, ProductItem> products = getProducts();
        // With no local products the response is never parsed, nothing is written and the
        // preference flag stays unchanged.
        if (products.isEmpty()) {
            Logger.w(TAG, "Products from Database is null");
        } else {
            // Server verification
            List<VerifyProductItem[]> verifyProductItems = getVerifyProducts();

            for (VerifyProductItem[] verifyProductItemArr : verifyProductItems) {
                for (VerifyProductItem verifyProductItem : verifyProductItemArr) {
                    String inapp = verifyProductItem.externalProductId;
                    // Items whose externalProductId has no local product are skipped without
                    // logging.
                    if (products.containsKey(inapp)) {
                        ProductItem productItem = products.get(inapp);

                        // The selection matches on inapp, so every row with that inapp value is
                        // updated; status is stored as the enum ordinal, so reordering
                        // ProductStatus changes what stored numbers mean.
                        ContentProviderOperation contentProviderOperation = ContentProviderOperation.newUpdate (Product.CONTENT_URI)
                                .withValue("status", Product.ProductStatus.PRODUCT_STATUS_BUYED.ordinal())
                                .withValue("verifyKey", verifyProductItem.key)
                                .withSelection("inapp = ? ", new String[]{productItem.getInapp()})
                                .build();

                        productUpdated.add(contentProviderOperation);
                        invalidates.add(productItem.getParentId());
                    }
                }
            }

            // Writes happen only after the whole response has been walked, so a parse exception in
            // getVerifyProducts leaves the table untouched.
            update(productUpdated);

            CacheUtils.getInstance().invalidateForIds(invalidates);

            SharedPreferences.Editor editor = SharedPreferencesSingleton.getInstance().edit();
            // Set whenever local products exist, even if no item matched.
            editor.putBoolean("show_subscription_use_bouhgts", true);
            editor.apply();

        }

        return null;
    }

    /**
     * Создаем массив массивов VerifyProductItem
     * @return List<VerifyProductItem[]>
     */
    private List<VerifyProductItem[]> getVerifyProducts() {
        Gson gson = new Gson();
        List<VerifyProductItem[]> productItems = new ArrayList<>();
        JsonArray jsonArray = getJsonArray();
        // Each element of the top-level array is parsed on its own, so [[a,b],[c]] yields two
        // arrays of sizes 2 and 1, and the loops in loadInBackground visit a, b, c.
        for (JsonElement jsonElement : jsonArray) {
            VerifyProductItem[] verifyProductItems = gson.fromJson(jsonElement, VerifyProductItem[].class);
            productItems.add(verifyProductItems);
        }

        return productItems;
    }

    /**
     * Проверяем тип response от сервера и преобразуем к массиву JsonArray
     * @return JsonArray
     */
    private JsonArray getJsonArray() {
        JsonArray jsonArray;
        // Если массив
        if (jsonElement != null && jsonElement.isJsonArray()) {
            jsonArray = jsonElement.getAsJsonArray();
        } else if (jsonElement != null && jsonElement.isJsonObject()) {
            jsonArray = new JsonArray();
            // A single object becomes a one-element array, so getVerifyProducts still sees an
            // array to walk.
            jsonArray.add(jsonElement);
        } else {
            // A null or primitive response gives an empty array, so no product is updated.
            jsonArray = new JsonArray();
        }
        return jsonArray;
    }

    /**
     * Получаем сохраненные продукты из БД по колонке inapp
     * @return Map - key - inapp, value - ProductItem
     */
    protected Map<String, ProductItem> getProducts() {
        Map<String, ProductItem> products = new HashMap<>();
        Cursor cursor = getContext().getContentResolver().query(
                Product.CONTENT_URI,
                new String[] {
                        "parent_id", "inapp",
                },
                "inapp IS NOT NULL",
                null,
                null
        );

        // If two rows share an inapp value, the later row overwrites the earlier in the map, so
        // only its parent id is invalidated.
        while (cursor.moveToNext()) {
            String inapp = cursor.getString(cursor.getColumnIndex("inapp"));
            ProductItem productItem = new ProductItem();
            productItem.setParentId(cursor.getInt(cursor.getColumnIndex("parent_id")));
            productItem.setInapp(inapp);
            products.put(inapp, productItem);
        }
        cursor.close();

        return products;
    }

}
