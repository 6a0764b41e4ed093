/*
 * Holds three integer options for full-screen ad display. With only the default constructor, all
 * three start at 0 until assigned.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class AdsOptions {
	public int fullscreen_after_show;
	public int fullscreen_player_show;
	public int fullscreen_before_shows;
	
	@Override
	public String toString() {
		return new StringBuilder()
		.append("AdsOptions [")
		.append("fullscreen_after_show: ")
		.append(fullscreen_after_show)
		.append(" fullscreen_player_show: ")
		.append(fullscreen_player_show)
		.append(" fullscreen_before_shows: ")
		.append(fullscreen_before_shows)
		.append("]")
		.toString();
	}
}
