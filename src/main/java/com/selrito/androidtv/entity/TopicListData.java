/*
 * Parses the full topic list; through the static factory it can also store the raw reply, which
 * ConfigUtility can hand back later.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 全部主题 topic_list。
 */
public class TopicListData extends CommonEntity {

	private ArrayList<TopicItemData> topicList = new ArrayList<TopicItemData>();

	/**
	 * 解析主题列表；从不返回 null。save 为 true 且应答成功时存入本地缓存（ConfigUtility.readTopicList 读回）。
	 */
	public static TopicListData parseJson(JSONObject json, boolean save) {
		TopicListData data = new TopicListData();
		data.parseJson(json);
		// Only a successful reply is stored, and json is checked because toString is called on it;
		// re-parsing the cache passes save false.
		if (save && json != null && data.getReturnCode() == 0) {
			ConfigUtility.saveTopicList(AppContext.getInstance(), json.toString());
		}
		return data;
	}

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// Clearing first lets the same instance be parsed again without keeping old topics.
		topicList.clear();
		for (JSONObject item : JsonData.getObjectList(json, "topic_list")) {
			topicList.add(new TopicItemData(item));
		}
	}

	public ArrayList<TopicItemData> getTopicList() {
		return topicList;
	}
}
