/*
 * Single-method callback through which ad code tells its caller that the ad is over.
 */
package com.selrito.androidtv.adutil;

/**
 * 广告回调：广告结束或无法展示时调用 onClose
 */
public interface AdListener {
	void onClose();
}
