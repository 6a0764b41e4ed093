/*
 * Holds one content-list response: the last item version, the tree and content lists, and the
 * deleted and options values left as raw JSON.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.results;

import com.pelvevan.vod_engine.jsonrpc.gson.items.ContentItem;
import com.pelvevan.vod_engine.jsonrpc.gson.items.TreeItem;
import com.google.gson.JsonElement;

import java.util.List;

public class ContentListResult {
	public long lastItemVersion;
	public List<TreeItem> tree;
	public List<ContentItem> content;


	public JsonElement deleted;
	public JsonElement options;

	@Override
	public String toString() {
		// Falls back to Object.toString, which gives the class name and hash, unless both lists
		// are present.
		return tree != null && content != null ? new StringBuilder().append("[tree: ").append(tree.toString()).append(", content: ").append(content.toString()).append(" ]").toString() : super.toString();
	}
}
