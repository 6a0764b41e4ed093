/*
 * A value for one image row, with no setters, so it does not change after it is built. The short
 * constructor leaves url null and version and order at 0, so getImageVersion returns 0 for such
 * items. toString prints all six fields, including those left unset.
 */
package com.pelvevan.kikoriki.providers.items;

/**
 * One image row of an article. path is a file name inside FileStorage's images directory.
 */
public class ImageItem {
    private int imageId;
    private int articleId;
    private String url;
    private String path;
    private int version;
    private int order;

    public ImageItem(int imageId, int articleId, String url, String path, int version, int order) {
        this.imageId = imageId;
        this.articleId = articleId;
        this.url = url;
        this.path = path;
        this.version = version;
        this.order = order;
    }

    public ImageItem(int imageId, int articleId, String path) {
        this.imageId = imageId;
        this.articleId = articleId;
        this.path = path;
    }

    public int getImageId() {
        return imageId;
    }

    public int getArticleId() {
        return articleId;
    }

    public String getPath() {
        return path;
    }

    public int getImageVersion() {
        return version;
    }

    @Override
    public String toString() {
        return "imageId: " + imageId + " articleId: " + articleId + " url: " + url + " path: " + path + " version: " + version + " order: " + order;
    }
}
