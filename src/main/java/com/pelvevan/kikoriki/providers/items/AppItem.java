/*
 * A mutable holder filled field by field through setters, one field for each column of the row.
 * Every field stays null or 0 until its setter is called.
 */
package com.pelvevan.kikoriki.providers.items;

/**
 * One row of the app table: another app of the maker, shown on the info screen.
 */
public class AppItem {
    private String app_id;
    private String description;
    private String title;
    private String image;
    private String url;
    private String path;
    private int serviceId;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The image_url the server gave.
     */
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setServiceId(int serviceId) {
        this.serviceId = serviceId;
    }
}
