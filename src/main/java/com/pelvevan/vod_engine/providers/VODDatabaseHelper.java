/*
 * Opens an SQLite database whose schema comes entirely from SQL lists supplied by the caller.
 * Creation runs createSqlQueries in order. Every upgrade runs all of updateSqlQueries, whatever
 * the old version was. When asked, the constructor first copies a prebuilt database file from
 * assets into the app's databases directory. That copy happens only if no file exists there yet,
 * so SQLite later opens the bundled file instead of creating a new one.
 */
package com.pelvevan.vod_engine.providers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelvevan.vod_engine.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
* Need for programmatically start migration to new database version.
 * {@link #onCreate(android.database.sqlite.SQLiteDatabase)}
 * {@link #createSqlQueries}
 * {@link #updateSqlQueries}
*/
class VODDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "VODDatabaseHelper";

    protected final int DATABASE_VERSION;
    protected final String DATABASE_NAME;
    protected final ArrayList<String> createSqlQueries;
    protected final ArrayList<String> updateSqlQueries;

    public VODDatabaseHelper(Context context, String databaseName, int databaseVersion,
                             ArrayList<String> createSqlQueries, ArrayList<String> updateSqlQueries
            , boolean needCopySdCard) {
        super(context, databaseName, null, databaseVersion);
        this.DATABASE_NAME = databaseName;
        this.DATABASE_VERSION = databaseVersion;
        this.createSqlQueries = createSqlQueries;
        this.updateSqlQueries = updateSqlQueries;

        if (needCopySdCard) {
            copyDataBaseFromAssets(context);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in list order, so a table must be created before any statement that
        // refers to it.
        for (String sql : createSqlQueries) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "oldVersion: "+oldVersion +" newVersion: "+ newVersion);

        // The same list runs for every upgrade path, for example 1 to 3 and 2 to 3, so its
        // statements must work on any older schema.
        for (String sql : updateSqlQueries) {
            db.execSQL(sql);
        }
    }

    private void copyDataBaseFromAssets(Context context) {
        String pathToDataBase = context.getApplicationInfo().dataDir + "/databases/" + DATABASE_NAME;
        File databaseFile = new File(pathToDataBase);
        // An existing file is never overwritten, so the asset copy only happens when the app has
        // no database file yet.
        if (databaseFile.exists()) {
            Logger.e(TAG, "DataBase is exists. Don't copy from assets!");
        } else {
            // The asset must sit under database/ with exactly the database name.
            try (InputStream is = context.getAssets().open("database/" + DATABASE_NAME)) {
                writeInputStream(is, databaseFile);
            } catch (IOException e) {
                e.printStackTrace();
                // A part-copied file would pass for the database at the next start.
                databaseFile.delete();
            }
        }
    }

    private static void writeInputStream(InputStream is, File dest) throws IOException {
        dest.getParentFile().mkdirs(); // create subdirs if needed
        dest.createNewFile(); // create the file
        try (FileOutputStream fos = new FileOutputStream(dest)) {
            byte[] buffer = new byte[1024];
            int len;
            // Copies in 1024-byte chunks until read returns -1.
            while ((len = is.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
        }
    }

}
