/*
 * Reads the latest_version object into four fields in the constructor; there are no setters, so an
 * instance never changes after construction.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 最新版本 latest_version{version_number, url, comment, update_to_main}。
 */
public class AppVersionInfo {

	private int versionNumber;
	private String url;
	private String comment;
	private boolean updateToMain;

	public AppVersionInfo(JSONObject json) {
		versionNumber = JsonData.getInt(json, "version_number", 0);
		// url falls back to an empty string but comment falls back to null, so only getComment
		// needs a null check.
		url = JsonData.getString(json, "url", "");
		comment = JsonData.getString(json, "comment", null);
		updateToMain = JsonData.getBoolean(json, "update_to_main", false);
	}

	public int getVersionNumber() {
		return versionNumber;
	}

	public String getUrl() {
		return url;
	}

	public String getComment() {
		return comment;
	}

	public boolean isUpdateToMain() {
		return updateToMain;
	}
}
