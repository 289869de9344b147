/*
 * A product slot inflated from its layout. It stays GONE, and so is skipped by focus and clicks,
 * until bindData fills it. bindData chooses between a price display and a points display.
 * getItemData and getPointMonth read back the bound package.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrito.androidtv.R;
import com.selrito.androidtv.entity.ProductItemData;

/**
 * One product package slot of the order page. A slot stays hidden (and so cannot take focus or
 * clicks) until bindData gives it a package. In points-exchange mode it shows the points needed for
 * one month instead of the price.
 */
public class ProductPakageView extends RelativeLayout {

	private ProductItemData itemData;
	private TextView nameView, priceView, descView;

	public ProductPakageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.product_package_item_layout, this, true);
		nameView = (TextView) findViewById(R.id.product_package_name);
		priceView = (TextView) findViewById(R.id.product_package_price);
		descView = (TextView) findViewById(R.id.product_package_desc);
		setFocusable(true);
		setClickable(true);
		setVisibility(GONE);
	}

	/**
	 * data must be non-null, and each call replaces the previous binding. In points mode the price
	 * line shows getPointPrice() and the description line is replaced by a day count formatted
	 * from 30. Returns this so binding and adding can be chained.
	 */
	public ProductPakageView bindData(ProductItemData data, boolean isJiFenExchange) {
		itemData = data;
		nameView.setText(data.getProductName());
		if (isJiFenExchange) {
			priceView.setText(getResources().getString(R.string.product_package_points, data.getPointPrice()));
			descView.setText(getResources().getString(R.string.product_package_days, 30));
		} else {
			priceView.setText(getResources().getString(R.string.product_package_price, data.getPrice()));
			descView.setText(data.getDescription());
		}
		setVisibility(VISIBLE);
		return this;
	}

	/**
	 * Points needed to exchange this package for one month.
	 */
	public int getPointMonth() {
		// Returns 0 before bindData has been called.
		return itemData == null ? 0 : itemData.getPointPrice();
	}

	public ProductItemData getItemData() {
		return itemData;
	}
}
