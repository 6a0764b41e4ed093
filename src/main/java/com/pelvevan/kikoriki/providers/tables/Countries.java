package com.pelvevan.kikoriki.providers.tables;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Schema for the countries table, with one country name per row tied to an article_id.
 */
public class Countries implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelvevan.kikoriki.providers.SmesharikiProvider/" + Countries.TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of Countries
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vod.countries";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single country.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.dir.item/vnd.vod.countries";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = Countries._ORDER + " ASC";

    /**
     * The default projection map for this table and manipulate order column
     */
    public static final String[] ALL_COLUMNS = {BaseColumns._ID, Countries._COUNTRY_ID, Countries._ARTICLE_ID, Countries._COUNTRY, Countries._ORDER};

    /**
     * A projection with only the ids and ord, which is enough to read or change the order.
     */
    public static final String[] FOR_ORDER_COLUMNS = {BaseColumns._ID, Countries._COUNTRY_ID, Countries._ARTICLE_ID, Countries._ORDER};

    public static final String	TABLE_NAME          = "countries";
    public static final String  _ARTICLE_ID		 	= "article_id";
    public static final String  _COUNTRY_ID		 	= "country_id";
    public static final String  _COUNTRY	  	    = "country";
    public static final String  _ORDER	            = "ord";

    /**
     * There is no UNIQUE constraint, so repeating an insert for the same country_id and article_id
     * adds a second row rather than replacing the first.
     */
    public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            " (" + Countries._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            Countries._COUNTRY_ID + " INTEGER," +
            Countries._ARTICLE_ID + " INTEGER," +
            Countries._COUNTRY + " TEXT," +
            Countries._ORDER + " INTEGER);";

    // This class cannot be instantiated
    private Countries() {
    }
}
