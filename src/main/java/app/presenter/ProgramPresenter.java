/*
 * Presents a program tile for two data types, TeacherProgram and Program, which share the
 * program_image_view layout. bind sets a focus animation and click handling, loads the image and
 * name, picks a free or new badge, and for Program items also sets up-navigation and may subscribe
 * to ProgramListFocusEvent so the tile takes focus on request. unbind clears listeners, image,
 * name and badge and unsubscribes, so a recycled holder starts blank. Clicks open the program
 * through Navigator; Program clicks also report a tracking event.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Objects;

import com.selrito.androidtv.mvp.data.Program;
import com.selrito.androidtv.mvp.data.TeacherProgram;
import com.selrito.androidtv.ui.fragment.ProgramListFragment;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import d6.k_2;

import app.helper.AppTracker;
import app.helper.AppUiUtil;
import app.helper.Navigator;
import app.model.ProgramListFocusEvent;

import app.util.EventBus;
import app.util.ImageLoader;

public final class ProgramPresenter extends ItemPresenter {
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ProgramViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.program_image_view;
    }

    public static final class ProgramViewHolder extends BaseViewHolder {
        public final ImageView imageView;
        public final TextView freeLabel;
        public final TextView nameView;
        /**
         * Written by bind only for Program items flagged is_program_list_enter_focus; unbind
         * passes it to EventBus.unsubscribe.
         */
        public k_2 subscription;

        public ProgramViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.pi_iv_image);
            freeLabel = view.findViewById(R.id.free_label);
            nameView = view.findViewById(R.id.pi_tv_name);
        }

        /**
         * Scales the tile through animateFocus and makes the name's selected state follow focus.
         */
        private static void onFocusChanged(ProgramViewHolder holder, View view, boolean hasFocus) {
            AppUiUtil.animateFocus(AppUiUtil.INSTANCE, view, hasFocus, 0.0f, 0, 0, 28, null);
            TextView nv = holder.nameView;
            if (nv != null) {
                nv.setSelected(hasFocus);
            }
        }

        private static void onTeacherProgramClick(ProgramViewHolder holder, Object item, View view) {
            // A TeacherProgram carries no column, so null goes where the Program click passes
            // from_column_id.
            Navigator.openProgram(Navigator.INSTANCE, holder.itemView.getContext(), null, ((TeacherProgram) item).getProgram_id(), null, 8, null);
        }

        private static void onProgramClick(ProgramViewHolder holder, Object item, View view) {
            Navigator.openProgram(Navigator.INSTANCE, holder.itemView.getContext(), ((Program) item).getFrom_column_id(), ((Program) item).getProgram_id(), null, 8, null);
            // After navigation, logs an event named by the item's umeng_event together with its
            // program_name.
            AppTracker.INSTANCE.trackEvent(view.getContext(), ((Program) item).getUmeng_event(), ((Program) item).getProgram_name());
        }

        private static void onProgramListFocusRequest(ProgramViewHolder holder, ProgramListFocusEvent event) {
            // Only events whose shouldFocus is true pull focus to this tile; others are ignored.
            if (event.shouldFocus()) {
                holder.itemView.requestFocus();
            }
        }

        @Override
        public void bind(Object item) {
            // Set before the type checks, so an item of any type gets the focus animation and is
            // made clickable.
            itemView.setOnFocusChangeListener((view, hasFocus) -> onFocusChanged(this, view, hasFocus));
            if (itemView != null) {
                ExtensionUtilKt.setupClickable(itemView);
            }
            // Tested first, so an item matching both types takes this branch.
            if (item instanceof TeacherProgram) {
                // TeacherProgram always uses the horizontal image and plain loadImage rather than
                // loadDefault.
                ImageLoader.INSTANCE.loadImage(imageView, ((TeacherProgram) item).getImage_hori());
                TextView nv = nameView;
                if (nv != null) {
                    nv.setText(((TeacherProgram) item).getProgram_name());
                }
                // Label rule: a pay type other than "0", null included, shows label_free;
                // otherwise is_new equal to "1" shows label_new. If neither applies, the label
                // stays as unbind left it: empty and hidden.
                if (!Objects.equals(((TeacherProgram) item).getPay_type(), "0")) {
                    TextView fl = freeLabel;
                    if (fl != null) {
                        fl.setText(R.string.label_free);
                    }
                    TextView fl2 = freeLabel;
                    if (fl2 != null) {
                        fl2.setVisibility(View.VISIBLE);
                    }
                } else if (Objects.equals(((TeacherProgram) item).is_new(), "1")) {
                    TextView fl = freeLabel;
                    if (fl != null) {
                        fl.setText(R.string.label_new);
                    }
                    TextView fl2 = freeLabel;
                    if (fl2 != null) {
                        fl2.setVisibility(View.VISIBLE);
                    }
                }
                itemView.setOnClickListener(view -> onTeacherProgramClick(this, item, view));
            } else if (item instanceof Program) {
                // The orientation flag picks the horizontal or vertical image for Program items.
                if (((Program) item).is_horit()) {
                    ImageLoader.loadDefault(ImageLoader.INSTANCE, imageView, ((Program) item).getImage_hori(), 0, 4, null);
                } else {
                    ImageLoader.loadDefault(ImageLoader.INSTANCE, imageView, ((Program) item).getImage_vert(), 0, 4, null);
                }
                TextView nv = nameView;
                if (nv != null) {
                    nv.setText(((Program) item).getProgram_name());
                }
                // Same badge rule as above on Program's fields, for example pay_type "2" gives
                // label_free, pay_type "0" with is_new "1" gives label_new, and "0" with "0"
                // leaves the badge hidden.
                if (!Objects.equals(((Program) item).getPay_type(), "0")) {
                    TextView fl = freeLabel;
                    if (fl != null) {
                        fl.setText(R.string.label_free);
                    }
                    TextView fl2 = freeLabel;
                    if (fl2 != null) {
                        fl2.setVisibility(View.VISIBLE);
                    }
                } else if (Objects.equals(((Program) item).is_new(), "1")) {
                    TextView fl = freeLabel;
                    if (fl != null) {
                        fl.setText(R.string.label_new);
                    }
                    TextView fl2 = freeLabel;
                    if (fl2 != null) {
                        fl2.setVisibility(View.VISIBLE);
                    }
                }
                // The lambda holds the item bound now; unbind removes it.
                itemView.setOnClickListener(view -> onProgramClick(this, item, view));
                // For flagged items, pressing up from this tile moves focus to the sub-column view
                // id supplied by ProgramListFragment; other items keep the default up search.
                if (((Program) item).is_focus_sub_column()) {
                    itemView.setNextFocusUpId(ProgramListFragment.Companion.getSubColumnId());
                } else {
                    // NO_ID resets an up target left by a previous item bound to this recycled
                    // view.
                    itemView.setNextFocusUpId(View.NO_ID);
                }
                if (((Program) item).is_program_list_enter_focus()) {
                    // The lambda holds this holder, so the bus keeps it reachable until unbind
                    // unsubscribes.
                    subscription = EventBus.Companion.getInstance().subscribe(ProgramListFocusEvent.class, event -> onProgramListFocusRequest(this, event));
                }
            }
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(imageView);
            TextView nv = nameView;
            if (nv != null) {
                // Resets the selected state that onFocusChanged may have left true.
                nv.setSelected(false);
            }
            TextView nv2 = nameView;
            if (nv2 != null) {
                nv2.setText(null);
            }
            TextView fl = freeLabel;
            if (fl != null) {
                fl.setText(null);
                // GONE rather than INVISIBLE, so an unlabeled tile reserves no space for the
                // badge.
                fl.setVisibility(View.GONE);
            }
            EventBus.Companion.getInstance().unsubscribe(subscription);
        }
    }
}
