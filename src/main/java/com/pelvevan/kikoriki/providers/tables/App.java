package com.pelvevan.kikoriki.providers.tables;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names and schema for the app table, reached through the SmesharikiProvider content URI.
 * Only its static members are used.
 */
public class App implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelvevan.kikoriki.providers.SmesharikiProvider/" + App.TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of App
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vod.app";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single app.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.dir.item/vnd.vod.app";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = App._ORDER + " ASC";

    /**
     * The default projection map for this table and manipulate order column
     */
    public static final String[] ALL_COLUMNS = {BaseColumns._ID, App._APP_ID, App._APP_DESCRIPTION, App._IMAGE_URL, App._PLAY_MARKET_URL, App._PATH, App._TITLE, App._ORDER, App._ANDROID_APP_SERVICE_ID};

    /**
     * A narrow projection with just the row id, app key and ord, which is what reading or changing
     * the order needs.
     */
    public static final String[] FOR_ORDER_COLUMNS = {BaseColumns._ID, App._APP_ID, App._ORDER};

    public static final String	TABLE_NAME                = "app";
    public static final String  _APP_ID	                  = "app_id";
    public static final String  _APP_DESCRIPTION	      = "appDescription";
    public static final String  _IMAGE_URL	              = "image_url";
    public static final String  _PLAY_MARKET_URL	      = "playMarket_url";
    public static final String  _PATH	                  = "path";
    public static final String  _TITLE	                  = "title";
    /**
     * Named ord rather than order because ORDER is an SQL keyword and would need quoting in every
     * query.
     */
    public static final String  _ORDER	                  = "ord";
    public static final String  _ANDROID_APP_SERVICE_ID = "android_app_service_id";

    /**
     * app_id is TEXT here, unlike the INTEGER ids in the other tables. Inserting an existing
     * (app_id, android_app_service_id) pair deletes the old row and inserts the new one, which
     * gets a fresh _ID unless one is supplied.
     */
    public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            " (" + App._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            App._APP_ID + " TEXT," +
            App._APP_DESCRIPTION + " TEXT," +
            App._IMAGE_URL + " TEXT," +
            App._PLAY_MARKET_URL + " TEXT," +
            App._PATH + " TEXT," +
            App._TITLE + " TEXT," +
            App._ORDER + " INTEGER," +
            App._ANDROID_APP_SERVICE_ID + " INTEGER," + "UNIQUE (" + App._APP_ID + "," + App._ANDROID_APP_SERVICE_ID + ") ON CONFLICT REPLACE);";

    // This class cannot be instantiated
    private App() {
    }
}
