/*
 * Parses one page of recommendation slots and can cache the raw reply. The static parseJson builds
 * a fresh object and runs the common return_code parse. It then picks the one list that matches
 * pageType and fills only that one, so the other two stay empty. The reply goes to ConfigUtility
 * keyed by page type, and only when save is true and the reply succeeded.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.util.ConfigUtility;
import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 某一页（page_type 0 推荐、4 发现、3 个人）的推荐位 hotspot_list。
 */
public class HotspotListData extends CommonEntity {

	private ArrayList<HotspotItemData> hotItemList = new ArrayList<HotspotItemData>();
	private ArrayList<HotspotItemData> discoverItemList = new ArrayList<HotspotItemData>();
	private ArrayList<HotspotItemData> personItemList = new ArrayList<HotspotItemData>();

	/**
	 * 解析一页推荐位，结果放入 pageType 对应的列表；从不返回 null。
	 * save 为 true（数据来自网络）且应答成功时，把原文存入本地缓存，供网络失败时读回。
	 */
	public static HotspotListData parseJson(JSONObject json, boolean save, int pageType) {
		HotspotListData data = new HotspotListData();
		data.parseJson(json);
		// An unknown pageType yields null, so no slots are read and all three lists stay empty.
		ArrayList<HotspotItemData> list = data.getListByPageType(pageType);
		if (list != null) {
			for (JSONObject item : JsonData.getObjectList(json, "hotspot_list")) {
				list.add(new HotspotItemData(item));
			}
		}
		// Only code 0 counts as success; a failed or null reply is not written to the cache.
		if (save && json != null && data.getReturnCode() == 0) {
			// Stores json.toString(), the whole reply including return_code, which can later be
			// passed back through this method with save false.
			ConfigUtility.saveHotspotList(AppContext.getInstance(), pageType, json.toString());
		}
		return data;
	}

	private ArrayList<HotspotItemData> getListByPageType(int pageType) {
		switch (pageType) {
			case Constant.REC_PAGE_TYPE_HOT:
				return hotItemList;
			case Constant.REC_PAGE_TYPE_DISCOVER:
				return discoverItemList;
			case Constant.REC_PAGE_TYPE_PERSON:
				return personItemList;
			default:
				return null;
		}
	}

	public ArrayList<HotspotItemData> getHotItemList() {
		return hotItemList;
	}

	public ArrayList<HotspotItemData> getDiscoverItemList() {
		return discoverItemList;
	}

	public ArrayList<HotspotItemData> getPersonItemList() {
		return personItemList;
	}
}
