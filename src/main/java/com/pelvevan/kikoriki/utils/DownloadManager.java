package com.pelvevan.kikoriki.utils;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvevan.kikoriki.providers.items.AppItem;
import com.pelvevan.kikoriki.providers.items.ImageItem;
import com.pelvevan.kikoriki.providers.tables.Movie;
import com.pelvevan.vod_engine.general.DownloadService;
import com.pelvevan.vod_engine.utils.Constants;
import com.pelvevan.vod_engine.utils.FileStorage;
import com.pelvevan.vod_engine.utils.Settings;
import com.pelvevan.vod_engine.utils.Utils;

/**
 * Runs DownloadService for the app, marks movies downloaded or not as its downloads end, sends the
 * progress to the screens, and shows images through the image loader.
 */
public class DownloadManager implements DownloadService.DownloadListener {

    private static DownloadManager instance;
    private Context context;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ((DownloadService.DownloadBinder) service).getService().setDownloadListener(DownloadManager.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        if (instance == null)
            instance = new DownloadManager();
        return instance;
    }

    /**
     * Starts and binds DownloadService once for the application, so its start and stop broadcasts
     * are received.
     */
    public void setContext(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != this.context) {
            this.context = applicationContext;
            Intent intent = new Intent(applicationContext, DownloadService.class);
            applicationContext.startService(intent);
            applicationContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void updateProgress(int downloadId, long percent) {
        Intent intent = new Intent("updateProgressAction");
        intent.putExtra("downloadId", downloadId);
        intent.putExtra("progress", percent);
        context.sendBroadcast(intent);
    }

    @Override
    public void successDownload(int downloadId, String path) {
        setMovieStatus(downloadId, Movie.MovieStatus.MOVIE_STATUS_DOWNLOADED, path);
    }

    @Override
    public void failedDownload(int downloadId) {
        setMovieStatus(downloadId, Movie.MovieStatus.MOVIE_STATUS_NOT_DOWNLOADED, null);
    }

    private void setMovieStatus(int articleId, Movie.MovieStatus status, String path) {
        ContentValues values = new ContentValues();
        values.put("status", status.ordinal());
        values.put("path", path);
        context.getContentResolver().update(Movie.CONTENT_URI, values, "article_id = ?",
                new String[]{String.valueOf(articleId)});
        // Screens read the movie from the cache, also those that observe no change now.
        CacheUtils.getInstance().invalidateForId(articleId);
    }

    /**
     * The stored file when there is one, else the server's image for the image id.
     */
    public void downloadImage(ImageView imageView, ImageItem imageItem) {
        String file = FileStorage.getInstance().getImagePathFromSD(imageItem.getPath());
        if (file != null) {
            ImageLoader.getInstance().displayImage("file://" + file, imageView);
        } else {
            Settings settings = Utils.getInstance().getSettings();
            ImageLoader.getInstance().displayImage(String.format(Constants.URL.DOWNLOAD_IMAGE_REQUEST,
                    settings.isTest(), settings.getServiceId(), imageItem.getImageId(),
                    Utils.getInstance().getWidth(), Utils.getInstance().getHeight(), "screen"), imageView);
        }
    }

    /**
     * The stored copy of the app's image when there is one, else its image_url.
     */
    public void downloadAppImage(ImageView imageView, AppItem appItem) {
        String file = FileStorage.getInstance().getImagePath(appItem.getImage());
        ImageLoader.getInstance().displayImage(file != null ? "file://" + file : appItem.getImage(), imageView);
    }
}
