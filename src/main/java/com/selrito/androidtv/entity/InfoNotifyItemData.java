/*
 * Holds the text of one urgent notice, read once in the constructor with an empty-string fallback.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 紧急通知 urgent_messages[]{message}。
 */
public class InfoNotifyItemData {

	private String message;

	public InfoNotifyItemData(JSONObject json) {
		message = JsonData.getString(json, "message", "");
	}

	public String getMessage() {
		return message;
	}
}
