/*
 * Contract class for the article table. It gives the column names, the provider content URI, the
 * MIME types, the default sort, the projections and the CREATE TABLE statement. Queries use
 * ALL_COLUMNS, and order handling uses the smaller FOR_ORDER_COLUMNS. The table's unique key is
 * the pair (article_id, android_app_service_id). With ON CONFLICT REPLACE, inserting a second row
 * with the same pair deletes the old row and stores the new one under a fresh _id.
 */
package com.pelvevan.kikoriki.providers.tables;

import android.net.Uri;
import android.provider.BaseColumns;

public class Article implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelvevan.kikoriki.providers.SmesharikiProvider/" + Article.TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of Article
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vod.article";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single article.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.dir.item/vnd.vod.article";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = Article._ORDER + " ASC";

    /**
     * The default projection map for this table and manipulate order column
     */
    public static final String[] ALL_COLUMNS = {BaseColumns._ID, Article._ARTICLE_ID, Article._DESCRIPTION, Article._TITLE, Article._SECTION_TYPE, Article._TYPE, Article._SUBSCRIPTION_TYPE, Article._PARENT_ID, Article._NUMBER, Article._ORDER, Article._MAIN_ORDER, Article._FREE, Article._NEW, Article._IS_SELECTED, Article._ANDROID_APP_SERVICE_ID};

    /**
     * A reduced projection with just the ids, parent id and both order columns, for work that only
     * reorders rows.
     */
    public static final String[] FOR_ORDER_COLUMNS = {BaseColumns._ID, Article._ARTICLE_ID, Article._PARENT_ID, Article._ORDER, Article._MAIN_ORDER};

    /**
     * Appended to the provider authority to form CONTENT_URI. The same literal is the SQL table
     * name in CREATE_QUERY.
     */
    public static final String	TABLE_NAME          = "article";
    public static final String  _ARTICLE_ID		 	= "article_id";
    public static final String  _DESCRIPTION	  	= "description";
    public static final String  _TITLE	  	        = "title";
    public static final String  _SECTION_TYPE	    = "sectionType";
    public static final String  _TYPE               = "type";
    public static final String  _SUBSCRIPTION_TYPE  = "subscription_type";
    public static final String  _PARENT_ID			= "parent_id";
    public static final String  _NUMBER	            = "number";
    /**
     * Named ord because ORDER is an SQL reserved word and would need quoting. DEFAULT_SORT_ORDER
     * sorts on this column.
     */
    public static final String  _ORDER	            = "ord";
    public static final String  _MAIN_ORDER	        = "main_order";
    /**
     * SQLite has no boolean type, so isFree, isNew and isSelected are declared INTEGER in
     * CREATE_QUERY.
     */
    public static final String  _FREE	            = "isFree";
    public static final String  _NEW	            = "isNew";
    public static final String  _IS_SELECTED	    = "isSelected";
    public static final String  _ANDROID_APP_SERVICE_ID     =    "android_app_service_id";

    /**
     * Example: inserting article_id 5 for service 2 twice leaves one row, holding the second
     * insert's values. The same article_id under service 3 is a separate row.
     */
    public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            " (" + Article._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            Article._ARTICLE_ID + " INTEGER," +
            Article._DESCRIPTION + " TEXT," +
            Article._TITLE + " TEXT," +
            Article._SECTION_TYPE + " TEXT," +
            Article._TYPE + " TEXT," +
            Article._SUBSCRIPTION_TYPE + " TEXT, " +
            Article._PARENT_ID + " INTEGER," +
            Article._NUMBER + " INTEGER," +
            Article._ORDER + " INTEGER," +
            Article._MAIN_ORDER + " INTEGER," +
            Article._FREE + " INTEGER," +
            Article._NEW + " INTEGER," +
            Article._IS_SELECTED + " INTEGER," +
            Article._ANDROID_APP_SERVICE_ID + " INTEGER," + "UNIQUE (" + Article._ARTICLE_ID + "," + Article._ANDROID_APP_SERVICE_ID + ") ON CONFLICT REPLACE);";

    // This class cannot be instantiated
    private Article() {
    }
}
