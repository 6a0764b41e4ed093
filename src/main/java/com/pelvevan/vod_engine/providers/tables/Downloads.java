/*
 * Describes the downloads table: its column names, its MIME types, its content Uri, its status
 * codes and the SQL that creates it.
 */
package com.pelvevan.vod_engine.providers.tables;

import android.net.Uri;
import android.provider.BaseColumns;

import com.pelvevan.vod_engine.utils.Utils;

public class Downloads implements BaseColumns {
    public static final String TABLE_NAME = "downloads";
    public static final String _DOWNLOAD_ID = "download_id";
    public static final String _DOWNLOAD_STATUS = "download_status";
    public static final String _DOWNLOAD_TOTAL_SIZE_BYTES = "download_total_size_bytes";
    public static final String _DOWNLOAD_URL = "download_url";
    public static final String DEFAULT_SORT_ORDER = _ID + " ASC";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vod." + TABLE_NAME;
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.vod." + TABLE_NAME;

    /**
     * Built when the class loads, from the provider authority in Utils settings, so those settings
     * must be ready before this class is first used.
     */
    public static final Uri CONTENT_URI = Uri.parse(
            "content://"
                    + Utils.getInstance().getSettings().getProviderAuthority()
                    + "/"
                    + TABLE_NAME
    );

    /**
     * Values stored in the download_status column.
     */
    public static final int kStatusDownloaded = 1000;
    public static final int kStatusDownloading = 1001;
    public static final int kStatusNotDownloaded = 1002;

    /**
     * UNIQUE ON CONFLICT REPLACE means inserting a download_id that already exists deletes the old
     * row and inserts a new one, which gets a new _id.
     */
    public static final String CREATE_QUERY =
            "CREATE TABLE " + TABLE_NAME + " ( "
                    + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + _DOWNLOAD_ID + " INTEGER, "
                    + _DOWNLOAD_STATUS + " INTEGER, "
                    // size of file in bytes
                    + _DOWNLOAD_TOTAL_SIZE_BYTES + " INTEGER, "
                    // url for file
                    + _DOWNLOAD_URL + " TEXT, "
                    + "UNIQUE (" + _DOWNLOAD_ID + ") ON CONFLICT REPLACE"
                    + ");";
}
