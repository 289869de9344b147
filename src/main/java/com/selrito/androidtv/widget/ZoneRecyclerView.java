/*
 * A RecyclerView whose focused item has two zones. The zone state lives in one shared flag plus
 * each item root's activated state. dispatchKeyEvent moves between the zones with DOWN and UP, and
 * reports OK with the chosen zone. requestChildFocus resets the zone whenever focus moves to
 * another item. setForceFocused(false) clears every item's zone and arms a one-time focus on the
 * first child after the next layout.
 */
package com.selrito.androidtv.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * A horizontal list whose items have two zones: the content (first zone) and a second zone under
 * it (a delete image or an order menu). The focused item is the item root; D-pad down moves into
 * the second zone and up moves back, shown by the root's activated state. OK reports the item root
 * and whether the second zone was chosen.
 */
public class ZoneRecyclerView extends RecyclerView {

	private onItemClickListener mItemClickListener;
	/**
	 * Belongs to whichever item holds focus. It is one flag for the whole list, not one per item.
	 */
	private boolean inSecondZone = false;
	// Set by setForceFocused(false): the first item takes focus after the next layout.
	private boolean focusFirstPending = false;

	public ZoneRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		mItemClickListener = listener;
	}

	/**
	 * true only clears the zones. false also asks for the first child to take focus after the
	 * layout requested below.
	 */
	public void setForceFocused(boolean forceFocused) {
		focusFirstPending = !forceFocused;
		// New data: every item starts in its first zone.
		inSecondZone = false;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setActivated(false);
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The flag is cleared once any child exists, even when another child already holds focus
		// and nothing is requested.
		if (focusFirstPending && getChildCount() > 0) {
			focusFirstPending = false;
			if (getFocusedChild() == null) {
				getChildAt(0).requestFocus();
			}
		}
	}

	/**
	 * Whether the item's second zone can be entered. Subclasses may keep it closed.
	 */
	protected boolean isSecondZoneAllowed(View itemView) {
		return true;
	}

	/**
	 * inSecondZone drives key handling, while the activated state drives the item's look. Both are
	 * set together.
	 */
	private void setSecondZone(View itemView, boolean second) {
		inSecondZone = second;
		if (itemView != null) {
			itemView.setActivated(second);
		}
	}

	@Override
	public void requestChildFocus(View child, View focused) {
		// The old item is deactivated before super moves focus, so it stops showing its second
		// zone. Focus staying on the same item keeps the zone.
		View old = getFocusedChild();
		if (old != null && old != child) {
			old.setActivated(false);
		}
		if (old != child) {
			inSecondZone = false;
		}
		super.requestChildFocus(child, focused);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		View item = getFocusedChild();
		if (item != null) {
			int code = event.getKeyCode();
			boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
			// Both the down and the up event are consumed, but only the down changes the zone.
			// When the zone is closed, DOWN goes to super and normal focus search applies.
			if (code == KeyEvent.KEYCODE_DPAD_DOWN && !inSecondZone && isSecondZoneAllowed(item)) {
				if (down) {
					setSecondZone(item, true);
				}
				return true;
			}
			if (code == KeyEvent.KEYCODE_DPAD_UP && inSecondZone) {
				if (down) {
					setSecondZone(item, false);
				}
				return true;
			}
			if (code == KeyEvent.KEYCODE_DPAD_CENTER || code == KeyEvent.KEYCODE_ENTER) {
				// The click fires on the up event, once per press. Down events, including
				// long-press repeats, are consumed without firing.
				if (!down && mItemClickListener != null) {
					mItemClickListener.onItemClicked(item, inSecondZone);
				}
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Plain classes with empty methods, so a caller overrides only the callback it needs.
	 */
	public static class onItemClickListener {
		public void onItemClicked(View view, boolean isSecondZone) {
		}
	}

	public static class onZoneRecyclerItemContainerClickListener {
		public void onContainerClicked(View view, boolean isSecondZone) {
		}
	}
}
