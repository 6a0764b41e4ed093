/*
 * Drives PlaylistActivity for region 1 on synced content by choosing grid items and pressing
 * watch. Robolectric starts no activity on its own, so the test builds the player from the
 * recorded intent and feeds its result back by hand. The first test plays two episodes, fails the
 * second, and checks the toast and that only the unplayed episode stays selected. The second test
 * turns the network off, then checks the offline dialog and that back clears the choice in the
 * cache.
 */
package com.pelvevan.kikoriki.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.pelvevan.kikoriki.R;
import com.pelvevan.kikoriki.TestApp;
import com.pelvevan.kikoriki.activities.videoplayer.VideoActivity;
import com.pelvevan.kikoriki.providers.items.ArticleItem;
import com.pelvevan.kikoriki.utils.CacheUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistActivityTest {

    @Before
    public void setUp() throws Exception {
        TestApp.init();
        TestApp.sync();
    }

    /** Started as SectionFragment starts it. */
    private PlaylistActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaylistActivity.class)
                .putExtra("alphabet_size_key", 3).putExtra("region_article_id", 1);
        return Robolectric.buildActivity(PlaylistActivity.class, intent).setup().get();
    }

    private static void choose(PlaylistActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.playGridViewId);
        // Clicks the item view from getView at that position, as a tap on it would.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
    }

    private static ShadowVideoView video(Activity activity) {
        // Robolectric's shadow of VideoView records the path that was set and the listeners, so
        // the test can read what the player loaded and fire completion or error itself.
        return shadowOf((VideoView) activity.findViewById(R.id.videoViewId));
    }

    @Test
    public void watchesTheChosenEpisodesInARowAndReselectsTheRestAfterAnError() {
        PlaylistActivity playlist = start();
        GridView grid = playlist.findViewById(R.id.playGridViewId);
        assertEquals(4, grid.getAdapter().getCount());
        choose(playlist, 0);
        choose(playlist, 1);
        playlist.findViewById(R.id.watchButtonId).performClick();

        // The watch click starts the player for a result. The chosen ids travel in the "bundle"
        // extra's "series" list, and grid positions 0 and 1 hold 1001 and 1002.
        Intent started = shadowOf(playlist).getNextStartedActivityForResult().intent;
        assertEquals(Arrays.asList(1001, 1002), started.getBundleExtra("bundle").getIntegerArrayList("series"));
        VideoActivity player = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        // The path is set after setup returns, so await drives the looper until one appears.
        TestApp.await(() -> video(player).getVideoPath() != null);
        assertTrue(video(player).getVideoPath().endsWith("/media/1001_v1.mp4"));
        // Firing completion moves the player on to the next chosen episode, whose file has a
        // different version suffix.
        video(player).getOnCompletionListener().onCompletion(null);
        TestApp.await(() -> video(player).getVideoPath() != null && video(player).getVideoPath().endsWith("/media/1002_v2.mp4"));

        // An error during the second episode. The player's result intent is then handed to the
        // playlist as RESULT_OK.
        video(player).getOnErrorListener().onError(null, 1, 0);
        shadowOf(playlist).receiveResult(started, Activity.RESULT_OK, shadowOf(player).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertEquals(playlist.getString(R.string.playlist_with_error), ShadowToast.getTextOfLatestToast());
        // 1001 played to the end and is deselected, while 1002 failed and stays selected for
        // another try.
        assertFalse(((ArticleItem) grid.getAdapter().getItem(0)).isSelected());
        assertTrue(((ArticleItem) grid.getAdapter().getItem(1)).isSelected());
    }

    @Test
    public void offlineWithNothingDownloadedSaysSoAndBackClearsTheChoice() {
        // With no active network, checkInternetConnection returns false.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        PlaylistActivity playlist = start();
        choose(playlist, 0);
        playlist.findViewById(R.id.watchButtonId).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(playlist.getString(R.string.playlist_offline),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Only the dialog appears and no player is started.
        assertEquals(null, shadowOf(playlist).getNextStartedActivity());

        playlist.findViewById(R.id.backButtonId).performClick();
        // Checked through CacheUtils, so back must have cleared the selection on the cached
        // article itself, not only in the grid.
        assertEquals(Activity.RESULT_OK, shadowOf(playlist).getResultCode());
        assertFalse(CacheUtils.getInstance().getArticleById(1001).isSelected());
    }
}
