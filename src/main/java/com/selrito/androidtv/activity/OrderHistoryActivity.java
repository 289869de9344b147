/*
 * Fetches the user's order records and shows them in a horizontal list, or an empty-state image
 * when there are none. A click on an item's body navigates by the item's type, and a click on its
 * container part orders the item's id again. A header shows the token or the account user name.
 * The list and header reload on pageRefresh, and the list reloads after a points-exchange order
 * succeeds. Both launchers and onItemClick respect the shared AppContext.clickable gate, which
 * onCreate reopens.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.adapter.OrderItemAdapter;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.common.Constant;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.entity.OrderItemData;
import com.selrito.androidtv.entity.OrderRecordData;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpURL;
import com.selrito.androidtv.util.HttpUtility;
import com.selrito.androidtv.util.OrderUtility;
import com.selrito.androidtv.widget.MyZoneRecyclerView;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class OrderHistoryActivity extends CommonActivity {
	private final String TAG = "OrderHistoryActivity";
	/**
	 * Replaced by the list from each successful fetch and handed to the adapter again.
	 */
	private ArrayList<OrderItemData> orderList;
	private MyZoneRecyclerView recyclerView;
	private OrderItemAdapter adapter;
	private RelativeLayout recordsContainer;
	private ImageView noRecords;
	private TextView usernameViewOrderHistory;
	public static final int OPEN_TOPIC_LIST = 1002;
	public OrderHistoryActivity() {
		orderList = new ArrayList<OrderItemData>();
	}

	public static void actionStart(Context context) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		context.startActivity(new Intent(context, OrderHistoryActivity.class));
	}
	public static void actionStartForResult(Context context, int code) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		Intent intent = new Intent(context, OrderHistoryActivity.class);
		((CommonActivity)context).startActivityForResult(intent, code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_history_layout);
		setBackground();
		noRecords = (ImageView) findViewById(R.id.no_order_history);
		recordsContainer = (RelativeLayout) findViewById(R.id.order_history_container);
		usernameViewOrderHistory = (TextView) findViewById(R.id.person_order_history_user_name);
		
		// Without OTT login the token is shown; otherwise the account user name, or a fixed
		// placeholder when the user is anonymous or the name is null or not exactly 11 characters.
		if (!AppContext.isNeedOTTLogin()) {
			usernameViewOrderHistory.setText(AppContext.getsToken());
		} else {
			String username = AppContext.getInstance().getAccountData().getUserName();
			if (AppContext.isAnon() || username == null || username.length() != 11) {
				username = "匿名用户";
			}
			usernameViewOrderHistory.setText(username);
		}
		recyclerView = (MyZoneRecyclerView) findViewById(R.id.order_history_list_view);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(manager);
		adapter = new OrderItemAdapter(this,orderList);
		// Adapter container clicks and recycler item clicks both go to onItemClick with the
		// isContainer flag.
		adapter.setOnItemContainerListener(new MyZoneRecyclerView.onZoneRecyclerItemContainerClickListener() {
			@Override
			public void onContainerClicked(View v, boolean isContainer) {
				super.onContainerClicked(v, isContainer);
				onItemClick(v,isContainer);
			}
		});
		recyclerView.setAdapter(adapter);
		recyclerView.setOnItemClickListener(new MyZoneRecyclerView.onItemClickListener() {
			@Override
			public void onItemClicked(View v, boolean isContainer) {
				super.onItemClicked(v, isContainer);
				onItemClick(v,isContainer);
			}
		});
		getOrderHistory();
        AppContext.clickable = true;
	}
	private void  onItemClick(View v,boolean isContainer){
		if (!AppContext.clickable) {
			return;
		}
		try {
			OrderItemData orderItemData;
			// The view must carry an Integer tag under item_id; a failure here is caught and
			// logged below.
			int tagId = (int) v.getTag(R.id.item_id);
			if(!isContainer){
				// When no order matches the tag, position 0 is used.
				int selectPosition = 0;
				for(int i=0 ;i<orderList.size();i++){
					orderItemData = orderList.get(i);
					if(tagId==orderItemData.getItemID()){
						selectPosition = i;
						break;
					}
				}
				doNavAction(selectPosition);
			}else {
				// Order again, with the tag id as the product id and request code 1006.
				if (AppContext.clickable) {
					OrderUtility.orderProduct(this, this, "","",""+tagId, true ,true,"OrderHistoryActivity",1006);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

	}
	protected void doNavAction(int position) {
		OrderItemData data = orderList.get(position);
		int id = data.getItemID();
		int type = data.getItemType();
		// Programs open their detail page, columns open their list, and products map to a column;
		// anything else returns to the caller.
		if (type == Constant.ORDER_TYPE_PROGRAM) {
			ProgramDetailActivity.actionStart(this,Integer.valueOf(id));
		} else if (type == Constant.ORDER_TYPE_COLUMN) {
			toTopicId(id + "");
		} else if (type == Constant.ORDER_TYPE_PRODUCT) {
			// The all-packages id, or a product with no specific column, goes back to the caller.
			if(id == Constant.PRODUCT_PACKAGE_ID_ALL){
				toTopicList();
			}else {
				int cId = Constant.getColumnIdByProductId(id);
				if (cId != Constant.CATEGORY_ID_ALL) {
					toTopicId(cId + "");
				} else {
					toTopicList();
				}
			}
		} else {
			toTopicList();
		}

	}
	/**
	 * Ends this screen with TO_PLAZA_RESULT_CODE, which reaches the caller only when the screen
	 * was started for a result.
	 */
	private void toTopicList(){
		Intent intent = new Intent();
		setResult(TO_PLAZA_RESULT_CODE,intent);
		finish();
	}
	private void toTopicId (String topicId){
		ProgramListActivity.actionStart(this, topicId);
	}
	private void getOrderHistory() {
		showProgess();
		HttpUtility.sendRequest(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgess();
				if (msg.what == 0) {
					// The old list is emptied before the reference moves to the new one, so the
					// adapter's copy is cleared too.
					orderList.clear();
					OrderRecordData orderRecordData = (OrderRecordData) msg.obj;
					orderList = orderRecordData.getOrderList();
					initOrderHistoryList();
				} else {
					CommonEntity entity = (CommonEntity) msg.obj;
					String message = entity.getReturnMsg();
					CommonUtility.showAnyKeyDismissFailedDialog(OrderHistoryActivity.this, message);
				}
			}

		}, HttpURL.ORDER_LIST_URL, null, new OrderRecordData());
	}

	/**
	 * With no orders, the container is hidden and the placeholder image shown.
	 */
	protected void initOrderHistoryList() {
		if (orderList.size() > 0) {
			noRecords.setVisibility(View.GONE);
			recordsContainer.setVisibility(View.VISIBLE);
			adapter.setOrderList(orderList);
			adapter.notifyDataSetChanged();
			recyclerView.setForceFocused(false);
		} else {
			recordsContainer.setVisibility(View.GONE);
			noRecords.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void orderSuccess(boolean isJifenExchange) {
		super.orderSuccess(isJifenExchange);
		// Only a points-exchange success reloads the history.
		if (isJifenExchange) {
			getOrderHistory();
		}
	}
	@Override
	public void pageRefresh() {
		// Repeats the header rule from onCreate, then refetches the orders.
		super.pageRefresh();
		if (!AppContext.isNeedOTTLogin()) {
			usernameViewOrderHistory.setText(AppContext.getsToken());
		} else {
			String username = AppContext.getInstance().getAccountData().getUserName();
			if (AppContext.isAnon() || username == null || username.length() != 11) {
				username = "匿名用户";
			}
			usernameViewOrderHistory.setText(username);
		}
		getOrderHistory();
	}

}
