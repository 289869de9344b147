/*
 * Holds the server base address and the endpoint paths that the utilities hand to HttpUtility.
 * LoginOrRegisterUtility polls QR_LOGIN_STATUS_URL, and OrderUtility posts to ORDER_URL and polls
 * ORDER_STATUS_URL. Several paths serve more than one action, and a method or event request
 * parameter picks which one runs. So a single path here can back several different calls.
 */
package com.selrito.androidtv.util;

import com.selrito.androidtv.common.Constant;

/**
 * 服务器接口地址。SERVER_URL 以 '/' 结尾，各接口路径不带前导 '/'。
 * SERVER_URL 可由系统属性 server.url 指定（测试和运行命令指向本机的服务器替身）。
 */
public class HttpURL {

	/**
	 * Read once, when the class is initialised. Setting server.url after that has no effect, and
	 * Constant.COMMON_SERVER_URL is used only when the property is absent.
	 */
	public static final String SERVER_URL = System.getProperty("server.url", Constant.COMMON_SERVER_URL);

	// 网关：event=enter 进入应用（登录），event=record 数据上报
	public static final String ENTER_DATA_URL = "api/gateway";
	// 二维码页面：url=qrLogin|qrRegister|qrFind, start_time
	public static final String URL_PAGE_SERVLET = "page";
	// 二维码登录/注册状态轮询：start_time → status 0 等待中，1 已登录（带 login_result）
	public static final String QR_LOGIN_STATUS_URL = "page/qr_status";

	public static final String TOPIC_LIST_URL = "api/topic/list";
	// column_id, v2, ignore_report
	public static final String PROGRAM_LIST_URL = "api/program/list";
	// program_id
	public static final String PROGRAM_DETAIL_URL = "api/program/detail";
	// program_id, column_id → program_list（与该节目相关的其他节目）
	public static final String RELATED_PROGRAM_URL = "api/program/related";
	// keyword, page, size → list{row, total}
	public static final String SEARCH_PROGRAM_URL = "api/program/search";
	// style, page_type
	public static final String HOTSPOT_LIST_URL = "api/hotspot/list";
	// program_id, status (0 收藏, -1 取消), from_column_id；method=get_list → 收藏节目列表
	public static final String PROGRAM_FAVORITE_URL = "api/program/favorite";
	// method=get
	public static final String USER_INFO_URL = "api/user/info";
	// method=get_cards
	public static final String CARD_URL = "api/user/card";
	// method=get_product | create_order (product_id, program_id, column_id) | pay_by_score (product_id, days) | point_exchange (product_id)
	public static final String ORDER_URL = "api/order";
	// order_id → status 0 未支付，1 已支付
	public static final String ORDER_STATUS_URL = "api/order/status";
	// 订购记录
	public static final String ORDER_LIST_URL = "api/order/list";
	// 直播（鲜速递）
	public static final String FRESH_EXPRESS_URL = "api/fresh/express";
	// method=get_program | delete_program | point
	public static final String RECENT_HISTORY_URL = "api/recent/history";
	// method=create|update, program_id, from_column_id, video_id, video_index, play_time, ext
	public static final String SAVE_PLAY_LOG = "api/play/log";
}
