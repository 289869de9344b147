package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 最近观看 recent_list[]{program_id, from_column_id, program_name, image, video_id, video_name, video_index,
 * play_time（秒）, time_added}。
 */
public class RecentItemData {

	private int programID;
	private String fromColumnID;
	private String programName;
	private String image;
	private String videoID;
	private String videoName;
	private int videoIndex;
	private int playTime;
	private String timeAdded;

	public RecentItemData(JSONObject json) {
		programID = JsonData.getInt(json, "program_id", 0);
		fromColumnID = JsonData.getString(json, "from_column_id", "");
		programName = JsonData.getString(json, "program_name", "");
		image = JsonData.getString(json, "image", "");
		videoID = JsonData.getString(json, "video_id", "");
		videoName = JsonData.getString(json, "video_name", "");
		videoIndex = JsonData.getInt(json, "video_index", 0);
		playTime = JsonData.getInt(json, "play_time", 0);
		timeAdded = JsonData.getString(json, "time_added", "");
	}

	public int getProgramID() {
		return programID;
	}

	public String getFromColumnID() {
		return fromColumnID;
	}

	public String getProgramName() {
		return programName;
	}

	public String getImage() {
		return image;
	}

	public String getVideoID() {
		return videoID;
	}

	public String getVideoName() {
		return videoName;
	}

	public int getVideoIndex() {
		return videoIndex;
	}

	public int getPlayTime() {
		return playTime;
	}

	public String getTimeAdded() {
		return timeAdded;
	}
}
