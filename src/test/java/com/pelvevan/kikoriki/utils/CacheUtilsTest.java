/*
 * Checks that CacheUtils builds article items from content-provider rows. setUp gets the test
 * application's resolver and calls CacheUtils.init before each test. Each test inserts rows, calls
 * start() so the cache is built from them, and then reads items back. Rows changed later reach an
 * item only after invalidateForId or invalidateForIds makes the cache read them again.
 */
package com.pelvevan.kikoriki.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.providers.tables.Article;
import com.pelvevan.kikoriki.providers.tables.ContentAttribute;
import com.pelvevan.kikoriki.providers.tables.Image;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.providers.tables.Product;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheUtilsTest {

    private ContentResolver resolver;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        resolver = context.getContentResolver();
        CacheUtils.init(context);
    }

    /**
     * Reads pairs as alternating column name and value. A String value is stored as text, and any
     * other value is cast to Number and stored as a long. An odd count fails on pairs[i + 1], and
     * a null or non-numeric value fails on the cast or unboxing.
     */
    private void insert(android.net.Uri uri, Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof String) values.put((String) pairs[i], (String) pairs[i + 1]);
            else values.put((String) pairs[i], ((Number) pairs[i + 1]).longValue());
        }
        resolver.insert(uri, values);
    }

    /**
     * A subscription is an article of type "subscription" plus a product whose parent_id is the
     * article id. That product carries the status and the expiry time in milliseconds that
     * getActiveSubscription weighs.
     */
    private void subscription(int id, String type, int status, long timeEnd) {
        insert(Article.CONTENT_URI, "article_id", id, "type", "subscription", "subscription_type", type);
        insert(Product.CONTENT_URI, "product_id", id, "parent_id", id, "status", status, "time_end_mc", timeEnd);
    }

    @Test
    public void articleIsJoinedWithItsRows() {
        insert(Article.CONTENT_URI, "article_id", 1001, "title", "Episode", "isFree", 1);
        insert(Product.CONTENT_URI, "product_id", 1001, "parent_id", 1001, "inapp", "serie1001",
                "status", Product.ProductStatus.PRODUCT_STATUS_BUYED.ordinal());
        // By the assertions below, movie status 2 makes isDownloaded() true.
        insert(Movie.CONTENT_URI, "movie_id", 1001, "article_id", 1001, "status", 2, "path", "/v/1001.mp4");
        // Attribute type 0 is read as the movie and type 1 as the trailer, so getMovie() reports
        // version 3 and getTrailer() reports version 1.
        insert(ContentAttribute.CONTENT_URI, "movie_id", 1001, "type", 0, "version", 3);
        insert(ContentAttribute.CONTENT_URI, "movie_id", 1001, "type", 1, "version", 1);
        insert(Image.CONTENT_URI, "article_id", 1001, "image_id", 5001, "version", 1);
        insert(Image.CONTENT_URI, "article_id", 1001, "image_id", 5002, "version", 1);
        // start() runs only after every row is in, so the built cache sees all of them.
        CacheUtils.getInstance().start();

        ArticleItem article = CacheUtils.getInstance().getArticleById(1001);
        assertEquals("Episode", article.getTitle());
        assertTrue(article.isFree());
        assertTrue(article.getProductItem().isBuyed());
        assertEquals("serie1001", article.getProductItem().getInapp());
        assertTrue(article.getMovieItem().isDownloaded());
        assertEquals(3, article.getMovieItem().getMovie().getVersion());
        assertEquals(1, article.getMovieItem().getTrailer().getVersion());
        assertEquals(2, article.getImageItems().size());
    }

    @Test
    public void activeSubscriptionSkipsAnExpiredOne() {
        long now = System.currentTimeMillis();
        // Article 200 has status 1 but expired a second ago.
        subscription(200, "monthly", 1, now - 1000);
        // Article 201 has status 1 and is still valid.
        subscription(201, "yearly", 1, now + 100000);
        // Article 202 is still valid but has status 0.
        subscription(202, "half_yearly", 0, now + 100000);
        CacheUtils.getInstance().start();

        // Of 200 and 202, neither is both active and unexpired, so no subscription is returned.
        CacheUtils.getInstance().setSubscriptions(Arrays.asList(200, 202));
        assertNull(CacheUtils.getInstance().getActiveSubscription());
        // Adding 201 gives exactly one match, whatever its position in the list.
        CacheUtils.getInstance().setSubscriptions(Arrays.asList(200, 202, 201));
        assertEquals(201, CacheUtils.getInstance().getActiveSubscription().getArticleId());
    }

    @Test
    public void anArticleReloadsTheAttributesOfItsOwnMovie() {
        insert(Article.CONTENT_URI, "article_id", 1001, "title", "Episode");
        // The movie id 7001 differs from the article id 1001, so the attributes must be found
        // through the movie's own id.
        insert(Movie.CONTENT_URI, "movie_id", 7001, "article_id", 1001, "status", 0);
        insert(ContentAttribute.CONTENT_URI, "movie_id", 7001, "type", 0, "version", 1);
        CacheUtils.getInstance().start();

        ContentValues values = new ContentValues();
        values.put("version", 2);
        // This write goes straight to the provider, so the cached item keeps version 1 until it is
        // invalidated.
        resolver.update(ContentAttribute.CONTENT_URI, values, "movie_id = 7001", null);
        CacheUtils.getInstance().invalidateForId(1001);
        assertEquals(2, CacheUtils.getInstance().getArticleById(1001).getMovieItem().getMovie().getVersion());

        values.put("version", 3);
        resolver.update(ContentAttribute.CONTENT_URI, values, "movie_id = 7001", null);
        // The list form must reload in the same way as the single-id form.
        CacheUtils.getInstance().invalidateForIds(Arrays.asList(1001));
        assertEquals(3, CacheUtils.getInstance().getArticleById(1001).getMovieItem().getMovie().getVersion());
    }
}
