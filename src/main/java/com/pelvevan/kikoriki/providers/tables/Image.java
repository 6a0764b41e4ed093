package com.pelvevan.kikoriki.providers.tables;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Schema for images attached to articles through article_id, each with a url, a local path and a
 * version number.
 */
public class Image implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelvevan.kikoriki.providers.SmesharikiProvider/" + Image.TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of Image
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vod.image";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single image.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.dir.item/vnd.vod.image";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = Image._ORDER + " ASC";

    /**
     * The default projection map for this table and manipulate order column
     */
    public static final String[] ALL_COLUMNS = {BaseColumns._ID, Image._IMAGE_ID, Image._ARTICLE_ID, Image._IMAGE_URL, Image._IMAGE_PATH, Image._IMAGE_VERSION, Image._ORDER};

    /**
     * The projection is limited to the ids and ord, so the order can be read without url, path or
     * version.
     */
    public static final String[] FOR_ORDER_COLUMNS = {BaseColumns._ID, Image._IMAGE_ID, Image._ARTICLE_ID, Image._ORDER};

    public static final String	TABLE_NAME          = "image";
    public static final String  _IMAGE_ID	        = "image_id";
    public static final String  _ARTICLE_ID		 	= "article_id";
    public static final String  _IMAGE_URL	        = "url";
    public static final String  _IMAGE_PATH	        = "path";
    public static final String  _IMAGE_VERSION	    = "version";
    public static final String  _ORDER	            = "ord";

    /**
     * There is no UNIQUE constraint, so inserting the same image_id again adds another row instead
     * of replacing it, unlike the article and app tables.
     */
    public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            " (" + Image._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            Image._IMAGE_ID + " INTEGER," +
            Image._ARTICLE_ID + " INTEGER," +
            Image._IMAGE_URL + " TEXT," +
            Image._IMAGE_PATH + " TEXT," +
            Image._IMAGE_VERSION + " INTEGER," +
            Image._ORDER + " INTEGER);";

    // This class cannot be instantiated
    private Image() {
    }
}
