/*
 * Holds one live entry's content string, read once in the constructor with an empty-string
 * fallback.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 直播条目 fresh_list[]{content}，content 是直播流地址。
 */
public class FreshExpressItemData {

	private String content;

	public FreshExpressItemData(JSONObject json) {
		content = JsonData.getString(json, "content", "");
	}

	public String getContent() {
		return content;
	}
}
