/*
 * Presents one order row in a list: the presenter supplies the my_order_view layout and creates
 * OrderViewHolder, which looks up its child views once in its constructor. bind fills the image
 * and four text fields from an Order, wires focus and click listeners on the order button, and may
 * claim default focus with the presenter's focusTag. unbind reverses these steps so the row can be
 * reused for another order. Items that are not an Order leave the row untouched.
 */
package app.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Order;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import app.helper.DialogUtils;
import app.util.ImageLoader;

public final class OrderPresenter extends ItemPresenter {
    /**
     * Tag handed to setDefaultFocus when a bound order is flagged as default focus; it is fixed
     * for this presenter's lifetime and read by every holder it creates.
     */
    public final String focusTag;

    public OrderPresenter(String focusTag) {
        this.focusTag = focusTag;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new OrderViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.my_order_view;
    }

    public final String getFocusTag() {
        return focusTag;
    }

    /**
     * Non-static inner class, so bind can read focusTag from the presenter that created the
     * holder.
     */
    public final class OrderViewHolder extends BaseViewHolder {
        public final ImageView imageView;
        public final TextView timeAddView;
        public final TextView payTypeView;
        public final TextView timeFinishView;
        public final TextView channelView;
        public final TextView xdView;
        /**
         * The order button's label from the layout; unbind clears the button's text and bind puts
         * this back.
         */
        public final CharSequence xdLabel;

        /**
         * Each view is looked up once here; a field is null when the layout lacks that id, which
         * is why most later uses check for null first.
         */
        public OrderViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.mo_iv_image);
            timeAddView = view.findViewById(R.id.mo_tv_time_add);
            payTypeView = view.findViewById(R.id.mo_tv_pay_type_desc);
            timeFinishView = view.findViewById(R.id.mo_tv_time_finish);
            channelView = view.findViewById(R.id.mo_tv_channel_desc);
            xdView = view.findViewById(R.id.mo_tv_xd);
            xdLabel = xdView != null ? xdView.getText() : null;
        }

        /**
         * Focus listener body: a focused button gets black1 text and an unfocused one gets white,
         * resolved through getColorCompat with the row's context; the view argument is ignored and
         * holder.xdView is always the target.
         */
        private static void updateXdTextColor(OrderViewHolder holder, View view, boolean hasFocus) {
            TextView target;
            Context context;
            int color;
            if (hasFocus) {
                target = holder.xdView;
                context = holder.itemView.getContext();
                color = R.color.black1;
            } else {
                target = holder.xdView;
                context = holder.itemView.getContext();
                color = R.color.white;
            }
            target.setTextColor(ExtensionUtilKt.getColorCompat(context, color));
        }

        private static void onOrderClick(OrderViewHolder holder, Object item, View view) {
            // The item is captured at bind time, so the dialog opens for the product_id of the
            // order bound when the listener was set.
            DialogUtils.showProduct(DialogUtils.INSTANCE, holder.itemView.getContext(), ((Order) item).getProduct_id(), null, null, null, null, 60, null);
        }

        @Override
        public void bind(Object item) {
            // Non-Order items return before any listener is set, so the row keeps whatever the
            // last unbind left.
            if (!(item instanceof Order)) {
                return;
            }
            TextView xd = xdView;
            if (xd != null) {
                // Restores the label that unbind cleared, before the focus listener starts
                // recoloring it.
                xd.setText(xdLabel);
                xd.setOnFocusChangeListener((view, hasFocus) -> updateXdTextColor(this, view, hasFocus));
            }
            ImageLoader.loadDefault(ImageLoader.INSTANCE, imageView, ((Order) item).getImage(), 0, 4, null);
            // Each line is a localized prefix followed directly by the raw field, for example the
            // order_date_hint text then time_add with no separator added here; a null field
            // appends the text null.
            String timeAdd = itemView.getContext().getString(R.string.order_date_hint) + ((Order) item).getTime_add();
            TextView ta = timeAddView;
            if (ta != null) {
                ta.setText(timeAdd);
            }
            String payType = itemView.getContext().getString(R.string.order_price_hint) + ((Order) item).getPay_type_desc();
            TextView pt = payTypeView;
            if (pt != null) {
                pt.setText(payType);
            }
            String timeFinish = itemView.getContext().getString(R.string.order_date_limit) + ((Order) item).getTime_finish();
            TextView tf = timeFinishView;
            if (tf != null) {
                tf.setText(timeFinish);
            }
            TextView channel = channelView;
            if (channel != null) {
                channel.setText(((Order) item).getChannel_desc());
            }
            TextView xd2 = xdView;
            if (xd2 != null) {
                // The click lambda holds this holder and item until unbind removes it, so a click
                // opens the order bound at that moment.
                xd2.setOnClickListener(view -> onOrderClick(this, item, view));
            }
            TextView xd3 = xdView;
            if (xd3 != null) {
                // Runs after the click listener is attached, on the same button.
                ExtensionUtilKt.setupClickable(xd3);
            }
            // Only flagged orders claim default focus; other rows leave focus where it is.
            if (((Order) item).isDefaultFocus()) {
                setDefaultFocus(xdView, focusTag);
            }
        }

        /**
         * Clears the image load, all texts and the order button's listeners so a recycled row
         * shows no data from the previous order and does not open it.
         */
        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(imageView);
            TextView ta = timeAddView;
            if (ta != null) {
                ta.setText(null);
            }
            TextView pt = payTypeView;
            if (pt != null) {
                pt.setText(null);
            }
            TextView tf = timeFinishView;
            if (tf != null) {
                tf.setText(null);
            }
            TextView ch = channelView;
            if (ch != null) {
                ch.setText(null);
            }
            TextView xd = xdView;
            if (xd != null) {
                xd.setText(null);
                xd.setOnFocusChangeListener(null);
                xd.setOnClickListener(null);
            }
        }
    }
}
