/*
 * Parses an order reply: the common fields, then the order id, the price, the content for the
 * payment code, and a numeric status that isPaid reduces to a flag.
 */
package com.selrito.androidtv.entity;

import com.selrito.androidtv.util.JsonData;

import org.json.JSONObject;

/**
 * 一笔订单：ORDER_URL method=create_order 的应答，也是 ORDER_STATUS_URL（order_id）轮询的应答。
 * {order_id, price, pay_url（支付二维码内容）, status（0 未支付，1 已支付）}。
 */
public class OrderInfoData extends CommonEntity {

	private String orderID;
	private String price;
	private String payUrl;
	private int status;

	@Override
	public void parseJson(JSONObject json) {
		super.parseJson(json);
		orderID = JsonData.getString(json, "order_id", "");
		price = JsonData.getString(json, "price", "0");
		payUrl = JsonData.getString(json, "pay_url", "");
		// A missing status reads 0, so an incomplete poll reply counts as unpaid.
		status = JsonData.getInt(json, "status", 0);
	}

	public String getOrderID() {
		return orderID;
	}

	public String getPrice() {
		return price;
	}

	public String getPayUrl() {
		return payUrl;
	}

	public boolean isPaid() {
		// Only 1 counts as paid; any other value, including unknown codes, returns false.
		return status == 1;
	}
}
