/*
 * Describes one video by version, duration and protocols. toString prints duration before version,
 * the reverse of the field order.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class ContentVideoItem {
	public int version;
	public int duration;
	public ContentVideoProtocolsItem protocols;
	@Override
	public String toString() {
		return new StringBuilder()
		.append("ContentVideoItem [")
		.append("duration: ")
		.append(duration)
		.append(" version: ")
		.append(version)
		.append(" protocols ")
		.append(protocols)
		.append(" ]")
		.toString();
	}
	
	
}
