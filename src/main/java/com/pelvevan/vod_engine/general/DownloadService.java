/*
 * Bound service that downloads video files one at a time. Start and stop broadcasts, accepted only
 * with the app's download permission, add rows to or remove rows from the DownloadQueue.
 * downloadNextFile takes the oldest queued row only when nothing is running, and fetches it on an
 * AsyncTask into the videos directory, resuming a partial file with a Range header. The task
 * reports progress, success or failure to the listener set through the binder, and onPostExecute
 * clears the current id on the main thread before starting the next row.
 */
package com.pelvevan.vod_engine.general;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Pair;

import com.pelvevan.vod_engine.providers.tables.Downloads;
import com.pelvevan.vod_engine.utils.FileStorage;
import com.pelvevan.vod_engine.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownloadService extends Service {

    private static final String TAG = "DownloadService";

    /**
     * Sentinel for both "no download running" and a missing download_id extra.
     */
    private static final int kDownloadEmpty = -1;

    /**
     * Volatile because the main thread sets it on stop while the background loop reads it after
     * every buffer.
     */
    private volatile boolean cancel;

    /**
     * Set on the main thread when a download starts and cleared in onPostExecute; the background
     * task reads it, and any value other than kDownloadEmpty blocks starting another download.
     */
    private int currentDownloadId = kDownloadEmpty;

    /**
     * Last whole percentage sent to the listener, so a callback fires only when the percentage
     * changes.
     */
    private long currentProgress;

    private final IBinder binder = new DownloadBinder();

    private BroadcastReceiver broadcastReceiver;

    private DownloadQueue downloadQueue;

    private DownloadListener downloadListener;

    private AsyncTask<String, Void, Void> asyncTask;

    @Override
    public void onCreate() {
        super.onCreate();
        downloadQueue = new DownloadQueue(this);
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DownloadService.this.onReceive(intent);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadIntentAction.START_DOWNLOAD_ACTION);
        filter.addAction(DownloadIntentAction.STOP_DOWNLOAD_ACTION);
        // Only senders holding the app's signature permission reach the receiver: the app itself.
        registerReceiver(broadcastReceiver, filter, getPackageName() + ".permission.DOWNLOAD", null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the queue nulled, a task still running later skips the queue updates in
        // failedDownload and successDownload but still notifies the listener.
        if (downloadQueue != null) {
            downloadQueue.onDestroy();
            downloadQueue = null;
        }
        unregisterReceiver(broadcastReceiver);
        if (asyncTask != null) {
            // AsyncTask runs onCancelled instead of onPostExecute after cancel, so no next
            // download starts.
            asyncTask.cancel(true);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Reached by a bound client through DownloadBinder.getService; setting null stops all
     * callbacks.
     */
    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    private void onReceive(Intent intent) {
        if (intent == null) {
            Logger.w(TAG, "Intent is null");
            return;
        }
        String action = intent.getAction();
        // Action names are compared without regard to case.
        if (DownloadIntentAction.START_DOWNLOAD_ACTION.equalsIgnoreCase(action)) {
            startDownload(intent);
        } else if (DownloadIntentAction.STOP_DOWNLOAD_ACTION.equalsIgnoreCase(action)) {
            stopDownload(intent);
        }
    }

    /**
     * Needs a download_id extra and a non-empty URL, or it only logs. Each call inserts a new row,
     * even for an id already queued.
     */
    private void startDownload(Intent intent) {
        int downloadId = intent.getIntExtra(DownloadIntentAction.DOWNLOAD_ID, kDownloadEmpty);
        if (downloadId == kDownloadEmpty) {
            Logger.e(TAG, "startDownload: download_id not found");
            return;
        }
        String downloadUrl = intent.getStringExtra(DownloadIntentAction.DOWNLOAD_URL);
        if (downloadUrl == null || downloadUrl.isEmpty()) {
            Logger.e(TAG, "startDownload: download_url is null or empty");
            return;
        }
        downloadQueue.addDownload(downloadId, downloadUrl);
        downloadNextFile();
    }

    private void stopDownload(Intent intent) {
        int downloadId = intent.getIntExtra(DownloadIntentAction.DOWNLOAD_ID, kDownloadEmpty);
        if (downloadId == kDownloadEmpty) {
            Logger.e(TAG, "stopDownload: download_id not found");
            return;
        }
        // For the running download only the flag is set; the loop then stops, deletes the file and
        // reports failure from the background thread. Any other id is reported failed at once.
        if (downloadId == currentDownloadId) {
            setCancel(true);
        } else {
            failedDownload(downloadId);
        }
        // The row goes in both cases, so the later status update for a cancelled running download
        // matches no row.
        downloadQueue.removeDownload(downloadId);
    }

    private void downloadNextFile() {
        // Only one download runs at a time; a new request waits in the queue until onPostExecute
        // calls this again.
        if (currentDownloadId != kDownloadEmpty) {
            Logger.d(TAG, "Add file to queue");
            return;
        }
        Pair<Integer, String> pair = downloadQueue.getNext();
        if (pair == null) {
            Logger.d(TAG, "Not found next file for download");
            return;
        }
        currentDownloadId = pair.first;
        final String downloadUrl = pair.second;
        Logger.d(TAG, "downloadNextFile currentDownloadId: " + currentDownloadId + " downloadUrl: " + downloadUrl);
        if (currentDownloadId == kDownloadEmpty) {
            Logger.d(TAG, "empty download files");
            return;
        }
        // Cleared before each download so that a stop aimed at an earlier file does not cancel
        // this one.
        setCancel(false);
        asyncTask = new AsyncTask<String, Void, Void>() {
            @Override
            protected Void doInBackground(String... params) {
                final String downloadUrl = params[0];
                final String path = downloadFile(downloadUrl);
                if (path == null) {
                    // currentDownloadId is read from the background thread and stays fixed until
                    // onPostExecute resets it.
                    DownloadService.this.failedDownload(currentDownloadId);
                } else {
                    DownloadService.this.successDownload(currentDownloadId, path);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Runs on the main thread after the task, freeing the slot before the next row is
                // taken.
                currentDownloadId = kDownloadEmpty;
                DownloadService.this.downloadNextFile();
            }
        }.execute(downloadUrl);
    }

    /**
     * Returns the saved file path, or null on failure, on cancel or when the server answers with
     * HTML.
     */
    private String downloadFile(String downloadUrl) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(downloadUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setConnectTimeout(5000);
            connection.setRequestMethod("GET");
            long startFromByte = 0L;
            // The name is everything after the last '/', so ".../clips/a.mp4" saves as a.mp4, and
            // two URLs with the same last segment write to the same file.
            String fileName = getFileName(downloadUrl);
            File file = new File(FileStorage.getInstance().getVideosDirectory(), fileName);
            // An existing file is treated as a partial download: with 1000 bytes on disk, the
            // request asks for "bytes=1000-".
            if (file.exists()) {
                startFromByte = file.length();
                connection.setRequestProperty("Range", "bytes=" + startFromByte + "-");
                Logger.w(TAG, "start download from " + startFromByte + " bytes");
            }
            int responseCode = connection.getResponseCode();
            // 416 means the requested start lies at or past the end, so the file on disk counts as
            // complete.
            if (responseCode == 416) {
                Logger.i(TAG, "Requested Range Not Satisfiable");
                return file.toString();
            }
            // A server that ignores the range sends the whole file, which replaces the part.
            if (responseCode != HttpURLConnection.HTTP_PARTIAL) {
                startFromByte = 0L;
            }
            String type = connection.getContentType();
            // An HTML body is taken as an error page rather than the video.
            if (type != null && type.toLowerCase().startsWith("text/html")) {
                Logger.e(TAG, "Failed for downloaded file!");
                return null;
            }
            // An unknown length (-1) stays unknown when the download resumes.
            int contentLength = connection.getContentLength();
            // Example: 1000 bytes on disk and a 206 reply with length 4000 give fileSize 5000, and
            // progress counts up from 1000.
            long fileSize = contentLength < 0 ? contentLength : startFromByte + contentLength;
            long bytesReadTotal = startFromByte;
            // The output stream appends when resuming and truncates otherwise; try-with-resources
            // closes both streams on every exit.
            try (InputStream inputStream = connection.getInputStream();
                 FileOutputStream outputStream = new FileOutputStream(file, startFromByte > 0)) {
                byte[] buffer = new byte[1024];
                int byteRead;
                // The cancel flag is checked after each read of up to 1024 bytes.
                while ((byteRead = inputStream.read(buffer)) != -1 && !isCancel()) {
                    outputStream.write(buffer, 0, byteRead);
                    bytesReadTotal += byteRead;
                    updateProgress(bytesReadTotal, fileSize);
                }
                outputStream.flush();
            }
            if (isCancel()) {
                // A cancelled download loses its file, including bytes saved in earlier sessions.
                boolean anyResult = file.delete();
                Logger.w(TAG, "cancel downloaded file: " + anyResult);
                return null;
            }
            return file.toString();
        } catch (MalformedURLException e) {
            Logger.e(TAG, "MalformedURLException with message: " + e.getMessage());
        } catch (FileNotFoundException e) {
            Logger.e(TAG, "FileNotFoundException with message: " + e.getMessage());
        } catch (IOException e) {
            Logger.e(TAG, "IOException with message: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    private boolean isCancel() {
        return cancel;
    }

    private void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    private void updateProgress(long bytesReadTotal, long fileSize) {
        // A server that gives no length gives no progress.
        if (fileSize <= 0) {
            return;
        }
        // Whole percent, rounded down: 2500 of 5000 bytes gives 50.
        long progress = (bytesReadTotal * 100) / fileSize;
        if (currentProgress != progress) {
            currentProgress = progress;
            if (downloadListener != null) {
                downloadListener.updateProgress(currentDownloadId, currentProgress);
            }
        }
    }

    /**
     * Marks the row as not downloaded with a null path, then tells the listener; it runs on the
     * main thread for a stop and on the background thread after a download.
     */
    private void failedDownload(int downloadId) {
        // A download that outlives the service still reaches the listener.
        if (downloadQueue != null) {
            downloadQueue.updateDownload(downloadId, DownloadState.kDownloadFailed, null);
        }
        if (downloadListener != null) {
            downloadListener.failedDownload(downloadId);
        }
    }

    /**
     * Stores the success status and replaces the row's URL with the local file path.
     */
    private void successDownload(int downloadId, String path) {
        if (downloadQueue != null) {
            downloadQueue.updateDownload(downloadId, DownloadState.kDownloadSuccess, path);
        }
        if (downloadListener != null) {
            downloadListener.successDownload(downloadId, path);
        }
    }

    private String getFileName(String url) {
        // With no '/' in the URL, lastIndexOf returns -1 and the whole URL becomes the name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Action names and extra keys for the start and stop broadcasts; DOWNLOAD_ID is read as an int
     * extra.
     */
    public interface DownloadIntentAction {
        String START_DOWNLOAD_ACTION = "start_download_action";
        String STOP_DOWNLOAD_ACTION = "stop_download_action";
        String DOWNLOAD_ID = "download_id";
        String DOWNLOAD_URL = "download_url";
    }

    /**
     * Maps the service's states to Downloads status codes; kDownloadTotal marks a row that is
     * queued or running.
     */
    interface DownloadState {
        int kDownloadSuccess = Downloads.kStatusDownloaded;
        int kDownloadFailed = Downloads.kStatusNotDownloaded;
        int kDownloadTotal = Downloads.kStatusDownloading;
    }

    interface DownloadColumn {
        String DOWNLOAD_ID = "download_id";
        String DOWNLOAD_URL = "download_url";
        String DOWNLOAD_STATUS = "download_status";
    }

    /**
     * Callbacks from a running download arrive on the AsyncTask's background thread, not the main
     * thread.
     */
    public interface DownloadListener {
        void updateProgress(int downloadId, long percent);

        void successDownload(int downloadId, String path);

        void failedDownload(int downloadId);
    }
}
