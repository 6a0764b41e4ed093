/*
 * Contract class for the contentattribute table, which stores the movie and trailer files of each
 * movie with their size, duration and online flag. Besides the URI, MIME types, projections and
 * schema, it defines ContentAttributeType. That enum turns the INTEGER type column back into an
 * enum value for ContentAttributeItem. This table declares no unique constraint, so each insert
 * adds a row.
 */
package com.pelvevan.kikoriki.providers.tables;

import android.net.Uri;
import android.provider.BaseColumns;

public class ContentAttribute implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelvevan.kikoriki.providers.SmesharikiProvider/" + ContentAttribute.TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of ContentAttrbiutes
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vod.contentattribute";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single contentattribute.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.dir.item/vnd.vod.contentattribute";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = ContentAttribute._ORDER + " ASC";

    /**
     * The default projection map for this table and manipulate order column
     */
    public static final String[] ALL_COLUMNS = {BaseColumns._ID, ContentAttribute._CONTENTATTRIBUTE_ID, ContentAttribute._MOVIE_ID, ContentAttribute._DURATION, ContentAttribute._FILE_SIZE, ContentAttribute._IS_CAN_ONLINE, ContentAttribute._TYPE, ContentAttribute._VERSION, ContentAttribute._ORDER};

    /**
     * A reduced projection with the ids, movie id, type and order, so rows can be reordered per
     * movie and type without loading sizes or durations.
     */
    public static final String[] FOR_ORDER_COLUMNS = {BaseColumns._ID, ContentAttribute._CONTENTATTRIBUTE_ID, ContentAttribute._MOVIE_ID, ContentAttribute._TYPE, ContentAttribute._ORDER};

    public static final String	TABLE_NAME                  = "contentattribute";
    public static final String  _CONTENTATTRIBUTE_ID        = "contentattribute_id";
    public static final String  _MOVIE_ID	                = "movie_id";
    /**
     * Stored as INTEGER and read back through ContentAttributeType.attributeType.
     */
    public static final String  _TYPE	                    = "type";
    public static final String  _DURATION	                = "duration";
    /**
     * SQLite gives UNSIGNED BIG INT integer affinity and stores it as a signed 64-bit value, which
     * matches the long fileSize in ContentAttributeItem.
     */
    public static final String  _FILE_SIZE	                = "fileSize";
    /**
     * An INTEGER flag. ContentAttributeItem's int constructor treats only 1 as true.
     */
    public static final String  _IS_CAN_ONLINE	            = "is_can_online";
    public static final String  _ORDER	                    = "ord";
    public static final String  _VERSION	                = "version";

    public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            " (" + ContentAttribute._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            ContentAttribute._CONTENTATTRIBUTE_ID + " INTEGER," +
            ContentAttribute._MOVIE_ID + " INTEGER," +
            ContentAttribute._DURATION + " INTEGER," +
            ContentAttribute._FILE_SIZE + " UNSIGNED BIG INT," +
            ContentAttribute._IS_CAN_ONLINE + " INTEGER," +
            ContentAttribute._TYPE + " INTEGER," +
            ContentAttribute._VERSION + " INTEGER," +
            ContentAttribute._ORDER + " INTEGER);";

    // This class cannot be instantiated
    private ContentAttribute() {
    }

    /**
     * The ordinals are MOVIE 0 and TRAILER 1, the same numbers attributeType maps from.
     */
    public static enum ContentAttributeType {
        CONTENT_ATTRIBUTE_TYPE_MOVIE,
        CONTENT_ATTRIBUTE_TYPE_TRAILER;

        /**
         * 0 gives MOVIE and 1 gives TRAILER. Any other value, such as 7 or -1, keeps the initial
         * default of TRAILER.
         */
        public static ContentAttributeType attributeType(int type) {
            ContentAttributeType attribute = CONTENT_ATTRIBUTE_TYPE_TRAILER;
            switch (type) {
                case 0:
                    attribute = CONTENT_ATTRIBUTE_TYPE_MOVIE;
                    break;
                case 1:
                    attribute = CONTENT_ATTRIBUTE_TYPE_TRAILER;
                    break;
            };
            return attribute;
        }
    }
}
