/*
 * Describes one promoted app entry. AppsLoader keys stored rows on app_id and copies description,
 * image, url and title into provider columns.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

@SuppressWarnings("unused")
public class AppsItem {

    public String app_id;
    public String description;
    public String image;
    public String title;
    public String url;

    @Override
    public String toString() {
        return "AdsItem [ "
                + "appId: "
                + app_id
                + " description: "
                + description
                + " image: "
                + image
                + " title: "
                + title
                + " url: "
                + url
                + "]";
    }
}
