/*
 * Lists the delivery options for a video: a flag for HLS and an optional HTTP entry that holds a
 * size.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class ContentVideoProtocolsItem {

	public boolean hls;
	public ProtocolHTTP http;

	@Override
	public String toString() {
		return new StringBuilder()
		.append("ContentVideoProtocolsItem [")
		.append("hls: ")
		.append(hls)
		.append(" http: ")
		.append(http)
		.append(" ]")
		.toString();
	}
}
