/*
 * A BaseItem that also carries a content version and its movie and trailer info.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class ContentItem extends BaseItem {

    public int contentVersion;
    public ContentItemContentInfo content;
}
