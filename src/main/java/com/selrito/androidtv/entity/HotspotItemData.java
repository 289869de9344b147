/*
 * Reads one recommendation slot from a JSON object in the constructor into fixed fields. The
 * fields cover its slot number, its layout box, its focus neighbours, its action, and the media
 * and id that action uses. Layout and neighbour strings stay in their "#"-joined form for callers
 * to split. Every string falls back to empty and priority to 0, while hotspot_type falls back to
 * -1.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 推荐位（海报）hotspot_list[] / recommend_list[]：
 * priority 位置序号；coordinate_position "left#top#width#height"；next_focus_ids "up#down#left#right"（序号，0 为无）；
 * hotspot_type 为 Constant.REC_TYPE_* 动作；is_video 为真时 image_url 是视频流、image_vert_url 是海报；
 * hotspot_id 节目/栏目/产品 ID；recommand_url 链接；ext2 副标题（售价或焦点 ID）；ext_name 名称。
 */
public class HotspotItemData {

	private int priority;
	private String coordinatePosition;
	private String nextFocusIds;
	private int hotspotType;
	private boolean video;
	private String imageURL;
	private String imageVertURL;
	private String hotspotID;
	private String recommandUrl;
	private String ext2;
	private String extName;

	public HotspotItemData(JSONObject json) {
		// priority is the slot number that next_focus_ids refers to. For example, "0#5#2#0" means
		// no slot above, slot 5 below, slot 2 to the left and nothing to the right.
		priority = JsonData.getInt(json, "priority", 0);
		coordinatePosition = JsonData.getString(json, "coordinate_position", "");
		nextFocusIds = JsonData.getString(json, "next_focus_ids", "");
		// -1 when absent, unlike the 0 fallback for priority.
		hotspotType = JsonData.getInt(json, "hotspot_type", -1);
		video = JsonData.getBoolean(json, "is_video", false);
		imageURL = JsonData.getString(json, "image_url", "");
		imageVertURL = JsonData.getString(json, "image_vert_url", "");
		hotspotID = JsonData.getString(json, "hotspot_id", "");
		// The field and getter keep the JSON key's spelling, recommand_url, which is what parsing
		// matches.
		recommandUrl = JsonData.getString(json, "recommand_url", "");
		ext2 = JsonData.getString(json, "ext2", "");
		extName = JsonData.getString(json, "ext_name", "");
	}

	public int getPriority() {
		return priority;
	}

	public String getCoordinatePosition() {
		return coordinatePosition;
	}

	public String getNextFocusIds() {
		return nextFocusIds;
	}

	public int getHotspotType() {
		return hotspotType;
	}

	public boolean isVideo() {
		return video;
	}

	public String getImageURL() {
		return imageURL;
	}

	public String getImageVertURL() {
		return imageVertURL;
	}

	public String getHotspotID() {
		return hotspotID;
	}

	public String getRecommandUrl() {
		return recommandUrl;
	}

	public String getExt2() {
		return ext2;
	}

	public String getExtName() {
		return extName;
	}
}
