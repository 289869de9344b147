/*
 * Presents a video tile that plays through one PlayerModule shared by all holders of a presenter.
 * bind hands this holder's SurfaceView to the player, records the holder as surfaceOwner,
 * subscribes to PlayingVideoEvent to show the current video name, and registers start, resume,
 * stop and completion callbacks that toggle the cover group and play icon. Clicks go to the
 * holder's PresenterListener. unbind drops the subscription and listeners, releases the surface
 * only while this holder still owns it, and clears images.
 */
package app.presenter;

import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import d6.k_2;

import app.listener.PresenterListener;
import app.model.PlayingVideoEvent;
import app.model.VideoThemeItem;

import q5.e0_2;
import q5.f0_2;

import app.player.PlayerModule;

import app.util.EventBus;
import app.util.ImageLoader;

import u4.r_2;

public final class VideoPresenter extends ItemPresenter {
    /**
     * One player for every holder; its surface and callbacks belong to whichever holder bound
     * last.
     */
    public final PlayerModule playerModule;
    /**
     * Set to the most recently created holder; createViewHolder is its only writer.
     */
    public VideoViewHolder currentHolder;
    /**
     * The holder that bound last and so holds the shared player surface; only it releases the
     * surface on unbind.
     */
    public VideoViewHolder surfaceOwner;

    public VideoPresenter(PlayerModule playerModule) {
        this.playerModule = playerModule;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        currentHolder = new VideoViewHolder(view);
        return currentHolder;
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_theme_video_view;
    }

    public final class VideoViewHolder extends BaseViewHolder {
        public final SurfaceView surfaceView;
        public final ImageView coverImage;
        public final FrameLayout coverGroup;
        public final ImageView fullScreenIcon;
        public final TextView videoNameView;
        public final e0_2 playerScope;
        public final ListenerFocusLineFeedFrameLayout parentLayout;
        public k_2 subscription;

        public VideoViewHolder(View view) {
            super(view);
            parentLayout = view.findViewById(R.id.fvv_fl_parent);
            View surface = view.findViewById(R.id.focus_video_surface);
            // The casts assume each id names a view of that type; a missing view stays null, while
            // a view of another type throws ClassCastException here.
            surfaceView = (SurfaceView) surface;
            View cover = view.findViewById(R.id.focus_video_cover);
            coverImage = (ImageView) cover;
            View group = view.findViewById(R.id.cover_group);
            coverGroup = (FrameLayout) group;
            View tip = view.findViewById(R.id.full_screen_tip);
            fullScreenIcon = (ImageView) tip;
            View name = view.findViewById(R.id.curr_video_name);
            videoNameView = (TextView) name;
            playerScope = f0_2.b();
        }

        private void showVideoName(PlayingVideoEvent data) {
            // Prefixes a fixed label to the event's name; a null name appends the text null.
            videoNameView.setText("正在播放：" + data.getVideoName());
        }

        /**
         * A focused tile shows focus_background; losing focus sets the background to null rather
         * than back to a layout default.
         */
        private static void onFocusBackgroundChanged(View view, boolean hasFocus) {
            if (hasFocus) {
                view.setBackgroundResource(R.drawable.focus_background);
            } else {
                view.setBackground(null);
            }
        }

        private static void onVideoClick(VideoViewHolder holder, Object item, View view) {
            // The listener comes from the base holder and may be null, in which case a click does
            // nothing.
            PresenterListener listener = holder.getPresenterListener();
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        @Override
        public void bind(Object item) {
            if (!(item instanceof VideoThemeItem)) {
                return;
            }
            ListenerFocusLineFeedFrameLayout fl = parentLayout;
            if (fl != null) {
                // Shares the holder's PresenterListener with the parent layout; unbind sets it
                // back to null.
                fl.setPresenterListener(getPresenterListener());
            }
            // Takes the shared surface for this holder; a later bind of another holder replaces it
            // and makes that holder surfaceOwner.
            playerModule.setSurfaceView(surfaceView);
            surfaceOwner = this;
            // Overwrites subscription, so each bind must be paired with an unbind for the earlier
            // subscription to be removed.
            subscription = EventBus.Companion.getInstance().subscribe(PlayingVideoEvent.class, data -> showVideoName(data));
            // Stop and completion show the cover and play icon, start and resume hide them; the
            // stop position is not used. These calls replace any callbacks an earlier bind
            // registered.
            playerModule.setOnStopListener(position -> {
                showFullScreenIcon(true);
                return r_2.a;
            });
            playerModule.setOnStartListener(() -> {
                showFullScreenIcon(false);
                return r_2.a;
            });
            playerModule.setOnResumeListener(() -> {
                showFullScreenIcon(false);
                return r_2.a;
            });
            playerModule.setOnCompleteListener(() -> {
                showFullScreenIcon(true);
                return r_2.a;
            });
            // Starts in the stopped look, cover visible, until the player reports a start.
            showFullScreenIcon(true);
            itemView.setOnFocusChangeListener(VideoPresenter.VideoViewHolder::onFocusBackgroundChanged);
            ImageLoader.INSTANCE.loadCover(coverImage, ((VideoThemeItem) item).getCover());
            itemView.setOnClickListener(view -> onVideoClick(this, item, view));
            if (itemView != null) {
                ExtensionUtilKt.setupClickable(itemView);
            }
        }

        @Override
        public void unbind() {
            if (subscription != null) {
                subscription.unsubscribe();
            }
            itemView.setOnClickListener(null);
            itemView.setOnFocusChangeListener(null);
            if (parentLayout != null) {
                parentLayout.setPresenterListener(null);
            }
            // Identity check: a holder unbound after another has bound leaves the surface to the
            // newer owner.
            if (surfaceOwner == this) {
                playerModule.releaseSurface();
            }
            ImageLoader.INSTANCE.clear(coverImage);
            ImageLoader.INSTANCE.clear(fullScreenIcon);
            f0_2.d(playerScope, null, 1, null);
        }

        /**
         * true shows the cover group with img_full_play_click, false hides it and sets
         * img_full_play; called at bind and from the player callbacks.
         */
        public final void showFullScreenIcon(boolean show) {
            if (show) {
                ExtensionUtilKt.show(coverGroup);
                fullScreenIcon.setImageResource(R.drawable.img_full_play_click);
            } else {
                ExtensionUtilKt.hide(coverGroup);
                fullScreenIcon.setImageResource(R.drawable.img_full_play);
            }
        }
    }
}
