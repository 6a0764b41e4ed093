/*
 * Holds the size reported for the HTTP delivery of a video.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class ProtocolHTTP {
	public long size;

	@Override
	public String toString() {
		return "ProtocolHTTP" + " size: " + size;
	}
}
