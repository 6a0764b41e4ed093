package com.pelvevan.kikoriki.providers.tables;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Schema for product rows: one purchasable item per article, keyed by product_id. status holds a
 * ProductStatus code and type a ProductType code, both as ordinals.
 */
public class Product implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelvevan.kikoriki.providers.SmesharikiProvider/" + Product.TABLE_NAME);

    /**
     * The default projection map for this table
     */
    public static final String[] ALL_COLUMNS = {BaseColumns._ID, "product_id", "parent_id", "parent_type", "inapp",
            "inapp_price", "inapp_price_text", "currency_code", "type", "status", "verifyKey", "ord", "time_end_mc"};

    public static final String TABLE_NAME = "product";

    // This class cannot be instantiated
    private Product() {
    }

    /**
     * The ordinal is stored, so NOT_BUYED stays first, as MovieStatus keeps NOT_DOWNLOADED first.
     */
    public static enum ProductStatus {
        PRODUCT_STATUS_NOT_BUYED,
        PRODUCT_STATUS_BUYED;

        /**
         * Any code other than 1 reads as not bought.
         */
        public static ProductStatus getStatus(int status) {
            return status == 1 ? PRODUCT_STATUS_BUYED : PRODUCT_STATUS_NOT_BUYED;
        }
    }

    public static enum ProductType {
        PRODUCT_TYPE_INAPP,
        PRODUCT_TYPE_SUBSCRIPTION;

        /**
         * Any code other than 1 reads as an in-app product.
         */
        public static ProductType getType(int type) {
            return type == 1 ? PRODUCT_TYPE_SUBSCRIPTION : PRODUCT_TYPE_INAPP;
        }
    }
}
