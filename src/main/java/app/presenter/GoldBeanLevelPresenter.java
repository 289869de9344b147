/*
 * Shows a user's point total and level in two text fields. bind writes both values from a
 * PointObject as strings; any other item type leaves the fields untouched.
 */
package app.presenter;

import android.view.View;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.PointObject;
import com.zylp.fitness.R;

public final class GoldBeanLevelPresenter extends ItemPresenter {

	@Override
	public BaseViewHolder createViewHolder(final View itemView) {
		return new GoldBeanLevelViewHolder(itemView);
	}

	@Override
	public int getLayoutId() {
		return R.layout.view_gold_bean_level;
	}

	public final class GoldBeanLevelViewHolder extends BaseViewHolder {

		public final TextView goldBeanView;

		public final TextView levelView;

		public GoldBeanLevelViewHolder(View view) {
			super(view);
			this.goldBeanView = (TextView) view.findViewById(R.id.v_gold_bean);
			this.levelView = (TextView) view.findViewById(R.id.v_level);
		}

		@Override
		public void bind(Object obj) {
			if (obj instanceof PointObject) {
				this.goldBeanView.setText(String.valueOf(((PointObject) obj).getPoint()));
				this.levelView.setText(String.valueOf(((PointObject) obj).getLevel()));
			}
		}

		/**
		 * Nothing is cleared here, so the fields keep their last values until the next PointObject
		 * is bound.
		 */
		@Override
		public void unbind() {
		}
	}
}
