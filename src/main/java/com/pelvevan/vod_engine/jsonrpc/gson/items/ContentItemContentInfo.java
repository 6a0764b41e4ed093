/*
 * Groups the movie and trailer video entries of a content item. Either may be null, and toString
 * then prints it as null.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class ContentItemContentInfo {

	public ContentVideoItem movie;
	public ContentVideoItem trailer;

	@Override
	public String toString() {
		return new StringBuilder()
		.append("ContentItemContentInfo [")
		.append("movie: ")
		.append(movie)
		.append(" trailer: ")
		.append(trailer)
		.append(" ]")
		.toString();
	}
}
