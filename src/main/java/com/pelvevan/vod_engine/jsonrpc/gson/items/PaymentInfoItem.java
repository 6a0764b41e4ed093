/*
 * Payment data for an item: a free flag, an itunes string, and the googleplay entry kept as an
 * unparsed JsonObject.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

import com.google.gson.JsonObject;

public class PaymentInfoItem {

	public boolean free;
	public String itunes;
	public JsonObject googleplay;


	@Override
	public String toString() {
		return new StringBuilder()
				.append("free: ")
				.append(free)
				.append(" itunes: ")
				.append(itunes)
				.append(" googleplay: ")
				.append(googleplay)
				.toString();
	}

}
