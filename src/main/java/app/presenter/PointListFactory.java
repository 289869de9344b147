/*
 * Presents one points-history row from a PointListItem. Bind fills the title, signed points, date
 * and a type-dependent icon, and hides the separator line for head rows. It also adds a focus
 * effect and subscribes to PointEvent on the shared EventBus. A PointEvent whose position equals
 * the row's data index makes that row request focus. Unbind removes the focus listener and hands
 * the subscription back to EventBus.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.PointListItem;
import com.zylp.fitness.R;

import d6.k_2;
import event.PointEvent;
import helper.AppUiUtil;
import p5.n_2;
import tools.EventBus;

public final class PointListFactory extends ItemPresenter {
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new PointListHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_point_list;
    }

    public final class PointListHolder extends BaseViewHolder {
        /**
         * Handle from EventBus.subscribe. It stays null when the bound data is not a
         * PointListItem, because bind only subscribes in that branch.
         */
        public k_2 subscription;

        public PointListHolder(View view) {
            super(view);
        }

        @Override
        public void bind(Object data) {
            String numberText;
            if (data instanceof PointListItem) {
                this.itemView.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
                ((TextView) this.itemView.findViewById(R.id.item_point_list_title)).setText(((PointListItem) data).getComment());
                // When the n_2.u check of the points string against "-" holds, the text is shown
                // unchanged; otherwise "+" is prepended, so "15" becomes "+15".
                if (n_2.u(((PointListItem) data).getGive_point(), "-", false, 2, null)) {
                    numberText = String.valueOf(((PointListItem) data).getGive_point());
                } else {
                    numberText = "+" + ((PointListItem) data).getGive_point();
                }
                ((TextView) this.itemView.findViewById(R.id.item_point_list_number)).setText(numberText);
                ((TextView) this.itemView.findViewById(R.id.item_point_list_date)).setText(((PointListItem) data).getLast_time());
                // the icon depends on the record type and on the sign of the points
                int iconResId = R.drawable.ic_shopping;
                // Trace: type "204" gets the calendar icon, and "207", "208" and "209" keep the
                // shopping icon whatever the points. Any other type gets the reward icon, unless
                // the same "-" check used for the number holds, in which case shopping stays.
                switch (((PointListItem) data).getType()) {
                    case "204":
                        iconResId = R.drawable.ic_calandar;
                        break;
                    case "207":
                    case "208":
                    case "209":
                        break;
                    default:
                        if (!n_2.u(((PointListItem) data).getGive_point(), "-", false, 2, null)) {
                            iconResId = R.drawable.ic_reward;
                        }
                        break;
                }
                ((ImageView) this.itemView.findViewById(R.id.item_point_list_icon)).setImageResource(iconResId);
                // A head row hides the line but keeps its space.
                this.itemView.findViewById(R.id.item_point_list_head_line).setVisibility(((PointListItem) data).isHead() ? View.INVISIBLE : View.VISIBLE);
                // Each bound row listens for PointEvent until unbind. The row whose data index
                // equals the event position takes focus.
                this.subscription = EventBus.Companion.getInstance().subscribe(PointEvent.class, event -> onPointEvent(data, this, event));
            }
        }

        public static final void onFocusChanged(View v, boolean hasFocus) {
            // Passes an explicit 1.0f value, the point-row focus background and a white colour
            // resource, where the other presenters here use the default form.
            AppUiUtil.INSTANCE.applyFocusEffect(v, hasFocus, 1.0f, R.drawable.point_item_focus_background, R.color.white90);
        }

        public static final void onPointEvent(Object data, PointListHolder holder, PointEvent event) {
            // The cast relies on the subscription being created only inside the PointListItem
            // branch of bind.
            if (event.getPosition() == ((PointListItem) data).getDataIndex()) {
                holder.itemView.requestFocus();
            }
        }

        @Override
        public void unbind() {
            this.itemView.setOnFocusChangeListener(null);
            // Passes the stored handle to EventBus rather than calling unsubscribe on it as
            // LoginFactory does.
            EventBus.Companion.getInstance().unsubscribe(this.subscription);
        }
    }
}
