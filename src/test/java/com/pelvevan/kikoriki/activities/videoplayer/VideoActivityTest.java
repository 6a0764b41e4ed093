/*
 * Robolectric tests start VideoActivity with the intent that start builds, and check the path the
 * VideoView is given and the result the activity finishes with. setUp initialises TestApp and runs
 * a sync before each test. Some tests then change Movie or Product rows, or the CacheUtils movie
 * map, and invalidate the cache so the activity sees the change. Paths are read from the
 * ShadowVideoView, and asynchronous steps are waited for with TestApp.await.
 */
package com.pelvevan.kikoriki.activities.videoplayer;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.TestApp;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.providers.tables.Product;
import com.pelvevan.kikoriki.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.init();
        TestApp.sync();
    }

    /** The player started as a cell starts it, for an episode of season 1. */
    private VideoActivity start(int serieId, int mainOrder) {
        // The extras travel inside a Bundle under the key "bundle". Package 100 and alphabet size
        // 3 are fixed, so only the episode id and its order vary.
        Bundle bundle = new Bundle();
        bundle.putInt("serie_id", serieId);
        bundle.putInt("package_id", 100);
        bundle.putInt("main_order", mainOrder);
        bundle.putInt("alphabet_size", 3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class).putExtra("bundle", bundle);
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    private static ShadowVideoView video(Activity activity) {
        // The shadow records the path handed to the VideoView, so no real playback is needed for
        // the checks.
        return shadowOf((VideoView) activity.findViewById(R.id.videoViewId));
    }

    private static String path(Activity activity) {
        return video(activity).getVideoPath();
    }

    private void update(android.net.Uri uri, String where, Object... pairs) {
        ContentValues values = new ContentValues();
        // Takes alternating column names and values and stores each value as a string, so the
        // status 2 becomes "2".
        for (int i = 0; i < pairs.length; i += 2) values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        RuntimeEnvironment.getApplication().getContentResolver().update(uri, values, where, null);
    }

    @Test
    public void freeEpisodeStreamsThenTheNextGoesThroughTheAdAndBackReturnsTheRest() {
        VideoActivity activity = start(1001, 1001);
        // The stream URL arrives asynchronously, so the path is awaited before checking that it
        // ends with 1001's file.
        TestApp.await(() -> path(activity) != null);
        assertTrue(path(activity).endsWith("/media/1001_v1.mp4"));

        // completion: the next episode is not owned, so it streams with the shared key after the ad
        video(activity).getOnCompletionListener().onCompletion(null);
        TestApp.await(() -> path(activity) != null && path(activity).endsWith("/media/1002_v2.mp4"));

        activity.onBackPressed();
        TestApp.await(activity::isFinishing);
        Intent result = shadowOf(activity).getResultIntent();
        // finish_with_error defaults to true in this check, so a missing extra also fails.
        // last_series must list episodes 1002, 1004 and 1011.
        assertFalse(result.getBooleanExtra("finish_with_error", true));
        assertEquals(Arrays.asList(1002, 1004, 1011), result.getIntegerArrayListExtra("last_series"));
    }

    @Test
    public void downloadedEpisodePlaysItsFile() {
        // Status 2 with a local path must make the player use that file. No await is needed
        // because the path is already set when setup returns.
        update(Movie.CONTENT_URI, "movie_id = 1001", "status", 2, "path", "/videos/1001_v1.mp4");
        CacheUtils.getInstance().invalidateForId(1001);
        VideoActivity activity = start(1001, 1001);
        assertEquals("/videos/1001_v1.mp4", path(activity));
    }

    @Test
    public void refusedStreamClosesWithError() {
        // Product 1002 gets status 1 and a verify key for which the test expects the stream
        // request to be refused; the activity must then finish with finish_with_error true.
        update(Product.CONTENT_URI, "product_id = 1002", "status", 1, "verifyKey", "NOT-ISSUED");
        CacheUtils.getInstance().invalidateForId(1002);
        VideoActivity activity = start(1002, 1002);
        TestApp.await(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("finish_with_error", false));
    }

    @Test
    public void anEpisodeWithoutAMovieClosesWithError() throws Exception {
        // as for an episode whose video the server has not sent yet: the cache holds no movie for it
        Field movies = CacheUtils.class.getDeclaredField("movies");
        // Reflection reaches the private movies map of the CacheUtils singleton and removes
        // episode 1001. Without a movie, the player must finish with an error.
        movies.setAccessible(true);
        ((Map<?, ?>) movies.get(CacheUtils.getInstance())).remove(1001);
        VideoActivity activity = start(1001, 1001);
        TestApp.await(activity::isFinishing);
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("finish_with_error", false));
    }
}
