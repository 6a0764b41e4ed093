/*
 * Checks the content loader's sync against VodServer. The test publishes a catalog stamp, runs
 * TestApp.sync, then counts provider rows, reads lastTimeStamp and looks at CacheUtils. A second
 * publish and sync then checks removed, changed and added rows, and that files of removed or
 * replaced content are deleted.
 */
package com.pelvevan.vod_engine.loaders;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.pelvevan.kikoriki.TestApp;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.ContentAttribute;
import com.pelvevan.kikoriki.providers.tables.Countries;
import com.pelvevan.kikoriki.providers.tables.Image;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.utils.FileStorage;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import vodserver.VodServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ContentSyncTest {

    private VodServer server;
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Before
    public void setUp() throws Exception {
        server = TestApp.init();
    }

    /**
     * Counts the rows matching selection; a null selection counts every row in the table.
     */
    private int count(Uri uri, String selection) {
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Reads the version of the type 0 attribute, the movie content, for one movie; assumes that
     * row exists.
     */
    private int movieVersion(int movieId) {
        Cursor cursor = resolver.query(ContentAttribute.CONTENT_URI, null, "movie_id = " + movieId + " AND type = 0", null, null);
        cursor.moveToFirst();
        int version = cursor.getInt(cursor.getColumnIndex("version"));
        cursor.close();
        return version;
    }

    @Test
    public void firstSyncFillsTheProviderAndASecondGetsTheChanges() throws Exception {
        // The server serves a catalog stamped 100, and the sync stores that stamp in
        // lastTimeStamp.
        server.publish(100);
        TestApp.sync();

        assertEquals(100, SharedPreferencesSingleton.getInstance().getLong("lastTimeStamp", 0));
        assertEquals(29, count(Article.CONTENT_URI, null));
        assertEquals(3, count(Countries.CONTENT_URI, null));
        assertEquals(2, count(Countries.CONTENT_URI, "article_id = 1"));
        assertEquals(18, count(Product.CONTENT_URI, null));
        assertEquals(8, count(Movie.CONTENT_URI, null));
        assertEquals(16, count(ContentAttribute.CONTENT_URI, null));
        assertEquals(2, count(Image.CONTENT_URI, "article_id = 1001"));
        assertEquals(1, movieVersion(1002));
        // the loader rebuilt the cache
        assertEquals("Серия 1", CacheUtils.getInstance().getArticleById(1001).getTitle());

        // a downloaded episode that the server removes loses its file
        File file = new File(FileStorage.getInstance().getVideosDirectory(), "1003_v1.mp4");
        // An empty file is enough; only its existence is checked after the next sync.
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put("status", Movie.MovieStatus.MOVIE_STATUS_DOWNLOADED.ordinal());
        values.put("path", file.toString());
        resolver.update(Movie.CONTENT_URI, values, "movie_id = 1003", null);
        // a stored screen image that the server replaces loses its file
        File screen = new File(FileStorage.getInstance().getImagesDirectory(), "5003.png");
        new FileOutputStream(screen).close();
        ContentValues image = new ContentValues();
        // Unlike the movie's full path, the image path is stored as the bare file name inside the
        // images directory.
        image.put("path", screen.getName());
        resolver.update(Image.CONTENT_URI, image, "image_id = 5003", null);

        // A newer stamp makes the next sync fetch only the changes since 100.
        server.publish(200);
        TestApp.sync();

        assertEquals(200, SharedPreferencesSingleton.getInstance().getLong("lastTimeStamp", 0));
        assertEquals(0, count(Article.CONTENT_URI, "article_id = 1003"));
        assertEquals(0, count(Movie.CONTENT_URI, "movie_id = 1003"));
        assertFalse(file.exists());
        assertFalse(screen.exists());
        // Image 5003 moved to article 1002 at version 2, and its path was cleared along with its
        // file.
        assertEquals(1, count(Image.CONTENT_URI, "image_id = 5003 AND article_id = 1002 AND version = 2 AND path IS NULL"));
        assertEquals(0, count(Product.CONTENT_URI, "product_id = 1003"));
        // Article 1004 is added while 1003 is removed, so the total below stays at 29.
        assertEquals(1, count(Article.CONTENT_URI, "article_id = 1004"));
        assertEquals(2, movieVersion(1002));
        assertEquals(29, count(Article.CONTENT_URI, null));
        // the changed and new episodes keep their season's offset
        Cursor order = resolver.query(Article.CONTENT_URI, null, "parent_id = 100", null, "main_order");
        StringBuilder orders = new StringBuilder();
        while (order.moveToNext()) orders.append(order.getInt(order.getColumnIndex("main_order"))).append(' ');
        order.close();
        assertEquals("1001 1002 1004 ", orders.toString());
        // A newly synced product has no verify key in the cache.
        assertNull(CacheUtils.getInstance().getArticleById(1004).getProductItem().getVerifyKey());
    }
}
