/*
 * Wraps the list of app entries found under the ads key. AppsLoader stops early when this list is
 * null.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.results;

import com.pelvevan.vod_engine.jsonrpc.gson.items.AppsItem;

import java.util.List;

public class AppsListResult {

    public List<AppsItem> ads;


    @Override
    public String toString() {
        return new StringBuilder()
                .append("AdsListResponse ")
                .append("ads: ")
                .append(ads)
                .toString();
    }
}
