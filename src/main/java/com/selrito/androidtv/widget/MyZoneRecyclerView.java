/*
 * Tightens ZoneRecyclerView's second-zone check. D-pad down enters an item's order menu only when
 * the menu exists, is visible and is not tagged -1.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.selrito.androidtv.R;

/**
 * The order-history list: the second zone of an item is its order menu. A menu that is hidden, or
 * whose container is tagged -1 under R.id.item_id (a running monthly subscription), cannot be
 * entered. The nested listener types are those of ZoneRecyclerView.
 */
public class MyZoneRecyclerView extends ZoneRecyclerView {

	public MyZoneRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean isSecondZoneAllowed(View itemView) {
		View menu = itemView.findViewById(R.id.menu_container);
		if (menu == null || menu.getVisibility() != View.VISIBLE) {
			return false;
		}
		Object tag = menu.getTag(R.id.item_id);
		// A tag of Integer -1 closes the zone. A null tag, any other number or a non-Integer tag
		// leaves it open.
		return !(tag instanceof Integer && (Integer) tag == -1);
	}
}
