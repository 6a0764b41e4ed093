/*
 * Provides the SQLite database behind the provider, seeded from a prebuilt file in the app's
 * assets. The constructor copies that file into place before anything opens it, since
 * SQLiteOpenHelper opens lazily on the first getReadableDatabase or getWritableDatabase. On the
 * first construction, tracked by a flag in the "DB" preferences, an existing database file is
 * deleted so that the copy replaces it; after that an existing file is kept. onCreate builds the
 * eight tables only when the opened file has no schema version, such as after a failed copy.
 */
package com.pelvevan.kikoriki.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvevan.vod_engine.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SmesharikiDatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = SmesharikiDatabaseHelper.class.getSimpleName();
    /**
     * Preference key that reads as true until the first construction stores false, so the
     * delete-and-copy path runs once until the app's data is cleared.
     */
    private static final String firstRunHelper = "firstRunHelper";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which only logs, so a version bump alone
     * changes no schema.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "smeshariki_vod.db";

    public SmesharikiDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        Logger.e(TAG, "onCREATE HELPER");
        // The super constructor does not open the file, so the asset copy is in place before the
        // first open.
        copyDataBaseFromAssets(context);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // REPLACE makes an insert with an existing article_id and android_app_service_id pair
        // delete the old row, and the new row gets a fresh _id.
        String qString = "CREATE TABLE article (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "article_id INTEGER," +
                "description TEXT," +
                "title TEXT," +
                "sectionType TEXT," +
                "type TEXT," +
                "subscription_type TEXT, " +
                "parent_id INTEGER," +
                "number INTEGER," +
                "ord INTEGER," +
                "main_order INTEGER," +
                "isFree INTEGER," +
                "isNew INTEGER," +
                "isSelected INTEGER," +

                "android_app_service_id INTEGER," +

                "UNIQUE (article_id,android_app_service_id) ON CONFLICT REPLACE" +
                ");";
        db.execSQL(qString);

        qString = "CREATE TABLE image (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "image_id INTEGER," +
                "article_id INTEGER," +
                "url TEXT," +
                "path TEXT," +
                "version INTEGER," +
                "ord INTEGER" +
                ");";
        db.execSQL(qString);

        qString = "CREATE TABLE movie (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "movie_id INTEGER," +
                "article_id INTEGER," +
                "type TEXT," +
                "size INTEGER," +
                "url TEXT," +
                "path TEXT," +
                "status INTEGER," +
                "ord INTEGER" +
                ");";
        db.execSQL(qString);

        // UNSIGNED BIG INT gets INTEGER affinity because the name contains INT, so fileSize is
        // stored as a signed 64-bit value.
        qString = "CREATE TABLE contentattribute (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "contentattribute_id INTEGER," +
                "movie_id INTEGER," +
                "duration INTEGER," +
                "fileSize UNSIGNED BIG INT," +
                "is_can_online INTEGER," +
                "type INTEGER," +
                "version INTEGER," +
                "ord INTEGER" +
                ");";
        db.execSQL(qString);

        qString = "CREATE TABLE app (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "app_id TEXT," +
                "appDescription TEXT," +
                "image_url TEXT," +
                "playMarket_url TEXT," +
                "path TEXT," +
                "title TEXT," +
                "ord INTEGER," +
                "android_app_service_id INTEGER," +
                "UNIQUE (app_id,android_app_service_id) ON CONFLICT REPLACE" +
                ");";
        db.execSQL(qString);

        qString = "CREATE TABLE product (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "product_id INTEGER," +
                "parent_id INTEGER," +
                "parent_type TEXT, " +
                "inapp TEXT," +
                "inapp_price TEXT," +
                "inapp_price_text TEXT," +
                "currency_code TEXT, " +
                "type INTEGER," +
                "status INTEGER," +
                "verifyKey TEXT," +
                "ord INTEGER," +
                "time_end_mc INTEGER, " +
                "UNIQUE (product_id) ON CONFLICT REPLACE" +
                ");";
        db.execSQL(qString);

        qString = "CREATE TABLE countries (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "country_id INTEGER," +
                "article_id INTEGER," +
                "country TEXT," +
                "ord INTEGER" +
                ");";
        db.execSQL(qString);

        qString = "CREATE TABLE downloads ( " +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "download_id INTEGER, " +
                "download_status INTEGER, " +
                "download_total_size_bytes INTEGER, " +
                "download_url TEXT, " +
                "UNIQUE (download_id) ON CONFLICT REPLACE" +
                ");";
        db.execSQL(qString);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.e(TAG, "oldVersion: " + oldVersion + " newVersion: " + newVersion);
    }

    /**
     * Leaves either the kept file or a fresh asset copy at the default database path. A failed
     * copy leaves no file, so onCreate then builds empty tables.
     */
    private void copyDataBaseFromAssets(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("DB", Context.MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean(firstRunHelper, true);
        // This is the folder where SQLiteOpenHelper opens a database given by a bare name, so the
        // copy lands where the helper looks.
        String destination = context.getApplicationInfo().dataDir + "/databases/"+ DATABASE_NAME;
        Logger.e(TAG, "destination: " + destination);
        File databaseFile = new File(destination);
        if (isFirst) {
            /** TODO
             * При первом запуске работы приложения с этим хелпером удаляем базу
             * данных из папки databases
             */
            SharedPreferences.Editor spEditor = sharedPreferences.edit();
            // The flag is stored before the delete, so the delete is not retried even when it
            // returns false; apply() writes it in the background.
            spEditor.putBoolean(firstRunHelper, false);
            spEditor.apply();
            // Returns false when no file exists yet, as on a fresh install; the result is only
            // logged.
            boolean result = databaseFile.delete();
            Logger.e(TAG, "delete file with result: " + result);
        }

        // An existing file is never overwritten, so a newer asset database only arrives through
        // the first-run delete.
        if (databaseFile.exists()) {
            Logger.e(TAG, "DataBase is exists. Don't copy from assets!");
        }else{
            try (InputStream inputStream = context.getAssets().open("database/"+DATABASE_NAME)) {
                writeInputStream(inputStream, databaseFile);

            } catch (IOException e) {
                e.printStackTrace();
                // A part-copied file would pass for the database at the next start.
                databaseFile.delete();
            }
        }

    }

    private static void writeInputStream(InputStream inputStream, File dest) throws IOException {
        // Creates the databases folder, which may not exist before the first open; if this fails,
        // FileOutputStream throws an IOException.
        dest.getParentFile().mkdirs();
        dest.createNewFile();
        try (FileOutputStream fos = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1 KB chunks. read blocks until it has at least one byte, so only -1 at the
            // end of the stream ends the loop.
            while ((length = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        }
    }


}
