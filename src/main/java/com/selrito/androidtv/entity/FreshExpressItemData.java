package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 直播条目 fresh_list[]{name, image, content}，content 是直播流地址。
 */
public class FreshExpressItemData {

	private String name;
	private String image;
	private String content;

	public FreshExpressItemData(JSONObject json) {
		name = JsonData.getString(json, "name", "");
		image = JsonData.getString(json, "image", "");
		content = JsonData.getString(json, "content", "");
	}

	public String getName() {
		return name;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}
}
