/*
 * Shows up to seventeen product package tiles in a horizontal scrolling row, fills them from a
 * server request, and on a tile click either orders the package or pays for it with points. The
 * static entry points check the shared AppContext.clickable gate. When isHideShowTheme holds, they
 * skip this screen and start the order straight away. Otherwise they clear the gate and launch the
 * activity with the is_jifen_exchange extra, and onCreate reads that extra and opens the gate
 * again. dispatchKeyEvent scrolls the row by one tile width so the focused tile stays in view.
 */
package com.selrito.androidtv.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.entity.ProductItemData;
import com.selrito.androidtv.entity.ProductListData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.OrderUtility;
import com.selrito.androidtv.widget.ProductPakageView;

import java.util.ArrayList;

public class OrderActivity extends CommonActivity implements
		View.OnClickListener{

	private ArrayList<ProductPakageView> productPackageViews;
	private RelativeLayout listLayout;
	/**
	 * Pixel sizes read from dimension resources in onCreate; they set the scroll thresholds in
	 * dispatchKeyEvent.
	 */
	private int itemWidth, contentPadding;
	private ArrayList<ProductItemData> productList = null;
	/**
	 * Taken from the launch intent; it changes the title, how tiles are bound, and what a click
	 * does.
	 */
	private boolean isJiFenExchange = false;

	public OrderActivity() {
		productPackageViews = new ArrayList<ProductPakageView>();
	}

	/**
	 * Does nothing while the gate is closed; a null intent means the order was already started
	 * directly.
	 */
	public static void actionStart(Context context, boolean isJiFenExchange, int requestCode) {
		if (!AppContext.clickable) {
			return;
		}
		Intent intent = getActionStartIntent(context, isJiFenExchange, requestCode);
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	/**
	 * context must be a CommonActivity because of the cast; code is the result request code, while
	 * requestCode goes on to the ordering call.
	 */
	public static void actionStartForResult(Context context, boolean isJiFenExchange, int code, int requestCode) {
		if (!AppContext.clickable) {
			return;
		}
		Intent intent = getActionStartIntent(context, isJiFenExchange, requestCode);
		if (intent != null) {
			((CommonActivity) context).startActivityForResult(intent, code);
		}
	}
	/**
	 * In the hide-show theme, context must implement OnDialogMenuAction because of the cast, and
	 * the product id is the category's product id turned into a string.
	 */
	private static Intent getActionStartIntent(Context context, boolean isJiFenExchange, int requestCode) {
		if (AppContext.isHideShowTheme()) {
			String productId = "" + Constant.getProductIdByCategoryId(AppContext.getCategoryID());
			if (isJiFenExchange) {
				OrderUtility.orderProductByPointExchange(context, (CommonUtility.OnDialogMenuAction) context, productId, context.getClass().getSimpleName(),requestCode);
			} else {
				OrderUtility.orderProduct(context, (CommonUtility.OnDialogMenuAction) context, "0", "0", productId , true, true, context.getClass().getSimpleName(),requestCode);
			}
			return null;
		}
		// Closing the gate blocks repeat launches until onCreate opens it again.
		AppContext.clickable = false;
		Intent intent = new Intent(context, OrderActivity.class);
		intent.putExtra("is_jifen_exchange" , isJiFenExchange);
		return intent;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_layout);
		setBackground();
		isJiFenExchange = getIntent().getBooleanExtra("is_jifen_exchange" , false);
		listLayout = (RelativeLayout) findViewById(R.id.order_list_container);
		
		itemWidth = (int) getResources().getDimension(R.dimen.order_package_item_width);
		contentPadding = (int) getResources().getDimension(R.dimen.dip_720_mdpi_50);
		
		if (isJiFenExchange) {
			TextView tv = (TextView) findViewById(R.id.menu_name);
			tv.setText(R.string.menu_point_exchange);
		}
		// Slot order matters: tile i is bound to product i in initProductPackageData.
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_1));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_2));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_3));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_4));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_5));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_6));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_7));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_8));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_9));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_10));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_11));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_12));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_13));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_14));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_15));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_16));
		productPackageViews.add((ProductPakageView) findViewById(R.id.person_product_package_17));
		
		
		for (ProductPakageView productPakageView : productPackageViews) {
			productPakageView.setOnClickListener(this);
		}
		
		// The request is asynchronous, so the gate reopens before any data arrives.
		getProductPackageData();
		AppContext.clickable = true;
	}
	
	@Override  
	public boolean dispatchKeyEvent(KeyEvent event) {
		
		// The list's parent is cast to HorizontalScrollView; sizes and scroll offset are read
		// before the key is handled.
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) listLayout.getParent();
		int containerWidth = horizontalScrollView.getMeasuredWidth();
		int scrollX = horizontalScrollView.getScrollX();
		int listWidth = listLayout.getMeasuredWidth();
		
		if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
			
			// Only DPAD right and left set a direction; any other key, or a key-up, goes straight
			// to the default dispatch.
			int direction = 0;
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
				direction = View.FOCUS_RIGHT;
			}
			
			if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				direction = View.FOCUS_LEFT;
			}
			
			if(direction == 0) {
				return super.dispatchKeyEvent(event);
			}
			
			View currentFocus = listLayout.findFocus();
			View nextFocus = null;
			if (currentFocus != null) {
				nextFocus = currentFocus.focusSearch(direction);
			}
			
			if (nextFocus != null && nextFocus instanceof ProductPakageView) {
				int nextFocusLeft = nextFocus.getLeft();
				// Space still hidden to the right of the window, e.g. listWidth 2000, scrollX 300,
				// containerWidth 1280 gives 420.
				int realRight = listWidth - scrollX - containerWidth;
				// No scrolling is done when the whole list fits in the container.
				if (containerWidth < listWidth) {
					if (direction == View.FOCUS_RIGHT) {
						// Scrolls right by one tile once the next tile would start at or past the
						// fourth slot, e.g. padding 50 and width 300 give a threshold of 950, so
						// left 1250 at scrollX 300 (950) scrolls to 600.
						if (nextFocusLeft - scrollX >= contentPadding + (itemWidth * 3) && realRight > 0) {
							horizontalScrollView.smoothScrollTo(scrollX + itemWidth, 0);
						}	
					}
					if (direction == View.FOCUS_LEFT) {
						// Scrolls left by one tile once the next tile would start before the third
						// slot (padding plus two widths) and the row is not at its start.
						if (nextFocusLeft - scrollX < contentPadding + (itemWidth * 2) && scrollX > 0) {
							horizontalScrollView.smoothScrollTo(scrollX - itemWidth, 0);
						}
					}
					
				}
			}
		}
	
		// Scrolling does not consume the key, so the default dispatch still moves focus.
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Binds as many tiles as there are products, up to the number of slots; unbound tiles keep
	 * their layout state.
	 */
	private void initProductPackageData() {
		// Packages past the last slot are not shown.
		for (int i = 0; i < productList.size() && i < productPackageViews.size(); i++) {
			ProductItemData productItemData = productList.get(i);
			ProductPakageView productPakageView = productPackageViews.get(i);
			productPakageView.bindData(productItemData, isJiFenExchange);
		}
		// Slot 0 always exists, so focus lands on the first tile even when the list is empty.
		productPackageViews.get(0).requestFocus();
	}
	
	private void getProductPackageData() {
		showProgess();
		HttpUtility.getProductPackageData(new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				dismissProgess();
				// what 0 carries a ProductListData; any other value carries a CommonEntity whose
				// message is shown in a dialog.
				if (msg.what == 0) {
					ProductListData productListData = (ProductListData) msg.obj;
					productList = productListData.getProductList();
					initProductPackageData();
				} else {
					CommonEntity entity = (CommonEntity) msg.obj;
					String message = entity.getReturnMsg();
					CommonUtility.showAnyKeyDismissFailedDialog(OrderActivity.this, message);
				}
			}
			
		} , "" ,"", "1", false, true);
	}
	
	
	@Override
	public void onClick(View v) {
		if (v instanceof ProductPakageView) {
			if (!AppContext.clickable) {
				return;
			}
			if (isJiFenExchange) {
				ProductPakageView view = (ProductPakageView) v;
				int jifen = view.getPointMonth();
				// Compares the tile's point cost with the user's available points.
				int resultJifen = CommonUtility.toInteger(Integer.valueOf(AppContext.getAvailablePoints()));
				if(resultJifen < jifen){
					CommonUtility.showAnyKeyDismissFailedDialog(OrderActivity.this, getResources().getString(R.string.dialog_exchange_score));
					// Reopens the gate after the shortfall dialog is shown.
					AppContext.clickable = true;	
				}else {
					OrderUtility.orderPayByScore(this, this, view.getItemData().getProductID(), 30);
				}
			} else {
				// Ordinary purchase of the tile's product, with request code 1001.
				OrderUtility.orderProduct(this, this, "", "", ((ProductPakageView) v).getItemData().getProductID(), true ,true,"OrderActivity",1001);			
			}
		}
	}

}
