/*
 * Lists the user's cards in a horizontal RecyclerView driven by CardItemAdapter over the shared
 * cardList, whose index 0 is always the exchange entry. getCardList fetches the cards and rebuilds
 * the list behind that entry. onCardClicked marks the clicked item as selected and writes its
 * details below. pageRefresh runs the fetch again.
 */
package com.selrito.androidtv.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selrito.androidtv.AppContext;
import com.selrito.androidtv.R;
import com.selrito.androidtv.adapter.CardItemAdapter;
import com.selrito.androidtv.common.CommonActivity;
import com.selrito.androidtv.entity.CardInfo;
import com.selrito.androidtv.entity.CardListInfo;
import com.selrito.androidtv.entity.CommonEntity;
import com.selrito.androidtv.util.CommonUtility;
import com.selrito.androidtv.util.HttpUtility;

import java.util.ArrayList;

/**
 * 卡兑换 / 我的观影卡：第 0 项是兑换入口（CardItemAdapter 的固定项，数据不读），其后是用户的卡。
 * 选中一张卡在下方显示它的卡号和期限；已使用、已过期的卡只显示其状态。
 */
@SuppressLint("HandlerLeak")
public class CardListActivity extends CommonActivity {

	/**
	 * Shared with the adapter by reference, so it must be changed in place and followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<CardInfo> cardList = new ArrayList<CardInfo>();
	private CardItemAdapter adapter;
	private RecyclerView recyclerView;
	private TextView detailView;

	public static void actionStart(Context context) {
		if (!AppContext.clickable) {
			return;
		}
		AppContext.clickable = false;
		context.startActivity(new Intent(context, CardListActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_card_list_layout);
		setBackground();
		detailView = (TextView) findViewById(R.id.card_detail_info);
		recyclerView = (RecyclerView) findViewById(R.id.card_list_view);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		recyclerView.setLayoutManager(layoutManager);
		// 兑换入口占第 0 项
		cardList.add(new CardInfo(null));
		adapter = new CardItemAdapter(this, cardList);
		adapter.setOnCardItemClickListener(new CardItemAdapter.OnCardItemClickListener() {
			@Override
			public void onItemClicked(View view) {
				onCardClicked(view);
			}
		});
		recyclerView.setAdapter(adapter);
		getCardList();
		AppContext.clickable = true;
	}

	private void onCardClicked(View view) {
		// The adapter stores each item's list position under card_index, so 0 is the exchange
		// entry and 1 onward map straight into cardList.
		int index = (Integer) view.getTag(R.id.card_index);
		// Only attached children are visited: the clicked view is marked selected and the others
		// are cleared, so pressing the third card unselects the first.
		for (int i = 0; i < recyclerView.getChildCount(); i++) {
			recyclerView.getChildAt(i).setSelected(recyclerView.getChildAt(i) == view);
		}
		if (index == 0) {
			detailView.setText(R.string.card_exchange_tip);
			return;
		}
		CardInfo card = cardList.get(index);
		// Used is checked before expired, so a card that is both shows as used.
		if (card.isUsed()) {
			detailView.setText(getString(R.string.card_detail_unusable, card.getName(), getString(R.string.person_card_detail_used)));
		} else if (card.isOverTime()) {
			detailView.setText(getString(R.string.card_detail_unusable, card.getName(), getString(R.string.person_card_detail_over_time)));
		} else {
			detailView.setText(getString(R.string.card_detail_format, card.getName(), card.getNumber(), card.getTimeFinish()));
		}
	}

	private void getCardList() {
		showProgess();
		HttpUtility.getCardInfo(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dismissProgess();
				if (msg.what == 0) {
					// The exchange entry is kept and added back first, so it stays at index 0
					// after every refresh.
					CardInfo exchange = cardList.get(0);
					cardList.clear();
					cardList.add(exchange);
					cardList.addAll(((CardListInfo) msg.obj).getCardList());
					adapter.notifyDataSetChanged();
				} else {
					CommonUtility.showAnyKeyDismissFailedDialog(CardListActivity.this,
							((CommonEntity) msg.obj).getReturnMsg());
				}
				// Runs after success and failure alike, so the remote lands on the list after
				// every load.
				if (recyclerView.getChildCount() > 0) {
					recyclerView.getChildAt(0).requestFocus();
				}
			}
		});
	}

	@Override
	public void pageRefresh() {
		super.pageRefresh();
		getCardList();
	}
}
