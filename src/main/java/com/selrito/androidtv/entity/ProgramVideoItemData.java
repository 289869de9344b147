/*
 * Builds one episode from a video_list object, with each of the three strings falling back to
 * empty when its key is missing, and exposes them read-only.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 节目的一集视频 video_list[]{video_id, video_name, video_url}。
 */
public class ProgramVideoItemData {

	private String videoID;
	private String videoName;
	private String videoURL;

	public ProgramVideoItemData(JSONObject json) {
		videoID = JsonData.getString(json, "video_id", "");
		videoName = JsonData.getString(json, "video_name", "");
		videoURL = JsonData.getString(json, "video_url", "");
	}

	public String getVideoID() {
		return videoID;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoURL() {
		return videoURL;
	}
}
