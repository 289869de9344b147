/*
 * Shows one child label in a program list as two stacked images, a normal one and a current one.
 * The label's focus_column flag decides which image is visible. Focusing a label applies a scaled
 * focus background and reports the item to the listener. Every holder receives each
 * LabelSwitchEvent but redraws only when its item matches the focused or unfocused label. When a
 * label is shown as current, its view id, taken from child_id, becomes the fragment's current
 * column and a ColumnFocusEvent is posted.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.mvp.data.ChildLabel;
import com.selrito.androidtv.ui.fragment.ProgramListFragment;
import com.zylp.fitness.R;

import d6.Subscription;

import h4.AppUiUtil;

import o3.ItemClickListener;

import p3.ColumnFocusEvent;
import p3.LabelSwitchEvent;

import t4.EventBus;
import t4.ImageLoader;

public final class ProgramChildLabelPresenter extends ItemPresenter {
    @Override
    public int getLayoutId() { return R.layout.program_list_child_label_image_view; }

    @Override
    public BaseViewHolder createViewHolder(View itemView) { return new ChildLabelViewHolder(itemView); }

    public static final class ChildLabelViewHolder extends BaseViewHolder {
        public final ImageView labelImage = itemView.findViewById(R.id.label_iv_image);
        public final ImageView focusLabelImage = itemView.findViewById(R.id.label_current_iv_image);
        public Subscription subscription;

        public ChildLabelViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(final Object item) {
            if(!(item instanceof ChildLabel)) return;

            // The lambda passes this holder, so the static handler can reach the holder's
            // listener.
            itemView.setOnFocusChangeListener((v, hasFocus) -> onLabelFocusChanged(this, item, v, hasFocus));

            // The view id comes from child_id. updateLabelVisibility later publishes this id as
            // the current column.
            itemView.setId(Integer.valueOf(((ChildLabel) item).getChild_id()));

            // Every bound holder receives each LabelSwitchEvent. onChildLabelEvent filters by
            // equality with the bound item.
            subscription = EventBus.Companion.getInstance().subscribe(LabelSwitchEvent.class, event -> onChildLabelEvent(item, this, event));

            // mask 4: the third parameter takes its default value
            ImageLoader.loadImage$default(ImageLoader.instance, labelImage, ((ChildLabel) item).getImg_nor(), 0, 4, null);
            ImageLoader.loadImage$default(ImageLoader.instance, focusLabelImage, ((ChildLabel) item).getImg_cur(), 0, 4, null);

            // This runs last so the view id is already set when a current label publishes it.
            updateLabelVisibility((ChildLabel) item);
        }

        private static void onChildLabelEvent(Object item, ChildLabelViewHolder holder, LabelSwitchEvent event) {
            // The label from the event is passed on, not the bound item, so the event's
            // focus_column decides visibility. If the item equals both labels, only the focused
            // branch runs.
            if (item.equals(event.getFocusedLabel())) {
                holder.updateLabelVisibility(event.getFocusedLabel());
            } else if (item.equals(event.getUnfocusedLabel())) {
                holder.updateLabelVisibility(event.getUnfocusedLabel());
            }
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            ImageLoader.instance.clear(labelImage);
            ImageLoader.instance.clear(focusLabelImage);
            EventBus.Companion.getInstance().unsubscribe(subscription);
        }

        private static void onLabelFocusChanged(ChildLabelViewHolder holder, Object item, View v, boolean hasFocus) {
            // mask 16: the last parameter takes its default value
            AppUiUtil.applyFocusEffect$default(AppUiUtil.instance, v, hasFocus, 1.05f, R.drawable.program_list_child_label_focus_background, 0, 16, null);

            if(hasFocus) {
                ItemClickListener listener = holder.getListener();
                if (listener != null) listener.onItemClick(item);
            }
        }

        public void updateLabelVisibility(ChildLabel item) {
            // A current label hides the normal image, shows the current one, sets the static
            // current column and posts ColumnFocusEvent with the view id. A label that is not
            // current only swaps the images back.
            if (item.getFocus_column()) {
                if (labelImage != null) labelImage.setVisibility(View.GONE);
                if (focusLabelImage != null) focusLabelImage.setVisibility(View.VISIBLE);

                ProgramListFragment.Companion.setCurrentColumn(itemView.getId());
                EventBus.Companion.getInstance().post(new ColumnFocusEvent(itemView.getId()));
            } else {
                if (labelImage != null) labelImage.setVisibility(View.VISIBLE);
                if (focusLabelImage != null) focusLabelImage.setVisibility(View.GONE);
            }
        }
    }
}
