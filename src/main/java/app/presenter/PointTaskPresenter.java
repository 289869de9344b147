/*
 * Binds one point task tile per PointTaskData using the view_point_task layout. The holder looks
 * up the focus layout, the image and the label once. Each bind chooses the image from the task
 * type and the label from the type and state, then attaches the click, focus-setup and
 * focus-animation handlers to the focus layout. unbind removes those three listeners but leaves
 * the image and label for the next bind to overwrite.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.PointTaskData;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import helper.AppUiUtil;

import listener.ItemClickListener;

public final class PointTaskPresenter extends ItemPresenter {
    @Override
    public int getLayoutId() {
        return R.layout.view_point_task;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new PointTaskViewHolder(view);
    }

    public final class PointTaskViewHolder extends BaseViewHolder {
        public final ListenerFocusLineFeedFrameLayout focusLayout;
        public final ImageView imageView;
        public final TextView labelView;

        /**
         * Any of the three lookups can return null when the layout lacks the id, hence the null
         * checks in bind and unbind.
         */
        public PointTaskViewHolder(View view) {
            super(view);
            this.focusLayout = (ListenerFocusLineFeedFrameLayout) view.findViewById(R.id.point_task_parent);
            this.imageView = (ImageView) view.findViewById(R.id.point_task_img);
            this.labelView = (TextView) view.findViewById(R.id.point_task_label);
        }

        @Override
        public void bind(Object item) {
            // Items that are not PointTaskData are skipped entirely, so the tile keeps its
            // previous image, label and listeners.
            if (item instanceof PointTaskData) {
                ListenerFocusLineFeedFrameLayout listenerFocusLineFeedFrameLayout = this.focusLayout;
                if (listenerFocusLineFeedFrameLayout != null) {
                    listenerFocusLineFeedFrameLayout.setPresenterListener(getItemClickListener());
                }
                // Types 0 to 5 each pick a drawable. Any other type leaves imgId at 0 and, when
                // the state is nonzero, also leaves the label unchanged from the previous bind.
                int imgId = 0;
                // Each case sets a type-specific label only when the state is nonzero. Types 0 and
                // 5 use the same have_done text as the state-0 case below.
                switch (((PointTaskData) item).getType()) {
                    case 0:
                        if (((PointTaskData) item).getState() != 0) {
                            if (this.labelView != null) {
                                this.labelView.setText(R.string.have_done);
                            }
                        }
                        imgId = R.drawable.img_task_1;
                        break;
                    case 1:
                        if (((PointTaskData) item).getState() != 0) {
                            if (this.labelView != null) {
                                this.labelView.setText(R.string.goto_order);
                            }
                        }
                        imgId = R.drawable.img_task_2;
                        break;
                    case 2:
                        if (((PointTaskData) item).getState() != 0) {
                            if (this.labelView != null) {
                                this.labelView.setText(R.string.goto_watch);
                            }
                        }
                        imgId = R.drawable.img_task_3;
                        break;
                    case 3:
                        if (((PointTaskData) item).getState() != 0) {
                            if (this.labelView != null) {
                                this.labelView.setText(R.string.goto_invite);
                            }
                        }
                        imgId = R.drawable.img_task_4;
                        break;
                    case 4:
                        if (((PointTaskData) item).getState() != 0) {
                            if (this.labelView != null) {
                                this.labelView.setText(R.string.goto_finish);
                            }
                        }
                        imgId = R.drawable.img_task_5;
                        break;
                    case 5:
                        if (((PointTaskData) item).getState() != 0) {
                            if (this.labelView != null) {
                                this.labelView.setText(R.string.have_done);
                            }
                        }
                        imgId = R.drawable.img_task_6;
                        break;
                }
                // Runs after the switch and overrides the label for every type. For example, type
                // 3 with state 1 shows goto_invite with img_task_4, while type 3 with state 0
                // shows have_done with the same image.
                if (((PointTaskData) item).getState() == 0) {
                    if (this.labelView != null) {
                        this.labelView.setText(R.string.have_done);
                    }
                }
                ImageView imageView = this.imageView;
                if (imageView != null) {
                    imageView.setImageResource(imgId);
                }
                if (this.focusLayout != null) {
                    // The click is handled on the focus layout rather than the root view. The
                    // listener is looked up at click time, and a null listener makes the click do
                    // nothing.
                    this.focusLayout.setOnClickListener(view -> {
                        ItemClickListener itemClickListener = getItemClickListener();
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(item);
                        }
                    });
                }
                if (this.focusLayout != null) {
                    // Focus setup is applied before the focus animation listener is attached, on
                    // every bind.
                    ExtensionUtilKt.setupFocus(this.focusLayout);
                }
                if (this.focusLayout != null) {
                    this.focusLayout.setOnFocusChangeListener((v, hasFocus) -> {
                        AppUiUtil.animateFocus$default(AppUiUtil.INSTANCE, v, hasFocus, 0.0F, 0, 0, 28, null);
                    });
                }
            }
        }

        @Override
        public void unbind() {
            // Only listeners are removed. The image and label stay until the next bind sets them
            // again.
            if (this.focusLayout != null) {
                this.focusLayout.setOnClickListener(null);
            }
            if (this.focusLayout != null) {
                this.focusLayout.setOnFocusChangeListener(null);
            }
            ListenerFocusLineFeedFrameLayout listenerFocusLineFeedFrameLayout = this.focusLayout;
            if (listenerFocusLineFeedFrameLayout != null) {
                listenerFocusLineFeedFrameLayout.setPresenterListener(null);
            }
        }
    }


}
