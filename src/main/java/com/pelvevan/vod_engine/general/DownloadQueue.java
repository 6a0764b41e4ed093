/*
 * Keeps the download queue as rows in the Downloads content provider, reached through the owning
 * service's content resolver. addDownload inserts a row with the downloading status, getNext reads
 * the oldest such row by _id, updateDownload records the outcome status and file path, and
 * removeDownload deletes rows by download id. After onDestroy drops the service reference, any
 * further call throws NullPointerException.
 */
package com.pelvevan.vod_engine.general;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Pair;

import com.pelvevan.vod_engine.providers.tables.Downloads;

class DownloadQueue {

    private static final String TAG = "DownloadQueue";

    private DownloadService downloadService;

    public DownloadQueue(DownloadService downloadService) {
        this.downloadService = downloadService;
    }

    public void addDownload(int downloadId, String downloadUrl) {
        ContentValues values = new ContentValues();
        values.put(DownloadService.DownloadColumn.DOWNLOAD_ID, downloadId);
        values.put(DownloadService.DownloadColumn.DOWNLOAD_URL, downloadUrl);
        values.put(DownloadService.DownloadColumn.DOWNLOAD_STATUS, DownloadService.DownloadState.kDownloadTotal);
        downloadService.getContentResolver().insert(Downloads.CONTENT_URI, values);
    }

    /**
     * The path overwrites the URL column; a failure passes null, which clears the stored URL.
     */
    public void updateDownload(int downloadId, int downloadStatus, String path) {
        ContentValues values = new ContentValues();
        values.put(DownloadService.DownloadColumn.DOWNLOAD_URL, path);
        values.put(DownloadService.DownloadColumn.DOWNLOAD_STATUS, downloadStatus);
        // Matches every row with this download id, since the int is written straight into the
        // where clause.
        String where = DownloadService.DownloadColumn.DOWNLOAD_ID + " = " + downloadId;
        downloadService.getContentResolver().update(Downloads.CONTENT_URI, values, where, null);
    }

    public void removeDownload(int downloadId) {
        String where = DownloadService.DownloadColumn.DOWNLOAD_ID + " = " + downloadId;
        downloadService.getContentResolver().delete(Downloads.CONTENT_URI, where, null);
    }

    /**
     * Returns the first queued row in insertion order, or null when there is none. A download id
     * of 0 is read as no entry, so a row with id 0 is never returned.
     */
    public Pair<Integer, String> getNext() {
        int downloadId = 0;
        String downloadUrl = null;
        String where = DownloadService.DownloadColumn.DOWNLOAD_ID + " IS NOT NULL AND " + DownloadService.DownloadColumn.DOWNLOAD_STATUS + " = " + DownloadService.DownloadState.kDownloadTotal;
        Cursor downloads = downloadService.getContentResolver().query(Downloads.CONTENT_URI, null, where, null, "_id ASC");
        if (downloads.moveToFirst()) {
            downloadId = downloads.getInt(downloads.getColumnIndex(DownloadService.DownloadColumn.DOWNLOAD_ID));
            downloadUrl = downloads.getString(downloads.getColumnIndex(DownloadService.DownloadColumn.DOWNLOAD_URL));
        }
        downloads.close();
        if (downloadId == 0 || downloadUrl == null) {
            return null;
        }
        return new Pair<Integer, String>(downloadId, downloadUrl);
    }

    public void onDestroy() {
        downloadService = null;
    }
}
