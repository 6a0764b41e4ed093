/*
 * Manages the folders where the app keeps downloaded videos and images. init picks the external
 * cache directory when external storage is mounted, else the internal files directory, and creates
 * videos and images folders inside it. On first run, while a preference flag is unset, it copies
 * bundled images from assets and stores a timestamp taken from an asset name. init must run after
 * SharedPreferencesSingleton.init; until init runs, the directory getters return null.
 */
package com.pelvevan.vod_engine.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileStorage {

    private static final String TAG = "FileStorage";
    private static FileStorage instance;
    private AssetManager assetManager;
    private File downloadDirectory;
    private File videosDirectory;
    private File imagesDirectory;

    private FileStorage() {
    }

    public static FileStorage getInstance() {
        if (instance == null)
            instance = new FileStorage();
        return instance;
    }

    public static void init(Context context) {
        FileStorage.getInstance();
        instance.assetManager = context.getAssets();
        // External storage counts only when its state is exactly MEDIA_MOUNTED.
        instance.downloadDirectory = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                context.getExternalCacheDir() : context.getFilesDir();

        instance.videosDirectory = new File(instance.downloadDirectory, "videos");
        instance.imagesDirectory = new File(instance.downloadDirectory, "images");

        // mkdirs returns false when the folder already exists, so false here is normal after the
        // first run; the result is only logged.
        boolean mkdirsVideosDir = instance.videosDirectory.mkdirs();
        boolean mkdirsImagesDir = instance.imagesDirectory.mkdirs();

        Logger.i(TAG, "downloadDirectory: " + instance.downloadDirectory);
        Logger.i(TAG, "videos mkdirs: "+ mkdirsVideosDir +" images mkdirs: "+ mkdirsImagesDir);

        SharedPreferences preferences = SharedPreferencesSingleton.getInstance();
        boolean assetsCopied = preferences.getBoolean(Constants.PREFERENCES_KEYS.ASSETS_DATABASE_COPY, false);
        // The flag is set at the end of the image copy, so if listing assets fails it stays false
        // and the copy is retried on the next init.
        if (!assetsCopied) {
            instance.moveAssetsToCache();
            instance.saveLastItemVersionFromCache();
        }
    }

    public File getVideosDirectory() {
        return videosDirectory;
    }

    public File getImagesDirectory() {
        return imagesDirectory;
    }

    public File getDownloadDirectory() {
        return downloadDirectory;
    }

    public String getImagePath(String imageUrl) {
        if (imageUrl == null) return null;
        // Image files are named by the URL's hashCode; for example "abc" gives 96354, so the file
        // is images/96354, and a negative hash gives a name starting with a minus sign.
        String name = String.valueOf(imageUrl.hashCode());
        return getImagePathFromSD(name);
    }

    public String getImagePathFromSD(String name) {
        String imagePath = null;
        if (name != null) {
            File file = new File(getImagesDirectory(), name);
            // Returns null when no regular file of that name exists, including when a directory
            // has the name.
            if (file.exists() && file.isFile()) {
                imagePath = file.getPath();
            }
        }
        return imagePath;
    }

    public void removeImage(String imageName) {
        if (imageName != null) {
            File file = new File(getImagesDirectory(), imageName);
            if (file.exists() && file.isFile()) {
                boolean delete = file.delete();
                Logger.e(TAG, "delete file for path: " + file.getPath() + " success: "+ delete);
            }
        } else {
            Logger.e(TAG, "Remove image cancel. ImageName is NULL");
        }
    }

    /**
     * @param movieName - file name inside the videos directory
     * @return true - if File exists
     */
    public boolean getMovie(String movieName) {
        String filePath = String.format("%s/%s", getVideosDirectory(), movieName);
        File movieFile = new File(filePath);
        return movieFile.exists() && movieFile.isFile();
    }

    public void removeMovie(String movieName) {
        if (movieName != null) {
            String filePath = String.format("%s/%s", getVideosDirectory(), movieName);
            File movieFile = new File(filePath);
            if (movieFile.exists() && movieFile.isFile()) {
                boolean delete = movieFile.delete();
                Logger.e(TAG, "delete file for path: " + movieFile.getPath() + " success: "+ delete);
            }
        } else {
            Logger.e(TAG, "Don't removeMovie. Path is NULL");
        }
    }

    private void saveLastItemVersionFromCache() {
        try {
            // The name of the first entry in the lastItemVersionCache asset folder is the value;
            // an entry named 1500 stores 1500, while a non-numeric name throws
            // NumberFormatException out of init.
            String[] lastItemVersionCache = assetManager.list("lastItemVersionCache");
            if (lastItemVersionCache.length > 0) {
                String lastItemVersionText = lastItemVersionCache[0];
                //move to SharedPreferences
                long lastItemVersion = Long.valueOf(lastItemVersionText);
                SharedPreferences.Editor editor = SharedPreferencesSingleton.getInstance().edit();
                editor.putLong(Constants.PREFERENCES_KEYS.LAST_TIMESTAMP, lastItemVersion);
                editor.apply();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    private void moveAssetsToCache() {
        try {
            String[] imagesCache = assetManager.list("images");
            copyImagesFromAssetsManager(imagesCache);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each image is copied on its own, so a failure logs and moves to the next; the flag is still
     * committed at the end.
     */
    private void copyImagesFromAssetsManager(String[] imageNames) {
        for (String imageName : imageNames) {
            BufferedInputStream inputStream = null;
            BufferedOutputStream outputStream = null;
            try {
                File file = new File(imagesDirectory, imageName);
                inputStream = new BufferedInputStream(assetManager.open("images/" + imageName));
                outputStream = new BufferedOutputStream(new FileOutputStream(file));

                int read;
                byte[] bytes = new byte[1024 * 64];

                while ((read = inputStream.read(bytes)) != -1) {
                    outputStream.write(bytes, 0, read);
                }
                outputStream.flush();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Errors while closing are ignored.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (outputStream != null) {
                        outputStream.close();
                    }
                } catch (IOException e) {
                }
            }

        }

        SharedPreferences.Editor sharedPreferencesEditor = SharedPreferencesSingleton.getInstance().edit();
        sharedPreferencesEditor.putBoolean(Constants.PREFERENCES_KEYS.ASSETS_DATABASE_COPY, true);
        // commit writes synchronously and returns whether the write succeeded, which is only
        // logged.
        boolean commit = sharedPreferencesEditor.commit();

        Logger.e(TAG, "Save to SharedPreferences for key: " + Constants.PREFERENCES_KEYS.ASSETS_DATABASE_COPY + " with commit: " + commit);
    }
}
