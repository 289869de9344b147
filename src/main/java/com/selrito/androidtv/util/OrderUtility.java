/*
 * Runs the paid-order flow and the points flows. orderProduct and showOrderForSale fetch the
 * product list, pick a product, create an order and show its pay QR code. The dialog's poll chain
 * then asks for the order status every POLLING_GAP until the order is paid or endTime passes. The
 * chain is held in mRunnable while the dialog is open and moves to mRunnable2 when the dialog
 * closes unpaid, so removeRunnabel and removeRunnable2 can each stop one phase. A reply whose poll
 * is in neither field is ignored. Points payments skip the dialog and go through sendScoreRequest.
 */
package com.selrito.androidtv.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.entity.OrderInfoData;
import com.selrito.androidtv.entity.ProductItemData;
import com.selrito.androidtv.entity.ProductListData;

import org.json.JSONObject;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 订购：取产品包、下单、显示支付二维码并轮询订单状态（每 POLLING_GAP，最长 POLLING_TIME），支付完成回调
 * orderSuccess(true)；积分兑换。sceneId 参数是订购场景 ID（Constant.ORDER_SCENE_ID_*）。
 */
public class OrderUtility {

	private static final String TAG = "OrderUtility";

	/**
	 * Posts every poll on the main looper, so the static fields are touched only from the UI
	 * thread.
	 */
	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 支付对话框显示期间的订单状态轮询 */
	private static Runnable mRunnable = null;
	/** 支付对话框未支付就关闭后继续的轮询（手机上稍后才完成支付），到下一个页面 onResume 为止 */
	private static Runnable mRunnable2 = null;
	private static Dialog mPayDialog = null;

	/**
	 * 订购节目、栏目或产品包；未给出的 ID 可为 null、"" 或 "0"。
	 */
	public static void orderProduct(Context context, CommonUtility.OnDialogMenuAction action, String programId, String columnId, String productId,
			boolean isRenew, boolean isIncludeAll, String fromClass, int sceneId) {
		// A null salePrice means a normal-price order with no sale_price parameter.
		orderProduct(context, action, programId, columnId, productId, isRenew, isIncludeAll, fromClass, sceneId, null);
	}

	/**
	 * 特价订购：subtitle 为特价（元），显示在支付对话框上并随订单提交。
	 */
	public static void showOrderForSale(Context context, CommonUtility.OnDialogMenuAction action, String productId, String subtitle, String fromClass, int sceneId) {
		// Program and column are left empty, and isRenew and isIncludeAll are forced to true.
		orderProduct(context, action, "", "", productId, true, true, fromClass, sceneId, subtitle);
	}

	private static void orderProduct(final Context context, final CommonUtility.OnDialogMenuAction action, final String programId, final String columnId,
			String productId, final boolean isRenew, boolean isIncludeAll, final String fromClass, final int sceneId, final String salePrice) {
		fetchProduct(context, action, programId, columnId, productId, isRenew, isIncludeAll, new OnProductFound() {
			@Override
			public void onProduct(ProductItemData product) {
				// The IDs pass through idOrEmpty again because createOrder sends them as request
				// parameters.
				createOrder(context, action, product, idOrEmpty(programId), idOrEmpty(columnId), isRenew, fromClass, sceneId, salePrice);
			}
		});
	}

	private interface OnProductFound {
		void onProduct(ProductItemData product);
	}

	/** 取产品包列表，找到 productId 的产品包（见 findProduct）后交给 found；请求失败或没有产品包时提示。 */
	private static void fetchProduct(final Context context, final CommonUtility.OnDialogMenuAction action, String programId, String columnId,
			final String productId, boolean isRenew, boolean isIncludeAll, final OnProductFound found) {
		// The progress indicator is dismissed first in the reply handler, so every outcome hides
		// it.
		action.showProgess();
		HttpUtility.getProductPackageData(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				action.dismissProgess();
				if (msg.what != 0) {
					CommonUtility.showAnyKeyDismissFailedDialog(context, ((CommonEntity) msg.obj).getReturnMsg());
					return;
				}
				ProductItemData product = findProduct(((ProductListData) msg.obj).getProductList(), productId);
				if (product == null) {
					CommonUtility.showAnyKeyDismissFailedDialog(context, context.getString(R.string.order_no_product));
					return;
				}
				found.onProduct(product);
			}
		}, idOrEmpty(programId), idOrEmpty(columnId), idOrEmpty(productId), isRenew, isIncludeAll);
	}

	private static String idOrEmpty(String id) {
		// Examples: null and "0" become "", while "" and "12" are returned unchanged.
		return id == null || "0".equals(id) ? "" : id;
	}

	/** 与 productId 相同的产品包，没有给出或找不到时取第一个 */
	private static ProductItemData findProduct(ArrayList<ProductItemData> list, String productId) {
		// With productId "", usually nothing matches and the first product is used. An empty list
		// returns null, which fetchProduct reports as order_no_product.
		for (ProductItemData item : list) {
			if (item.getProductID().equals(productId)) {
				return item;
			}
		}
		return list.isEmpty() ? null : list.get(0);
	}

	private static void createOrder(final Context context, final CommonUtility.OnDialogMenuAction action, final ProductItemData product, String programId,
			String columnId, boolean isRenew, String fromClass, int sceneId, final String salePrice) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "create_order");
		params.put("product_id", product.getProductID());
		params.put("program_id", programId);
		params.put("column_id", columnId);
		params.put("is_renew", isRenew ? "1" : "0");
		params.put("scene_id", "" + sceneId);
		// String concatenation sends a null fromClass as the text "null".
		params.put("from_page", "" + fromClass);
		if (CommonUtility.strNotNull(salePrice)) {
			params.put("sale_price", salePrice);
		}
		action.showProgess();
		HttpUtility.sendRequest(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				action.dismissProgess();
				OrderInfoData order = (OrderInfoData) msg.obj;
				if (msg.what == 0) {
					showPayDialog(context, action, product, order, salePrice);
				} else {
					CommonUtility.showAnyKeyDismissFailedDialog(context, order.getReturnMsg());
				}
			}
		}, HttpURL.ORDER_URL, params, new OrderInfoData());
	}

	private static void showPayDialog(final Context context, final CommonUtility.OnDialogMenuAction action, ProductItemData product, final OrderInfoData order,
			String salePrice) {
		// Stopping both chains and closing the old dialog first means only one order is watched at
		// a time. The old dialog's dismiss listener then finds its poll in neither field and moves
		// nothing to mRunnable2.
		removeRunnabel();
		removeRunnable2();
		dismissDialog(mPayDialog);
		final Dialog dialog = new Dialog(context, R.style.MyDialog);
		dialog.setContentView(R.layout.dialog_order_pay_layout);
		((TextView) dialog.findViewById(R.id.order_pay_product_name)).setText(product.getProductName());
		((TextView) dialog.findViewById(R.id.order_pay_price)).setText(context.getString(R.string.product_package_price, order.getPrice()));
		// The price line above comes from the created order rather than from the product entry;
		// the offer line is shown only when there is a sale price.
		if (CommonUtility.strNotNull(salePrice)) {
			TextView offer = (TextView) dialog.findViewById(R.id.order_pay_offer);
			offer.setText(context.getString(R.string.order_pay_offer, salePrice));
			offer.setVisibility(View.VISIBLE);
		}
		loadQrCode((ImageView) dialog.findViewById(R.id.order_pay_qr_code), order.getPayUrl());

		// The deadline is fixed when the dialog opens and also bounds the polling that continues
		// in mRunnable2 after the dialog closes.
		final long endTime = System.currentTimeMillis() + Constant.POLLING_TIME;
		final Runnable[] poll = new Runnable[1];
		final Handler resultHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 已停止轮询（removeRunnabel / removeRunnable2）时丢弃迟到的应答
				if (mRunnable != poll[0] && mRunnable2 != poll[0]) {
					return;
				}
				// This branch also runs while the chain sits in mRunnable2. A payment finished
				// after the dialog closed therefore still shows success and calls orderSuccess,
				// and dismissDialog skips a dialog that is no longer showing.
				if (msg.what == 0 && ((OrderInfoData) msg.obj).isPaid()) {
					stop(poll[0]);
					dismissDialog(dialog);
					CommonUtility.showAnyKeyDismissSuccessDialog(context, context.getString(R.string.order_pay_success));
					action.orderSuccess(true);
				} else if (System.currentTimeMillis() >= endTime) {
					// 超时，二维码作废
					stop(poll[0]);
					dismissDialog(dialog);
				} else {
					// Re-posts poll[0] rather than reading a field, because either field may hold
					// the chain.
					mHandler.postDelayed(poll[0], Constant.POLLING_GAP);
				}
			}
		};
		poll[0] = new Runnable() {
			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("order_id", order.getOrderID());
				HttpUtility.sendRequest(resultHandler, HttpURL.ORDER_STATUS_URL, params, new OrderInfoData());
			}
		};
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (mPayDialog == dialog) {
					mPayDialog = null;
				}
				// 未支付就关闭：轮询转入 mRunnable2 继续（支付完成或超时时 stop 已清除 mRunnable）
				if (mRunnable == poll[0]) {
					mRunnable = null;
					mRunnable2 = poll[0];
				}
			}
		});
		mPayDialog = dialog;
		dialog.show();
		// Set after show; the first status query waits one POLLING_GAP.
		mRunnable = poll[0];
		mHandler.postDelayed(poll[0], Constant.POLLING_GAP);
	}

	/** 把 content 生成二维码显示在 qrView 上（大小 account_qr_code_size），登录对话框也用 */
	static void loadQrCode(final ImageView qrView, String content) {
		int size = qrView.getResources().getDimensionPixelSize(R.dimen.account_qr_code_size);
		try {
			ImageUtility.onLoadImage(content, 1, size, size, new ImageUtility.OnLoadImageListener() {
				@Override
				public void OnLoadImage(Bitmap bitmap, String owner) {
					// A null bitmap leaves the view's current image in place.
					if (bitmap != null) {
						qrView.setImageBitmap(bitmap);
					}
				}
			});
		} catch (MalformedURLException e) {
			// type 1 只生成二维码，不会抛出
		}
	}

	static void dismissDialog(Dialog dialog) {
		try {
			// The isShowing check makes a second dismissal a no-op.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			// 所在页面已关闭
		}
	}

	private static void stop(Runnable poll) {
		// Removing the callback cancels only a pending poll. A request already sent still replies,
		// and that reply is dropped because the poll is now in neither field.
		mHandler.removeCallbacks(poll);
		if (mRunnable == poll) {
			mRunnable = null;
		}
		if (mRunnable2 == poll) {
			mRunnable2 = null;
		}
	}

	/**
	 * 停止支付对话框的订单状态轮询（页面 onPause）。
	 */
	public static void removeRunnabel() {
		// If this runs while the pay dialog stays open, polling stops for good. The later dismiss
		// finds mRunnable empty and moves nothing to mRunnable2.
		if (mRunnable != null) {
			stop(mRunnable);
		}
	}

	/**
	 * 停止支付对话框关闭后的轮询（页面 onResume）。
	 */
	public static void removeRunnable2() {
		if (mRunnable2 != null) {
			stop(mRunnable2);
		}
	}

	/**
	 * 用积分支付产品包 days 天。服务器按用户积分余额核对，不足时拒绝。
	 */
	public static void orderPayByScore(final Context context, final CommonUtility.OnDialogMenuAction action, String productId, int days) {
		Map<String, String> params = new HashMap<String, String>();
		// Unlike point_exchange, no local points check is made before sending.
		params.put("method", "pay_by_score");
		params.put("product_id", productId);
		params.put("days", "" + days);
		sendScoreRequest(context, action, params);
	}

	/**
	 * 积分兑换当前分类的产品包（单主题模式下由 OrderActivity.actionStart 直接调用）。先核对产品包所需积分。
	 */
	public static void orderProductByPointExchange(final Context context, final CommonUtility.OnDialogMenuAction action, String productId,
			final String fromClass, final int sceneId) {
		fetchProduct(context, action, "", "", productId, false, true, new OnProductFound() {
			@Override
			public void onProduct(ProductItemData product) {
				// Checks the cached AppContext balance. With 80 points and a point price of 100,
				// the failure dialog shows and no request is sent.
				if (AppContext.getAvailablePoints() < product.getPointPrice()) {
					CommonUtility.showAnyKeyDismissFailedDialog(context, context.getString(R.string.dialog_exchange_score));
				} else {
					Map<String, String> params = new HashMap<String, String>();
					params.put("method", "point_exchange");
					params.put("product_id", product.getProductID());
					params.put("scene_id", "" + sceneId);
					params.put("from_page", "" + fromClass);
					sendScoreRequest(context, action, params);
				}
			}
		});
	}

	/** 应答 {return_code, return_msg, available_points}：成功时更新积分并回调 orderSuccess(true) */
	private static void sendScoreRequest(final Context context, final CommonUtility.OnDialogMenuAction action, Map<String, String> params) {
		action.showProgess();
		// No entity is passed, and the handler reads msg.obj as the raw reply JSONObject for both
		// outcomes.
		HttpUtility.sendRequest(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				action.dismissProgess();
				JSONObject json = (JSONObject) msg.obj;
				if (msg.what == 0) {
					// A reply without available_points keeps the cached balance, through
					// JsonData's default.
					AppContext.setAvailablePoints(JsonData.getInt(json, "available_points", AppContext.getAvailablePoints()));
					CommonUtility.showAnyKeyDismissSuccessDialog(context, context.getString(R.string.order_score_success));
					action.orderSuccess(true);
				} else {
					CommonUtility.showAnyKeyDismissFailedDialog(context, HttpUtility.getReturnMsg(json));
				}
			}
		}, HttpURL.ORDER_URL, params, null);
	}

	/**
	 * 各渠道支付 SDK 的支付页面结果由此转入。本版本只用二维码支付，不打开支付页面，故只记录。
	 */
	public static void onActivityResultForOrder(int requestCode, int resultCode, Intent intent) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}
}
