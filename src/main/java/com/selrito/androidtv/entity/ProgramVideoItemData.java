package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 节目的一集视频 video_list[]{video_id, video_name, video_url, image, duration（秒）}。
 */
public class ProgramVideoItemData {

	private String videoID;
	private String videoName;
	private String videoURL;
	private String image;
	private int duration;

	public ProgramVideoItemData(JSONObject json) {
		videoID = JsonData.getString(json, "video_id", "");
		videoName = JsonData.getString(json, "video_name", "");
		videoURL = JsonData.getString(json, "video_url", "");
		image = JsonData.getString(json, "image", "");
		duration = JsonData.getInt(json, "duration", 0);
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

	public String getImage() {
		return image;
	}

	public int getDuration() {
		return duration;
	}
}
