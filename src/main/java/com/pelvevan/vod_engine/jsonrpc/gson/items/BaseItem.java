/*
 * Fields shared by TreeItem and ContentItem. resources stays a raw JsonElement of any JSON shape.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

import com.google.gson.JsonElement;

public class BaseItem {

	public int id;
	public int parent;
	public String type;
	public String title;
	public String description;
	public JsonElement resources;
	public AttributesInfoItem attributes;
	public PaymentInfoItem paymentInfo;

}
