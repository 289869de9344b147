/*
 * Parses the card reply: the common return code first, then every card_list object appended in
 * order into cardList.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * CARD_URL method=get_cards 的应答：card_list。
 */
public class CardListInfo extends CommonEntity {

	private ArrayList<CardInfo> cardList = new ArrayList<CardInfo>();

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		// Cards keep the order of the reply array; nothing is filtered or sorted.
		for (JSONObject item : JsonData.getObjectList(json, "card_list")) {
			cardList.add(new CardInfo(item));
		}
	}

	public ArrayList<CardInfo> getCardList() {
		return cardList;
	}
}
