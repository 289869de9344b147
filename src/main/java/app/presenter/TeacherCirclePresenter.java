/*
 * Shows a teacher card from a Teacher item: name, header image and three label image views. A
 * click goes either to the teacher's detail or to the favorite-teachers list. An id that is empty
 * or "0" opens the favorites list, any other id opens that teacher's detail, and both paths record
 * a person_teacher tracking event. Items flagged as the default teacher receive the presenter's
 * focus tag. unbind removes the listeners and the frame layout's presenter listener and clears
 * text and images.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Teacher;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import d6.Subscription;

import h4.AppTracker;
import h4.AppUiUtil;
import h4.Navigator;

import t4.AppLog;
import t4.EventBus;
import t4.ImageLoader;

public final class TeacherCirclePresenter extends ItemPresenter {
    /**
     * Passed to setFocusTag only for items whose isDefaultTeacher returns true, which is why the
     * inner holder is not static.
     */
    public final String focusTag;

    public TeacherCirclePresenter(String focusTag) { this.focusTag = focusTag; }

    public final String getFocusTag() { return focusTag; }

    @Override
    public int getLayoutId() { return R.layout.teacher_circle_view; }

    @Override
    public BaseViewHolder createViewHolder(View itemView) { return new TeacherCircleViewHolder(itemView); }

    public final class TeacherCircleViewHolder extends BaseViewHolder {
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

        public TeacherCircleViewHolder(View itemView) { super(itemView); }

        @Override
        public void bind(final Object item) {
            // Items of any other type are skipped, and no listeners or views are touched.
            if(!(item instanceof Teacher)) return;

            if (frameLayout != null) frameLayout.setPresenterListener(getListener());

            // mask 28: the last three parameters take their default values
            itemView.setOnFocusChangeListener((v, hasFocus) -> AppUiUtil.applyFocusEffect$default(AppUiUtil.instance, v, hasFocus, 0.0F, 0, 0, 28, null));

            if (frameLayout != null) frameLayout.setPresenterListener(getListener());

            itemView.setOnFocusChangeListener((v, hasFocus) -> AppUiUtil.applyFocusEffect$default(AppUiUtil.instance, v, hasFocus, 0.0F, 0, 0, 28, null));

            if (nameText != null) nameText.setText(((Teacher) item).getName());

            ImageLoader.instance.loadHeader(avatarImage, ((Teacher) item).getImg_header(), 1);

            loadLabels(((Teacher) item).getLabel_images(), labelImage1, labelImage2, labelImage3);

            itemView.setOnClickListener(v -> {
                // Logs the item's string form under the TeacherInfo tag before routing.
                AppLog.debug("TeacherInfo", String.valueOf(item));

                // Example: an id of "" or "0" opens the favorites list and tracks a fixed label,
                // while an id of "12" opens detail for 12 and tracks "12". getId() must not be
                // null, because length() is called on it first.
                if(((Teacher) item).getId().length() == 0 || ((Teacher) item).getId().equals("0")) {
                    Navigator.instance.openFavoriteTeachers(itemView.getContext());
                    AppTracker.instance.track(v.getContext(), "person_teacher", "更多收藏的老师");
                } else {
                    Navigator.instance.openTeacherDetail(itemView.getContext(), ((Teacher) item).getId());
                    AppTracker.instance.track(v.getContext(), "person_teacher", ((Teacher) item).getId());
                }
            });

            if (itemView != null) ExtensionUtilKt.setupFocus(itemView);

            // Teachers that are not the default get no tag. For the default teacher, the tag is
            // set last, after setupFocus.
            if(((Teacher) item).isDefaultTeacher()) setFocusTag(itemView, focusTag);//Set focus to default position
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            if (frameLayout != null) frameLayout.setPresenterListener(null);
            ImageLoader.instance.clear(avatarImage);
            if (nameText != null) nameText.setText(null);
            // bind never sets idText or levelText, but unbind still clears them along with the
            // name.
            if (idText != null) idText.setText(null);
            if (levelText != null) levelText.setText(null);

            ImageLoader.instance.clear(labelImage1);
            ImageLoader.instance.clear(labelImage2);
            ImageLoader.instance.clear(labelImage3);
            // Both subscription handles are released, and busSubscription is checked for null
            // before its own unsubscribe call.
            EventBus.Companion.getInstance().unsubscribe(subscription);
            if (busSubscription != null) busSubscription.unsubscribe();
        }
    }
}
