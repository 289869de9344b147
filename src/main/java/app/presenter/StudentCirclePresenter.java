/*
 * Shows a student card from a CommonInterest item: nickname, level, avatar and three label image
 * views, with the id line left blank. A click opens classmate detail when umeng_event equals
 * find_classmate and student detail otherwise, then records a tracking event named by umeng_event
 * with the item id. bind sets the focus effect, the click handler and the frame layout's presenter
 * listener. unbind removes these and clears text and images, so a recycled holder shows nothing
 * stale.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.CommonInterest;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import d6.Subscription;

import h4.AppTracker;
import h4.AppUiUtil;
import h4.Navigator;

import t4.EventBus;
import t4.ImageLoader;

public final class StudentCirclePresenter extends ItemPresenter {
    @Override
    public int getLayoutId() { return R.layout.student_circle_view; }

    @Override
    public BaseViewHolder createViewHolder(View itemView) { return new StudentCircleViewHolder(itemView); }

    public final class StudentCircleViewHolder extends BaseViewHolder {
        /**
         * Gets the presenter's listener on bind and null on unbind.
         */
        public final ListenerFocusLineFeedFrameLayout frameLayout = itemView.findViewById(R.id.piv_parent);
        public final ImageView avatarImage = itemView.findViewById(R.id.piv_iv_head);
        public final TextView nameText = itemView.findViewById(R.id.piv_tv_name);
        public final TextView idText = itemView.findViewById(R.id.piv_tv_id);
        public final TextView levelText = itemView.findViewById(R.id.piv_tv_level);
        public final ImageView labelImage1 = itemView.findViewById(R.id.il_iv_label1);
        public final ImageView labelImage2 = itemView.findViewById(R.id.il_iv_label2);
        public final ImageView labelImage3 = itemView.findViewById(R.id.il_iv_label3);

        public Subscription subscription;
        public Subscription busSubscription;

        public StudentCircleViewHolder(View itemView) { super(itemView); }

        @Override
        public void bind(final Object item) {
            // Items that are not CommonInterest are skipped, leaving the holder as unbind last
            // left it.
            if(!(item instanceof CommonInterest)) return;

            if (frameLayout != null) frameLayout.setPresenterListener(getListener());

            // mask 28: the last three parameters take their default values
            itemView.setOnFocusChangeListener((v, hasFocus) -> AppUiUtil.applyFocusEffect$default(AppUiUtil.instance, v, hasFocus, 0.0F, 0, 0, 28, null));

            itemView.setOnClickListener(v -> {
                // Putting the constant first keeps a null umeng_event from throwing, and such an
                // item goes to student detail.
                if("find_classmate".equals(((CommonInterest) item).getUmeng_event()))
                    Navigator.instance.openClassmateDetail(itemView.getContext(), ((CommonInterest) item).getId());
                else
                    Navigator.instance.openStudentDetail(itemView.getContext(), ((CommonInterest) item).getId());

                // Tracking runs after navigation and uses umeng_event as the event name, so a
                // find_classmate click is logged under find_classmate with the item id.
                AppTracker.instance.track(v.getContext(), ((CommonInterest) item).getUmeng_event(), ((CommonInterest) item).getId());
            });

            if (itemView != null) ExtensionUtilKt.setupFocus(itemView);

            if (nameText != null) nameText.setText(((CommonInterest) item).getNick_name());

            // The id line is set to empty text on every successful bind.
            if (idText != null) idText.setText("");

            if (levelText != null) levelText.setText(((CommonInterest) item).getLevel());

            ImageLoader.instance.loadAvatar(avatarImage, ((CommonInterest) item).getHead_portrait());

            loadLabels(((CommonInterest) item).getLabel_images(), labelImage1, labelImage2, labelImage3);
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            if (frameLayout != null) frameLayout.setPresenterListener(null);
            ImageLoader.instance.clear(avatarImage);
            if (nameText != null) nameText.setText(null);
            if (idText != null) idText.setText(null);
            if (levelText != null) levelText.setText(null);

            ImageLoader.instance.clear(labelImage1);
            ImageLoader.instance.clear(labelImage2);
            ImageLoader.instance.clear(labelImage3);
            // Both subscription handles are released here, and busSubscription is checked for null
            // before its own unsubscribe call.
            EventBus.Companion.getInstance().unsubscribe(subscription);
            if (busSubscription != null) busSubscription.unsubscribe();
        }
    }
}
