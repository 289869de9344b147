/*
 * Parses the live list reply: the common fields, then each fresh_list object wrapped as a
 * FreshExpressItemData in array order.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 直播（鲜速递）列表 fresh_list。
 */
public class FreshExpressData extends CommonEntity {

	private ArrayList<FreshExpressItemData> freshList = new ArrayList<FreshExpressItemData>();

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// An entry with no content still becomes an item, holding an empty string.
		for (JSONObject item : JsonData.getObjectList(json, "fresh_list")) {
			freshList.add(new FreshExpressItemData(item));
		}
	}

	public ArrayList<FreshExpressItemData> getFreshList() {
		return freshList;
	}
}
