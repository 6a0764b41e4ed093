/*
 * Holds the attribute block of a tree or content item. Gson maps the JSON key country to the
 * countries list. Every other field is read from a key spelled exactly like the field, so renaming
 * a field changes which key it reads.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AttributesInfoItem {
	
	@SerializedName("country")
	public List<String> countries;

	/**
	 * Read from the key new_ as written, since no SerializedName is given.
	 */
	public int new_;
	public int sort;
	public int rating;
    public int number;
    public String subscription_type;
    public String section_type;
    public String iscollection;
    public String android_app_service_id;

	
	@Override
	public String toString() {
		return new StringBuilder()
		.append("AttributesInfoItem{")
		.append("new_=").append(new_)
		.append(", sort=").append(sort)
		.append(", rating=").append(rating)
		.append(", number=").append(number)
		.append(", subscription_type='").append(subscription_type).append('\'')
		.append(", section_type='").append(section_type).append('\'')
		.append(", iscollection='").append(iscollection).append('\'')
		.append(", android_app_service_id='").append(android_app_service_id).append('\'')
		.append(", countries=").append(countries)
		.append('}')
		.toString();
	}

}
