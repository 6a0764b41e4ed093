/*
 * A BaseItem whose only addition is a toString that prints every inherited field. The nested
 * attributes and paymentInfo are printed through their own toString.
 */
package com.pelvevan.vod_engine.jsonrpc.gson.items;

public class TreeItem extends BaseItem {

	@Override
	public String toString() {
		return new StringBuilder()
		.append("TreeItem ")
		.append("id: ")
		.append(id)
		.append(" parent: ")
		.append(parent)
		.append(" type: ")
		.append(type)
		.append(" title: ")
		.append(title)
		.append(" description: ")
		.append(description)
		.append(" resources: ")
		.append(resources)
		.append(" attrubutes: ")
		.append(attributes)
		.append(" paymentInfo: ")
		.append(paymentInfo)
		.append("]")
		.toString();
	}
}
