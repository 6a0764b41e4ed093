/*
 * Top-level ads configuration made of banners, options, full-screen values and full-screen
 * priorities. initialization copies all four references from another instance, so both objects
 * then share the same nested objects.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.results;

import com.pelvevan.vod_engine.jsonrpc.gson.items.AdsBanners;
import com.pelvevan.vod_engine.jsonrpc.gson.items.AdsFullScreen;
import com.pelvevan.vod_engine.jsonrpc.gson.items.AdsFullScreenPriority;
import com.pelvevan.vod_engine.jsonrpc.gson.items.AdsOptions;

public class AdsListResult {
	
	public AdsBanners banners;
	public AdsOptions options;
	public AdsFullScreen fullscreen;
	public AdsFullScreenPriority fullscreen_priority;
	
	/**
	 * A null argument leaves the current fields untouched. A non-null argument overwrites all four
	 * fields, even when its own fields are null.
	 */
	public void initialization(AdsListResult adsResponse) {
		if(adsResponse != null) {
			this.banners = adsResponse.banners;
			this.options = adsResponse.options;
			this.fullscreen = adsResponse.fullscreen;
			this.fullscreen_priority = adsResponse.fullscreen_priority;
		}
	}
	
	@Override
	public String toString() {
		return new StringBuilder()
		.append("AdsListResponse [")
		.append("banners: ")
		.append(banners)
		.append(" options: ")
		.append(options)
		.append(" fullscreen: ")
		.append(fullscreen)
		.append("fullscreen_priority: ")
		.append(fullscreen_priority)
		.append("]")
		.toString();
	}
}
