/*
 * Exposes the eight tables of SmesharikiDatabaseHelper to other components as a ContentProvider.
 * URI_MATCHER turns each "table" or "table/#" path under AUTHORITY into a code. query, getType,
 * insert, delete and update each switch on that code to choose the table and to decide how the
 * number in the path is used: query and delete match it against _id, update matches it against the
 * table's own id column, and insert accepts only list URIs. Every write notifies observers through
 * the content resolver, except on a thread inside applyBatch, which runs the whole batch in one
 * transaction and notifies each distinct URI once after it commits.
 */
package com.pelvevan.kikoriki.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.pelvevan.kikoriki.providers.tables.App;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.ContentAttribute;
import com.pelvevan.kikoriki.providers.tables.Countries;
import com.pelvevan.kikoriki.providers.tables.Image;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.vod_engine.providers.tables.Downloads;
import com.pelvevan.vod_engine.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SmesharikiProvider extends ContentProvider {

    private static final String TAG = SmesharikiProvider.class.getSimpleName();
    /**
     * Host part of every URI the matcher accepts; requests under any other authority get NO_MATCH
     * and throw.
     */
    public static final String AUTHORITY = "com.pelvevan.kikoriki.providers.SmesharikiProvider";

    /**
     * Each table has a list code for "table" and an item code for "table/#"; the values only need
     * to be distinct within this matcher.
     */
    private static final int URI_DOWNLOADS = 1;
    private static final int URI_DOWNLOADS_ID = 2;
    private static final int URI_ARTICLE = 3;
    private static final int URI_ARTICLE_ID = 4;
    private static final int URI_IMAGE = 5;
    private static final int URI_IMAGE_ID = 6;
    private static final int URI_MOVIE = 7;
    private static final int URI_MOVIE_ID = 8;
    private static final int URI_CONTENTATTRIBUTE = 9;
    private static final int URI_CONTENTATTRIBUTE_ID = 10;
    private static final int URI_APP = 11;
    private static final int URI_APP_ID = 12;
    private static final int URI_PRODUCT = 13;
    private static final int URI_PRODUCT_ID = 14;
    private static final int URI_COUNTRIES = 15;
    private static final int URI_COUNTRIES_ID = 16;
    /**
     * match returns NO_MATCH for anything not registered below, and the default case of each
     * switch turns that into an IllegalArgumentException.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        URI_MATCHER.addURI(AUTHORITY, "downloads", URI_DOWNLOADS);
        // The # wildcard matches only a segment made of digits, so the number taken from
        // getPathSegments().get(1) in the item cases is numeric; "article/abc" matches nothing and
        // throws.
        URI_MATCHER.addURI(AUTHORITY, "downloads/#", URI_DOWNLOADS_ID);
        URI_MATCHER.addURI(AUTHORITY, "article", URI_ARTICLE);
        URI_MATCHER.addURI(AUTHORITY, "article/#", URI_ARTICLE_ID);
        URI_MATCHER.addURI(AUTHORITY, "image", URI_IMAGE);
        URI_MATCHER.addURI(AUTHORITY, "image/#", URI_IMAGE_ID);
        URI_MATCHER.addURI(AUTHORITY, "movie", URI_MOVIE);
        URI_MATCHER.addURI(AUTHORITY, "movie/#", URI_MOVIE_ID);
        URI_MATCHER.addURI(AUTHORITY, "contentattribute", URI_CONTENTATTRIBUTE);
        URI_MATCHER.addURI(AUTHORITY, "contentattribute/#", URI_CONTENTATTRIBUTE_ID);
        URI_MATCHER.addURI(AUTHORITY, "app", URI_APP);
        URI_MATCHER.addURI(AUTHORITY, "app/#", URI_APP_ID);
        URI_MATCHER.addURI(AUTHORITY, "product", URI_PRODUCT);
        URI_MATCHER.addURI(AUTHORITY, "product/#", URI_PRODUCT_ID);
        URI_MATCHER.addURI(AUTHORITY, "countries", URI_COUNTRIES);
        URI_MATCHER.addURI(AUTHORITY, "countries/#", URI_COUNTRIES_ID);
    }

    /**
     * Created once in onCreate and shared by every method. SQLiteOpenHelper hands back the same
     * open database on each call, which lets the calls inside applyBatch join its transaction.
     */
    private SQLiteOpenHelper openHelper;
    /**
     * True on the thread that runs applyBatch, while it runs. Per-operation notifications are
     * skipped there, and applyBatch notifies once per URI at the end.
     */
    private final ThreadLocal<Boolean> isApplyBatchSaved = new ThreadLocal<>();

    @Override
    public boolean onCreate() {
        // Constructing the helper also runs its asset copy, so that file work happens here, when
        // the system creates the provider.
        openHelper = new SmesharikiDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Empty strings mean "not set": an empty condition adds no filter, and an empty order adds
        // no ORDER BY clause.
        String tableName = "";
        String condition = "";
        String order = "";
        switch (URI_MATCHER.match(uri)) {
            case URI_ARTICLE:
                tableName = "article";
                order = "ord ASC";
                break;
            case URI_ARTICLE_ID:
                tableName = "article";
                condition = "_id";
                break;
            case URI_IMAGE:
                tableName = "image";
                order = "ord ASC";
                break;
            case URI_IMAGE_ID:
                tableName = "image";
                condition = "_id";
                break;
            case URI_MOVIE:
                tableName = "movie";
                order = "ord ASC";
                break;
            case URI_MOVIE_ID:
                tableName = "movie";
                condition = "_id";
                break;
            case URI_APP:
                tableName = "app";
                order = "ord ASC";
                break;
            case URI_APP_ID:
                tableName = "app";
                condition = "_id";
                break;
            case URI_DOWNLOADS:
                tableName = "downloads";
                order = "_id ASC";
                break;
            case URI_DOWNLOADS_ID:
                tableName = "downloads";
                condition = "_id";
                break;
            case URI_PRODUCT:
                tableName = "product";
                order = "ord ASC";
                break;
            case URI_PRODUCT_ID:
                tableName = "product";
                condition = "_id";
                break;
            case URI_CONTENTATTRIBUTE:
                tableName = "contentattribute";
                order = "ord ASC";
                break;
            case URI_CONTENTATTRIBUTE_ID:
                tableName = "contentattribute";
                condition = "_id";
                break;
            case URI_COUNTRIES:
                tableName = "countries";
                order = "ord ASC";
                break;
            case URI_COUNTRIES_ID:
                tableName = "countries";
                condition = "_id";
                break;

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(tableName);

        // For "article/42" this appends _id=42, and SQLiteQueryBuilder then joins it with any
        // caller selection as (_id=42) AND (selection).
        if (!condition.equals("")) {
            qb.appendWhere(condition + "=");
            qb.appendWhere(uri.getPathSegments().get(1));
        }

        String orderBy;
        // A non-blank sortOrder from the caller wins; item URIs have no default order.
        if (sortOrder != null && !sortOrder.trim().equals("")) orderBy = sortOrder;
        else orderBy = order;
        SQLiteDatabase db = null;
        try {
            db = openHelper.getReadableDatabase();
        } catch (Exception e) {
            Logger.e(TAG, "message: " + e.getMessage());
        }
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Registers the cursor with the resolver for this URI, so a later notifyChange from a
        // write lets its holder reload.
        if (c != null) c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /**
     * List URIs map to "vnd.android.cursor.dir/..." and item URIs to
     * "vnd.android.cursor.item/...". Unknown URIs throw.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (URI_MATCHER.match(uri)) {
            case URI_DOWNLOADS:
                type = "vnd.android.cursor.dir/vnd.vod.downloads";
                break;
            case URI_DOWNLOADS_ID:
                type = "vnd.android.cursor.item/vnd.vod.downloads";
                break;
            case URI_ARTICLE:
                type = "vnd.android.cursor.dir/vnd.vod.article";
                break;
            case URI_ARTICLE_ID:
                type = "vnd.android.cursor.item/vnd.vod.article";
                break;
            case URI_IMAGE:
                type = "vnd.android.cursor.dir/vnd.vod.image";
                break;
            case URI_IMAGE_ID:
                type = "vnd.android.cursor.item/vnd.vod.image";
                break;
            case URI_MOVIE:
                type = "vnd.android.cursor.dir/vnd.vod.movie";
                break;
            case URI_MOVIE_ID:
                type = "vnd.android.cursor.item/vnd.vod.movie";
                break;
            case URI_CONTENTATTRIBUTE:
                type = "vnd.android.cursor.dir/vnd.vod.contentattribute";
                break;
            case URI_CONTENTATTRIBUTE_ID:
                type = "vnd.android.cursor.item/vnd.vod.contentattribute";
                break;
            case URI_APP:
                type = "vnd.android.cursor.dir/vnd.vod.app";
                break;
            case URI_APP_ID:
                type = "vnd.android.cursor.item/vnd.vod.app";
                break;
            case URI_PRODUCT:
                type = "vnd.android.cursor.dir/vnd.vod.product";
                break;
            case URI_PRODUCT_ID:
                type = "vnd.android.cursor.item/vnd.vod.product";
                break;
            case URI_COUNTRIES:
                type = "vnd.android.cursor.dir/vnd.vod.countries";
                break;
            case URI_COUNTRIES_ID:
                type = "vnd.android.cursor.item/vnd.vod.countries";
                break;
            default:
                throw new IllegalArgumentException("Unknown URL");
        }
        return type;

    }

    @Override
    public Uri insert(Uri url, ContentValues values) {
        String table = null;
        Uri contentUri = null;

        switch (URI_MATCHER.match(url)) {
            case URI_ARTICLE:
                table = "article";
                contentUri = Article.CONTENT_URI;
                break;
            case URI_IMAGE:
                table = "image";
                contentUri = Image.CONTENT_URI;
                break;
            case URI_MOVIE:
                table = "movie";
                contentUri = Movie.CONTENT_URI;
                break;
            case URI_APP:
                table = "app";
                contentUri = App.CONTENT_URI;
                break;
            case URI_COUNTRIES:
                table = "countries";
                contentUri = Countries.CONTENT_URI;
                break;
            case URI_CONTENTATTRIBUTE:
                table = "contentattribute";
                contentUri = ContentAttribute.CONTENT_URI;
                break;
            case URI_DOWNLOADS:
                table = "downloads";
                contentUri = Downloads.CONTENT_URI;
                break;
            case URI_PRODUCT:
                table = "product";
                contentUri = Product.CONTENT_URI;
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into URL: " + url);
        }

        ContentValues cv;
        // Works on a copy, so the caller's object is not passed to the database call; a null
        // becomes an empty set of values.
        if (values != null) cv = new ContentValues(values);
        else cv = new ContentValues();

        // For tables with ON CONFLICT REPLACE, inserting an existing key replaces that row, and
        // the rowid returned is that of the new row.
        long rowId = openHelper.getWritableDatabase().insert(table, "", cv);

        // SQLiteDatabase.insert returns -1 on error, which falls through to the exception below.
        if (rowId >= 0) {
            Uri uri = ContentUris.withAppendedId(contentUri, rowId);
            // Skipped inside applyBatch, which notifies the operation's list URI after the commit
            // instead.
            if (!isApplyBatchSaved()) getContext().getContentResolver().notifyChange(uri, null);
            return uri;
        }

        throw new IllegalArgumentException("Failed ot insert row into URL: " + url);
    }


    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        String select;
        SQLiteDatabase db = openHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case URI_ARTICLE:
                count = db.delete("article", selection, selectionArgs);
                break;
            case URI_ARTICLE_ID:
                select = "_id = " + uri.getPathSegments().get(1);
                if (selection != null && !selection.trim().equals("")) select += " AND (" + selection + ")";

                count = db.delete("article", select, selectionArgs);
                break;
            case URI_IMAGE:
                count = db.delete("image", selection, selectionArgs);
                break;
            case URI_IMAGE_ID:
                select = "_id = " + uri.getPathSegments().get(1);
                if (selection != null && !selection.trim().equals("")) select += " AND (" + selection + ")";

                count = db.delete("image", select, selectionArgs);
                break;
            case URI_MOVIE:
                count = db.delete("movie", selection, selectionArgs);
                break;
            case URI_MOVIE_ID:
                select = "_id = " + uri.getPathSegments().get(1);
                if (selection != null && !selection.trim().equals("")) select += " AND (" + selection + ")";

                count = db.delete("movie", select, selectionArgs);
                break;
            case URI_APP:
                count = db.delete("app", selection, selectionArgs);
                break;
            case URI_APP_ID:
                select = "_id = " + uri.getPathSegments().get(1);
                if (selection != null && !selection.trim().equals("")) select += " AND (" + selection + ")";

                count = db.delete("app", select, selectionArgs);
                break;
            case URI_DOWNLOADS:
                count = db.delete("downloads", selection, selectionArgs);
                break;
            case URI_DOWNLOADS_ID:
                select = "_id = " + uri.getPathSegments().get(1);
                if (selection != null && !selection.trim().equals("")) select += " AND (" + selection + ")";

                count = db.delete("downloads", select, selectionArgs);
                break;
            case URI_PRODUCT:
                count = db.delete("product", selection, selectionArgs);
                break;
            case URI_PRODUCT_ID:
                select = "_id = " + uri.getPathSegments().get(1);
                if (selection != null && !selection.trim().equals("")) select += " AND (" + selection + ")";

                count = db.delete("product", select, selectionArgs);
                break;
            case URI_CONTENTATTRIBUTE:
                count = db.delete("contentattribute", selection, selectionArgs);
                break;
            case URI_CONTENTATTRIBUTE_ID:
                select = "_id = " + uri.getPathSegments().get(1);
                if (selection != null && !selection.trim().equals("")) select += " AND (" + selection + ")";

                count = db.delete("contentattribute", select, selectionArgs);
                break;
            case URI_COUNTRIES:
                count = db.delete("countries", selection, selectionArgs);
                // Countries deletes notify here and again after the switch, so outside a batch,
                // observers of countries URIs are told twice.
                notifyChange(uri);
                break;
            case URI_COUNTRIES_ID:
                select = "_id = " + uri.getPathSegments().get(1);
                if (selection != null && !selection.trim().equals("")) select += " AND (" + selection + ")";

                count = db.delete("countries", select, selectionArgs);
                notifyChange(uri);
                break;
            default:
                throw new IllegalArgumentException("Cannot delete row into URI: " + uri);

        }
        // Runs even when nothing was deleted; inside applyBatch it does nothing.
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        SQLiteDatabase db = openHelper.getWritableDatabase();

        switch (URI_MATCHER.match(uri)) {
            case URI_ARTICLE:
                count = db.update("article", values, selection, selectionArgs);
                break;
            case URI_ARTICLE_ID:
                count = db.update("article", values, "article_id = " + Long.parseLong(uri.getPathSegments().get(1)), null);
                break;
            case URI_IMAGE:
                count = db.update("image", values, selection, selectionArgs);
                break;
            case URI_IMAGE_ID:
                count = db.update("image", values, "image_id = " + Long.parseLong(uri.getPathSegments().get(1)), null);
                break;
            case URI_MOVIE:
                count = db.update("movie", values, selection, selectionArgs);
                break;
            case URI_MOVIE_ID:
                count = db.update("movie", values, "movie_id = " + Long.parseLong(uri.getPathSegments().get(1)), null);
                break;
            case URI_APP:
                count = db.update("app", values, selection, selectionArgs);
                break;
            case URI_APP_ID:
                // app_id is a TEXT column, so SQLite compares it with the number as text: "app/12"
                // matches an app_id of '12' but not '012'.
                count = db.update("app", values, "app_id = " + Long.parseLong(uri.getPathSegments().get(1)), null);
                break;
            case URI_DOWNLOADS:
                count = db.update("downloads", values, selection, selectionArgs);
                break;
            case URI_DOWNLOADS_ID:
                // download_id is unique in the schema, so this touches at most one row.
                count = db.update("downloads", values, "download_id = " + Long.parseLong(uri.getPathSegments().get(1)), null);
                break;
            case URI_PRODUCT:
                count = db.update("product", values, selection, selectionArgs);
                break;
            case URI_PRODUCT_ID:
                count = db.update("product", values, "product_id = " + Long.parseLong(uri.getPathSegments().get(1)), null);
                break;
            case URI_CONTENTATTRIBUTE:
                count = db.update("contentattribute", values, selection, selectionArgs);
                break;
            case URI_CONTENTATTRIBUTE_ID:
                count = db.update("contentattribute", values, "contentattribute_id = " + Long.parseLong(uri.getPathSegments().get(1)), null);
                break;
            case URI_COUNTRIES:
                count = db.update("countries", values, selection, selectionArgs);
                notifyChange(uri);
                break;
            case URI_COUNTRIES_ID:
                count = db.update("countries", values, "country_id = " + Long.parseLong(uri.getPathSegments().get(1)), null);
                notifyChange(uri);
                break;
            default:
                throw new IllegalArgumentException("Cannot update row into URI: " + uri);
        }
        notifyChange(uri);
        return count;
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        setApplyBatchSaved(true);

        SQLiteDatabase database = openHelper.getWritableDatabase();
        // SQLiteDatabase transactions are bound to the calling thread, and super.applyBatch calls
        // back on this thread, so each operation's statement joins this transaction.
        database.beginTransaction();
        ContentProviderResult[] results;
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction
            // rolls back the whole batch; the exception propagates and no notification is sent.
            results = super.applyBatch(operations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            // A failed batch leaves later calls notifying again.
            setApplyBatchSaved(false);
        }

        // Collects each distinct operation URI in first-seen order. Item and list URIs count as
        // different, so a batch touching both article/3 and article notifies both.
        List<Uri> uris = new ArrayList<Uri>();
        for (ContentProviderOperation operation : operations) {
            Uri uri = operation.getUri();
            if (!uris.contains(uri)) {
                uris.add(uri);
            }
        }
        // Sent after the commit, so observers that reload read the batch's results.
        for (Uri uri : uris) getContext().getContentResolver().notifyChange(uri, null);

        return results;
    }

    /**
     * Used by delete and update; insert checks the flag itself.
     */
    private void notifyChange(Uri uri) {
        if (!isApplyBatchSaved()) getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * The ThreadLocal holds null on threads that never set it, and null counts as false here.
     */
    private boolean isApplyBatchSaved() {
        return Boolean.TRUE.equals(isApplyBatchSaved.get());
    }

    private void setApplyBatchSaved(boolean applyBatchSaved) {
        isApplyBatchSaved.set(applyBatchSaved);
    }
}
