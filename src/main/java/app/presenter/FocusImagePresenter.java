/*
 * Binds one focusable image tile for six kinds of item: LinkImage, ActionImage, Recommend, Column,
 * Rebo and Detail. Each bind first installs the focus animation and the shared item click
 * listener. It then picks a branch by the item's class, which loads the image and sets a click
 * action that either navigates through Navigator or reports to the ItemClickListener. A Recommend
 * that focuses a sub column also subscribes to FocusDownEvent on the EventBus. unbind removes the
 * listeners, the image and that subscription, so binds and unbinds must alternate on one holder.
 */
package app.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.selrito.androidtv.mvp.data.Column;
import com.selrito.androidtv.mvp.data.Detail;
import com.selrito.androidtv.mvp.data.Rebo;
import com.selrito.androidtv.mvp.data.Recommend;
import com.selrito.androidtv.ui.fragment.ProgramListFragment;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import d6.k_2;

import helper.AppTracker;
import helper.AppUiUtil;
import helper.Navigator;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import analytics.EventParams;

import listener.ItemClickListener;

import model.ActionImage;
import model.FocusDownEvent;
import model.LinkImage;

import util.EventBus;
import util.ImageLoader;

/**
 * 单张图片
 *
 * @property label 文字
 */
public final class FocusImagePresenter extends ItemPresenter {

    /**
     * Passed only to setDefaultFocus. When it is null, no tile of this presenter requests default
     * focus.
     */
    public final String label;

    /**
     * Bit 0 of mask says the label was left out, so the label becomes null. For example, mask 1
     * gives null and mask 0 keeps the given label. The marker is not read.
     */
    public FocusImagePresenter(String label, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? null : label);
    }

    public FocusImagePresenter(String label) {
        this.label = label;
    }

    @Override
    public int getLayoutId() {
        return R.layout.focus_image_view;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new FocusImageViewHolder(view);
    }

    public final String getLabel() {
        return this.label;
    }

    public final class FocusImageViewHolder extends BaseViewHolder {
        public final ImageView imageView;
        public final ListenerFocusLineFeedFrameLayout focusLayout;
        /**
         * Set only by a Recommend bind and handed to EventBus in unbind.
         */
        public k_2 eventSubscription;

        public FocusImageViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.fiv_iv_image);
            this.focusLayout = (ListenerFocusLineFeedFrameLayout) view.findViewById(R.id.fiv_parent);
        }

        @Override
        public void bind(Object item) {

            // Installed for every item type, before the type check, and removed in unbind.
            view.setOnFocusChangeListener((view, hasFocus) -> {
                AppUiUtil.animateFocus$default(AppUiUtil.INSTANCE, view, hasFocus, 0.0F, 0, 0, 28, null);
            });
            if (view != null){
                ExtensionUtilKt.setupFocus(view);
            }
            if (focusLayout != null) {
                // The listener is read at bind time. A listener set on the presenter after this
                // bind reaches the layout only on the next bind.
                focusLayout.setPresenterListener(getItemClickListener());
            }
            String label = getLabel();
            if (item instanceof LinkImage) {
                LinkImage channel = (LinkImage) item;
                // Only a null URL falls back to the local image. Any non-null URL, even an empty
                // one, goes to the network loader.
                if (channel.getImageUrl() == null) {
                    ImageLoader.loadLocal$default(ImageLoader.INSTANCE, this.imageView, channel.getLocalImage(), 0, 4, null);
                } else {
                    ImageLoader.load$default(ImageLoader.INSTANCE, this.imageView, channel.getImageUrl(), 0, 4, null);
                }

                view.setOnClickListener(v -> {
                    Navigator navigator = Navigator.INSTANCE;
                    Context context = view.getContext();
                    navigator.openLinkImage(context, channel);
                });
                return;
            }
            // The click goes to the shared ItemClickListener, not to Navigator. The listener is
            // looked up when the click happens, so a null listener at that moment makes the click
            // do nothing.
            if (item instanceof ActionImage) {

                ActionImage actionImage = (ActionImage) item;
                if (actionImage.getImageUrl() == null) {
                    ImageLoader.loadLocal$default(ImageLoader.INSTANCE, this.imageView, actionImage.getLocalImage(), 0, 4, null);
                } else {
                    ImageLoader.load$default(ImageLoader.INSTANCE, this.imageView, actionImage.getImageUrl(), 0, 4, null);
                }

                view.setOnClickListener(v -> {
                    ItemClickListener itemClickListener = getItemClickListener();
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(item);
                    }
                });
                // Only type -13 asks for default focus, and only when a label was given.
                if (actionImage.getType() == -13 && label != null) {
                    setDefaultFocus(view, label);
                }
                return;
            }
            if (item instanceof Recommend) {
                view.setOnClickListener(v -> {
                    Navigator navigator = Navigator.INSTANCE;
                    Context context = view.getContext();
                    navigator.openRecommend(context, (Recommend) item);
                });
                ImageLoader.load$default(ImageLoader.INSTANCE, this.imageView, ((Recommend) item).getItem_img(), 0, 4, null);
                // The sub column view id is the first down target. Each FocusDownEvent received
                // afterwards replaces it with the event's view id until unbind unsubscribes.
                if (((Recommend) item).is_focus_sub_column()) {
                    view.setNextFocusDownId(ProgramListFragment.Companion.getSubColumnViewId());
                    this.eventSubscription = EventBus.Companion.getInstance().subscribe(FocusDownEvent.class, event -> {
                        view.setNextFocusDownId(event.getViewId());
                    });
                } else {
                    // Other items keep the default down search, also in a recycled tile.
                    view.setNextFocusDownId(View.NO_ID);
                }
                // Checked after the down-focus setup, so a tile can both follow FocusDownEvent and
                // request default focus.
                if (((Recommend) item).isDefaultFocus() && label != null) {
                    setDefaultFocus(view, label);
                }
                return;
            }
            if (item instanceof Column) {
                ImageLoader.load$default(ImageLoader.INSTANCE, this.imageView, ((Column) item).getImage(), 0, 4, null);

                view.setOnClickListener(v -> {

                    String column_id = ((Column) item).getColumn_id();
                    String parent_ids = ((Column) item).getParent_ids();
                    // The tracking event is sent on every column click, before any of the three
                    // routes is chosen.
                    AppTracker.INSTANCE.onEvent(v.getContext(), ((Column) item).getUmeng_event(), EventParams.INSTANCE.ofColumn(column_id));
                    // Routes by id, then by parents. A column_id of "0" opens the column home even
                    // when parent_ids is set. Null or whitespace-only parent_ids such as "  " open
                    // the column by id alone. Any other parent_ids, for example "12", open the sub
                    // column with both values.
                    if ("0".equals(column_id)) {
                        Navigator navigator = Navigator.INSTANCE;
                        Context context = v.getContext();
                        navigator.openColumnHome(context);
                    } else if (parent_ids == null || StringsKt.isBlank(parent_ids)) {
                        Navigator navigator = Navigator.INSTANCE;
                        Context context = view.getContext();
                        Navigator.openColumn$default(navigator, context, column_id, null, 4, null);
                    } else {
                        Navigator navigator = Navigator.INSTANCE;
                        Context context = view.getContext();
                        navigator.openSubColumn(context, parent_ids, column_id);
                    }
                });
                return;
            }

            if (item instanceof Rebo) {
                Rebo rebo = (Rebo) item;
                // The horizontal image is used unless it is exactly the empty string. A null
                // horizontal image is still passed to the loader and does not fall back to the
                // vertical one.
                if (!"".equals(rebo.getImage_hori())) {
                    ImageLoader.load$default(ImageLoader.INSTANCE, this.imageView, rebo.getImage_hori(), 0, 4, null);
                } else {
                    ImageLoader.load$default(ImageLoader.INSTANCE, this.imageView, rebo.getImage_vert(), 0, 4, null);
                }
                view.setOnClickListener(v -> {

                    // A program id of "0" opens the Rebo home, and any other id opens that
                    // program.
                    if ("0".equals(rebo.getProgram_id())) {
                        Navigator navigator = Navigator.INSTANCE;
                        Context context = view.getContext();
                        navigator.openReboHome(context);

                    } else {
                        Navigator navigator = Navigator.INSTANCE;
                        Context context = view.getContext();
                        Navigator.openProgram$default(navigator, context, null, rebo.getProgram_id(), null, 8, null);
                    }
                });
                return;
            }
            // Items of no handled class get only the focus setup from above: no image and no click
            // action.
            if (!(item instanceof Detail)) {
                return;
            }
            ImageLoader.load$default(ImageLoader.INSTANCE, this.imageView, ((Detail) item).getItem_img(), 0, 4, null);

            view.setOnClickListener(v -> {
                Navigator navigator = Navigator.INSTANCE;
                Context context = view.getContext();
                navigator.openDetail(context, (Detail) item);
            });
        }

        @Override
        public void unbind() {
            // Clearing both listeners keeps a recycled tile from running a click or focus action
            // that captured the old item.
            view.setOnFocusChangeListener(null);
            view.setOnClickListener(null);
            if (focusLayout != null) {
                focusLayout.setPresenterListener(null);
            }
            ImageLoader.INSTANCE.clear(this.imageView);
            // Releases the FocusDownEvent subscription taken by a Recommend bind, so a recycled
            // tile stops moving its down target.
            EventBus.Companion.getInstance().unsubscribe(this.eventSubscription);
        }
    }
}
