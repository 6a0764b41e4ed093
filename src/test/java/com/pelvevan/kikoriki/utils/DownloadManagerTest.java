/*
 * Drives DownloadManager end to end against the local VodServer. setUp starts the server, runs a
 * content sync, binds DownloadService, gives DownloadManager the application context and records
 * every progress broadcast. Each test marks a Movie row, sends start or stop broadcasts and waits
 * with TestApp.await for the row's status to change. It then checks the stored path, the file in
 * the videos directory and the last progress value recorded.
 */
package com.pelvevan.kikoriki.utils;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PermissionInfo;
import android.database.Cursor;

import com.google.gson.JsonElement;
import com.pelvevan.kikoriki.TestApp;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.vod_engine.general.DownloadService;
import com.pelvevan.vod_engine.jsonrpc.BaseJsonRpcMethod;
import com.pelvevan.vod_engine.jsonrpc.JsonRpcAdapter;
import com.pelvevan.vod_engine.utils.FileStorage;
import com.pelvevan.vod_engine.utils.SharedPreferencesSingleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import vodserver.VodServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by the receiver registered in setUp, in arrival order, and read by the tests through
     * its last element.
     */
    private final List<Long> progress = new ArrayList<>();
    private VodServer server;
    private ServiceController<DownloadService> service;

    @Before
    public void setUp() throws Exception {
        server = TestApp.init();
        TestApp.sync();
        service = TestApp.bindDownloadService();
        DownloadManager.getInstance().setContext(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Broadcasts without a positive downloadId are ignored; a missing extra defaults
                // to -1.
                if (intent.getIntExtra("downloadId", -1) > 0) progress.add(intent.getLongExtra("progress", -1));
            }
        }, new IntentFilter("updateProgressAction"));
        // Runs work queued on the main looper so that everything set up here has taken effect
        // before the test body starts.
        ShadowLooper.idleMainLooper();
    }

    /** The movie URL that itemsDownload gives for a download, as the cells ask for it. */
    private String url(int id) {
        // A one-element array, because the anonymous listener cannot assign a local variable.
        final String[] url = new String[1];
        new JsonRpcAdapter(new TestApp.Listener() {
            @Override
            public void success(BaseJsonRpcMethod method, JsonElement jsonElement) {
                url[0] = jsonElement.getAsJsonObject().get("url").getAsString();
            }
        }).withValue("itemId", id).withValue("contentName", "movie").withValue("contentVersion", 1)
                .withValue("protocol", "http").withValue("key", null).getUrlForStreaming().post();
        // Read right after post(), so this relies on success being delivered before post()
        // returns; it is null if no success came.
        return url[0];
    }

    private void send(String action, int id, String url) {
        // The id and the URL travel as the download_id and download_url extras.
        Intent intent = new Intent(action).putExtra("download_id", id).putExtra("download_url", url);
        app.sendBroadcast(intent);
    }

    private String[] movie(int id) {
        Cursor cursor = app.getContentResolver().query(Movie.CONTENT_URI, null, "movie_id = " + id, null, null);
        // Assumes the row exists; with no match, getString fails on the empty cursor.
        cursor.moveToFirst();
        String[] row = {cursor.getString(cursor.getColumnIndex("status")), cursor.getString(cursor.getColumnIndex("path"))};
        cursor.close();
        return row;
    }

    private void setDownloading(int id) {
        ContentValues values = new ContentValues();
        values.put("status", Movie.MovieStatus.MOVIE_STATUS_DOWNLOADING.ordinal());
        app.getContentResolver().update(Movie.CONTENT_URI, values, "movie_id = " + id, null);
    }

    @Test
    public void downloadEndsDownloadedAndSurvivesASync() {
        // The row is put in the downloading status before the start broadcast is sent.
        setDownloading(1001);
        send("start_download_action", 1001, url(1001));
        // Status "2" is the downloaded state that the loop waits for.
        TestApp.await(() -> "2".equals(movie(1001)[0]));
        // Delivers any progress broadcasts still queued, so the final 100 is in the list before it
        // is checked.
        ShadowLooper.idleMainLooper();

        // The expected name is the movie id plus "_v1", matching contentVersion 1 requested in
        // url().
        File file = new File(FileStorage.getInstance().getVideosDirectory(), "1001_v1.mp4");
        assertEquals(file.toString(), movie(1001)[1]);
        // 163852 is the full size of the media the server sends.
        assertEquals(163852, file.length());
        assertEquals(Long.valueOf(100), progress.get(progress.size() - 1));

        // a full sync checks the stored path and keeps the episode downloaded
        SharedPreferencesSingleton.getInstance().edit().putLong("lastTimeStamp", 0).commit();
        // With lastTimeStamp reset to 0, this sync takes the full path rather than an incremental
        // one.
        TestApp.sync();
        assertEquals("2", movie(1001)[0]);
    }

    @Test
    public void stopDuringADownloadLeavesNoFile() {
        // A 40 ms delay per media chunk keeps the transfer running long enough for the stop
        // broadcast to arrive mid-download.
        server.setMediaChunkDelay(40);
        setDownloading(1101);
        send("start_download_action", 1101, url(1101));
        // Waiting for the first progress report makes sure the stop lands after the transfer has
        // begun.
        TestApp.await(() -> !progress.isEmpty());
        send("stop_download_action", 1101, null);
        // Status "0" is what the row returns to after a stop.
        TestApp.await(() -> "0".equals(movie(1101)[0]));

        assertEquals(null, movie(1101)[1]);
        assertFalse(new File(FileStorage.getInstance().getVideosDirectory(), "1101_v1.mp4").exists());
        // The last progress value stays below 100, which shows the transfer was cut short.
        assertTrue(progress.get(progress.size() - 1) < 100);
    }

    @Test
    public void onlyTheAppItselfCanStartOrStopADownload() throws Exception {
        // Finds the receiver registered for the start action; the next line requires that the same
        // receiver also handles stop.
        ShadowApplication.Wrapper receiver = shadowOf(app).getRegisteredReceivers().stream()
                .filter(wrapper -> wrapper.intentFilter.hasAction("start_download_action")).findFirst().get();
        assertTrue(receiver.intentFilter.hasAction("stop_download_action"));
        PermissionInfo permission = app.getPackageManager().getPermissionInfo(receiver.broadcastPermission, 0);
        // A signature-level permission means only apps signed with the same certificate can send
        // these broadcasts.
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, permission.protectionLevel);
    }

    @Test
    public void aServerThatIgnoresTheRangeReplacesThePartialFile() throws Exception {
        // Three stale bytes sit in the very file the final assertion reads, standing for a partial
        // download.
        File file = new File(FileStorage.getInstance().getVideosDirectory(), "app.png");
        try (FileOutputStream part = new FileOutputStream(file)) {
            part.write(new byte[]{1, 2, 3});
        }
        byte[] served;
        // The expected bytes come from the same resource the server sends.
        try (InputStream in = VodServer.class.getResourceAsStream("/vodserver/images/app.png")) {
            served = in.readAllBytes();
        }
        send("start_download_action", 1001, System.getProperty("vod.server") + "/images/app.png");
        TestApp.await(() -> "2".equals(movie(1001)[0]));

        // The whole file must equal the served bytes, so the three old bytes were replaced, not
        // kept as a prefix.
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void aDownloadThatOutlivesTheServiceStillEndsDownloaded() {
        // The chunk delay keeps the transfer alive past the service's destruction.
        server.setMediaChunkDelay(20);
        setDownloading(1001);
        send("start_download_action", 1001, url(1001));
        TestApp.await(() -> !progress.isEmpty());
        // Destroying the service mid-transfer must not stop the download from finishing and
        // updating the row.
        service.destroy();
        TestApp.await(() -> "2".equals(movie(1001)[0]));

        assertEquals(163852, new File(movie(1001)[1]).length());
    }
}
