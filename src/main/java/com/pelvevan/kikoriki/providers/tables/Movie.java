/*
 * Contract class for the movie table. It gives the column names, content URI, MIME types, default
 * sort, projections and CREATE TABLE statement. It also defines MovieStatus, the download state
 * kept in the INTEGER status column. MovieStatus.getStatus turns a stored int back into the enum,
 * and MovieItem's status helpers test against its constants. Unlike the article table, this schema
 * has no unique constraint.
 */
package com.pelvevan.kikoriki.providers.tables;

import android.net.Uri;
import android.provider.BaseColumns;

public class Movie implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.pelvevan.kikoriki.providers.SmesharikiProvider/" + Movie.TABLE_NAME);

    /**
     * The MIME type of {@link #CONTENT_URI} providing a directory of Movie
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.vod.movie";

    /**
     * The MIME type of a {@link #CONTENT_URI} sub-directory of a single movie video.
     */
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.dir.item/vnd.vod.movie";

    /**
     * The default sort order for this table
     */
    public static final String DEFAULT_SORT_ORDER = Movie._ORDER + " ASC";

    /**
     * The default projection map for this table and manipulate order column
     */
    public static final String[] ALL_COLUMNS = {BaseColumns._ID, Movie._MOVIE_ID, Movie._ARTICLE_ID, Movie._PARENT_TYPE, Movie._MOVIE_SIZE, Movie._MOVIE_URL, Movie._MOVIE_PATH, Movie._MOVIE_STATUS, Movie._ORDER};

    /**
     * A reduced projection that includes status but not URLs or paths, so rows can be reordered or
     * filtered by download state cheaply.
     */
    public static final String[] FOR_ORDER_COLUMNS = {BaseColumns._ID, Movie._MOVIE_ID, Movie._ARTICLE_ID, Movie._MOVIE_STATUS, Movie._ORDER};

    public static final String	TABLE_NAME          = "movie";
    public static final String  _MOVIE_ID	        = "movie_id";
    public static final String  _ARTICLE_ID		 	= "article_id";
    /**
     * The constant is _PARENT_TYPE, but the column it names is type, a TEXT column.
     */
    public static final String  _PARENT_TYPE	    = "type";
    /**
     * An INTEGER column that MovieItem has no field for.
     */
    public static final String  _MOVIE_SIZE	        = "size";
    public static final String  _MOVIE_URL	        = "url";
    public static final String  _MOVIE_PATH	        = "path";
    public static final String  _MOVIE_STATUS	    = "status";
    public static final String  _ORDER	            = "ord";

    public static final String CREATE_QUERY = "CREATE TABLE " + TABLE_NAME +
            " (" + Movie._ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
            Movie._MOVIE_ID + " INTEGER," +
            Movie._ARTICLE_ID + " INTEGER," +
            Movie._PARENT_TYPE + " TEXT," +
            Movie._MOVIE_SIZE + " INTEGER," +
            Movie._MOVIE_URL + " TEXT," +
            Movie._MOVIE_PATH + " TEXT," +
            Movie._MOVIE_STATUS + " INTEGER," +
            Movie._ORDER + " INTEGER);";

    // This class cannot be instantiated
    private Movie() {
    }

    /**
     * The ordinals are NOT_DOWNLOADED 0, DOWNLOADING 1 and DOWNLOADED 2, which match getStatus's
     * cases, so getStatus(s.ordinal()) returns s for each constant. Reordering the constants would
     * break that match.
     */
    public static enum MovieStatus {
        MOVIE_STATUS_NOT_DOWNLOADED,
        MOVIE_STATUS_DOWNLOADING,
        MOVIE_STATUS_DOWNLOADED;

        /**
         * Any value outside 0 to 2, such as 5 or -1, falls through to the default NOT_DOWNLOADED.
         */
        public static MovieStatus getStatus(int type) {
            MovieStatus newStatus = MOVIE_STATUS_NOT_DOWNLOADED;
            switch (type) {
                case 0:
                    newStatus = MOVIE_STATUS_NOT_DOWNLOADED;
                    break;
                case 1:
                    newStatus = MOVIE_STATUS_DOWNLOADING;
                    break;
                case 2:
                    newStatus = MOVIE_STATUS_DOWNLOADED;
                    break;
            };
            return newStatus;
        }
    }
}
