/*
 * Tests DeleteActivity on content synced in setUp. The downloaded helper marks a movie downloaded:
 * it creates an empty file, writes the status and path to the Movie table, and invalidates the
 * movie's cache entry. One test deletes the first of two downloads and checks the files, the
 * stored statuses and the grid. The other checks that the empty text shows when nothing is
 * downloaded.
 */
package com.pelvevan.kikoriki.activities;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.GridView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.TestApp;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.kikoriki.utils.CacheUtils;
import com.pelvevan.vod_engine.utils.FileStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeleteActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.init();
        TestApp.sync();
    }

    private DeleteActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeleteActivity.class).putExtra("region_article_id", 1);
        return Robolectric.buildActivity(DeleteActivity.class, intent).setup().get();
    }

    private File downloaded(int id) throws Exception {
        // An empty file in the videos directory, named "<id>_v1.mp4", is enough, since the checks
        // below look only at whether it exists.
        File file = new File(FileStorage.getInstance().getVideosDirectory(), id + "_v1.mp4");
        new FileOutputStream(file).close();
        ContentValues values = new ContentValues();
        values.put("status", Movie.MovieStatus.MOVIE_STATUS_DOWNLOADED.ordinal());
        values.put("path", file.toString());
        // Matches on movie_id, while DownloadManager.setMovieStatus matches on article_id. The
        // cache is invalidated afterwards so the activity reads the new status.
        RuntimeEnvironment.getApplication().getContentResolver().update(Movie.CONTENT_URI, values, "movie_id = " + id, null);
        CacheUtils.getInstance().invalidateForId(id);
        return file;
    }

    private String status(int id) {
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(Movie.CONTENT_URI, null, "movie_id = " + id, null, null);
        cursor.moveToFirst();
        // Read as a string, so the stored ordinals are compared as "0" and "2" below.
        String status = cursor.getString(cursor.getColumnIndex("status"));
        cursor.close();
        return status;
    }

    @Test
    public void deletesTheSelectedDownloads() throws Exception {
        File first = downloaded(1001);
        File second = downloaded(1002);
        DeleteActivity activity = start();

        GridView grid = activity.findViewById(R.id.deleteGridViewId);
        assertEquals(2, grid.getAdapter().getCount());
        // Passes the item view from getView with position 0, so the first download is selected as
        // a tap would select it.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        activity.findViewById(R.id.deleteButtonId).performClick();

        assertFalse(first.exists());
        assertTrue(second.exists());
        // The deleted movie's status is now 0, while 1002 keeps 2, the downloaded ordinal that
        // downloaded() stored.
        assertEquals("0", status(1001));
        assertEquals("2", status(1002));
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void withNoDownloadsShowsTheEmptyText() {
        DeleteActivity activity = start();
        // downloaded() was never called, so no movie has a downloaded status.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyTextViewId).getVisibility());
    }
}
