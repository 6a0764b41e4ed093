/*
 * Tests SmesharikiProvider through the application's ContentResolver: insert, query, update and
 * delete on Article; replacement on conflicting keys for Article, App and Product; and change
 * notifications around applyBatch. values builds ContentValues from alternating names and values,
 * and count runs a query and closes its cursor. Notification checks read the URIs recorded by the
 * Robolectric shadow of the resolver.
 */
package com.pelvevan.kikoriki.providers;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;

import com.pelvevan.kikoriki.providers.tables.App;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.Image;
import com.pelvevan.kikoriki.providers.tables.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SmesharikiProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Integer values are put as integers and every other value is cast to String.
            if (pairs[i + 1] instanceof Integer) values.put((String) pairs[i], (Integer) pairs[i + 1]);
            else values.put((String) pairs[i], (String) pairs[i + 1]);
        }
        return values;
    }

    private int count(Uri uri, String selection) {
        // The selection is passed with no arguments, and the cursor is closed before the count is
        // returned.
        Cursor cursor = resolver.query(uri, null, selection, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void insertQueryUpdateDelete() {
        // The rows are inserted against their ord values. A query with no sort order must return
        // article 8 first, so the provider has to order by ord when no order is given.
        resolver.insert(Article.CONTENT_URI, values("article_id", 7, "title", "Old", "ord", 2));
        resolver.insert(Article.CONTENT_URI, values("article_id", 8, "title", "First", "ord", 1));

        Cursor cursor = resolver.query(Article.CONTENT_URI, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(8, cursor.getInt(cursor.getColumnIndex("article_id")));
        cursor.close();

        // the item URI of update matches the server id, not _id
        assertEquals(1, resolver.update(Uri.withAppendedPath(Article.CONTENT_URI, "7"), values("title", "New"), null, null));
        cursor = resolver.query(Article.CONTENT_URI, null, "article_id = 7", null, null);
        cursor.moveToFirst();
        assertEquals("New", cursor.getString(cursor.getColumnIndex("title")));
        cursor.close();

        // delete returns the number of rows removed, leaving only article 8.
        assertEquals(1, resolver.delete(Article.CONTENT_URI, "article_id = 7", null));
        assertEquals(1, count(Article.CONTENT_URI, null));
    }

    @Test
    public void conflictingKeysReplaceTheRow() {
        // The same article_id and service id pair twice leaves one row, while a second service id
        // adds another row, giving 2 rows for article 1.
        resolver.insert(Article.CONTENT_URI, values("article_id", 1, "android_app_service_id", 254, "title", "a"));
        resolver.insert(Article.CONTENT_URI, values("article_id", 1, "android_app_service_id", 254, "title", "b"));
        resolver.insert(Article.CONTENT_URI, values("article_id", 1, "android_app_service_id", 255, "title", "c"));
        assertEquals(2, count(Article.CONTENT_URI, "article_id = 1"));

        // App rows with the same app_id and service id replace one another, leaving one row.
        resolver.insert(App.CONTENT_URI, values("app_id", "x.y", "android_app_service_id", 254, "title", "a"));
        resolver.insert(App.CONTENT_URI, values("app_id", "x.y", "android_app_service_id", 254, "title", "b"));
        assertEquals(1, count(App.CONTENT_URI, null));

        // A second Product row with the same product_id replaces the first, so the later value
        // "two" is the one kept.
        resolver.insert(Product.CONTENT_URI, values("product_id", 5, "inapp", "one"));
        resolver.insert(Product.CONTENT_URI, values("product_id", 5, "inapp", "two"));
        Cursor cursor = resolver.query(Product.CONTENT_URI, Product.ALL_COLUMNS, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        assertEquals("two", cursor.getString(cursor.getColumnIndex("inapp")));
        cursor.close();
    }

    @Test
    public void applyBatchNotifiesOncePerUri() throws Exception {
        ShadowContentResolver shadow = shadowOf(resolver);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // Six inserts, three for each of the two URIs.
        for (int i = 1; i <= 3; i++) {
            operations.add(ContentProviderOperation.newInsert(Article.CONTENT_URI).withValue("article_id", i).build());
            operations.add(ContentProviderOperation.newInsert(Image.CONTENT_URI).withValue("image_id", i).build());
        }
        resolver.applyBatch(SmesharikiProvider.AUTHORITY, operations);

        List<Uri> notified = new ArrayList<>();
        for (ShadowContentResolver.NotifiedUri notifiedUri : shadow.getNotifiedUris()) notified.add(notifiedUri.uri);
        // During the batch, notifications are gathered and sent once per distinct URI: 2, not 6.
        assertEquals(2, notified.size());
        assertTrue(notified.contains(Article.CONTENT_URI) && notified.contains(Image.CONTENT_URI));
        assertEquals(3, count(Article.CONTENT_URI, null));

        // after the batch, single changes notify again
        resolver.insert(Article.CONTENT_URI, values("article_id", 9));
        // The single insert adds one more notification, so 2 + 1 = 3.
        assertEquals(3, shadow.getNotifiedUris().size());
    }

    @Test
    public void aFailedBatchLeavesSingleChangesNotifying() throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(Article.CONTENT_URI).withValue("article_id", 1).build());
        // The assert step expects one row with article_id 42, which does not exist, so applyBatch
        // must throw.
        operations.add(ContentProviderOperation.newAssertQuery(Article.CONTENT_URI)
                .withSelection("article_id = 42", null).withExpectedCount(1).build());
        try {
            resolver.applyBatch(SmesharikiProvider.AUTHORITY, operations);
            fail();
        } catch (OperationApplicationException expected) {
            // No articles remain, so the insert before the failing step was rolled back.
            assertEquals(0, count(Article.CONTENT_URI, null));
        }

        resolver.insert(Article.CONTENT_URI, values("article_id", 9));
        // Only this insert notified: the failed batch sent nothing and did not leave later
        // notifications held back.
        assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
    }
}
