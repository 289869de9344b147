/*
 * Shows one selectable theme tile and keeps its check mark in step with the active style held by
 * ThemeManager. bind subscribes to ThemeChangeEvent and marks the tile when its theme_style
 * matches the current style, also giving that tile the presenter's focusTag. Focus shows the
 * confirm button only on tiles that are not the current theme, and a click on such a tile stores
 * the new style. The click posts the event that moves the marks only when ThemeManager has no
 * theme key. unbind drops the subscription, the listeners, the images and the button text.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.ThemData;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import reactive.Subscription;

import util.AppUiUtil;

import event.ThemeChangeEvent;

import kotlin.text.StringsKt;

import helper.EventBus;
import helper.ImageLoader;

import manager.ThemeManager;

/**
 * 换肤
 */
public final class ThemeChangePresenter extends ItemPresenter {
    /**
     * This tag is placed on the tile of the currently active theme when that tile is bound.
     */
    public final String focusTag;

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ThemeChangeViewHolder(view);
    }

    public final String getFocusTag() {
        return this.focusTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.theme_change_view;
    }

    public ThemeChangePresenter(String focusTag) {
        super();
        this.focusTag = focusTag;
    }

    public final class ThemeChangeViewHolder extends BaseViewHolder {
        public final ImageView thumbImage; // 缩略图
        public final ImageView selectedIcon; // 选中图标
        public final TextView okButton; // "确定"按钮
        public final CharSequence okLabel; // the layout's label; unbind clears it, bind puts it back
        public Subscription subscription;

        public ThemeChangeViewHolder(View view) {
            super(view);
            thumbImage = (ImageView) view.findViewById(R.id.tc_iv_image);
            selectedIcon = (ImageView) view.findViewById(R.id.tc_iv_selected);
            okButton = (TextView) view.findViewById(R.id.ptv_tv_okbtn);
            // Read once from the inflated layout, before any unbind has set the text to null.
            okLabel = okButton != null ? okButton.getText() : null;
        }

        @Override
        public void bind(Object data) {
            if (data instanceof ThemData) {
                subscription = EventBus.Companion.getInstance().subscribe(ThemeChangeEvent.class, event -> {
                    onThemeChanged(data, ThemeChangeViewHolder.this, event);
                });
                itemView.setOnFocusChangeListener((view, hasFocus) -> {
                    onFocusChanged(ThemeChangeViewHolder.this, data, view, hasFocus);
                });
                // A mismatch only hides the check mark. The tile of the current theme also
                // receives the focus tag.
                if (ThemeManager.Companion.getInstance(itemView.getContext()).getThemeStyle() != ((ThemData) data).getTheme_style()) {
                    if (selectedIcon != null) {
                        selectedIcon.setVisibility(View.INVISIBLE);
                    }
                } else {
                    if (selectedIcon != null) {
                        selectedIcon.setVisibility(View.VISIBLE);
                    }
                    setFocusTag(itemView, ThemeChangePresenter.this.getFocusTag());
                }
                ImageLoader.loadImage$default(ImageLoader.INSTANCE, thumbImage, ((ThemData) data).getThumb_img(), 0, 4, null);
                if (okButton != null) {
                    // Restores the label that unbind cleared.
                    okButton.setText(okLabel);
                }
                itemView.setOnClickListener(view -> {
                    onItemClicked(ThemeChangeViewHolder.this, data, view);
                });
                if (itemView != null) {
                    ExtensionUtilKt.setFocusable(itemView);
                }
            }
        }

        @Override
        public void unbind() {
            EventBus.Companion.getInstance().unsubscribe(subscription);
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(thumbImage);
            ImageLoader.INSTANCE.clear(selectedIcon);
            if (okButton != null) {
                okButton.setText(null);
            }
        }

        private static void onThemeChanged(Object data, ThemeChangeViewHolder holder, ThemeChangeEvent event) {
            // Runs on every bound tile. The tile of the new style shows its mark and hides its
            // confirm button. All other tiles hide the mark, and their confirm buttons keep
            // whatever visibility focus last gave them.
            if (event.getThemeStyle() != ((ThemData) data).getTheme_style()) {
                if (holder.selectedIcon != null) {
                    holder.selectedIcon.setVisibility(View.INVISIBLE);
                }
            } else {
                if (holder.selectedIcon != null) {
                    holder.selectedIcon.setVisibility(View.VISIBLE);
                }
                if (holder.okButton != null) {
                    holder.okButton.setVisibility(View.INVISIBLE);
                }
            }
        }

        private static void onFocusChanged(ThemeChangeViewHolder holder, Object data, View view, boolean hasFocus) {
            TextView okBtn;
            int visible;
            AppUiUtil.setFocusEffect$default(AppUiUtil.INSTANCE, view, hasFocus, 0.0F, 0, 0, 28, null);
            // Compared against the live ThemeManager style rather than a stored flag, so once a
            // click makes this tile current, it stops toggling its button on focus.
            if (ThemeManager.Companion.getInstance(holder.itemView.getContext()).getThemeStyle() != ((ThemData) data).getTheme_style()) {
                if (hasFocus) {
                    okBtn = holder.okButton;
                    visible = View.VISIBLE;
                    if (okBtn == null) return;
                } else {
                    okBtn = holder.okButton;
                    visible = View.INVISIBLE;
                    if (okBtn == null) return;
                }
                okBtn.setVisibility(visible);
            }
        }

        private static void onItemClicked(ThemeChangeViewHolder holder, Object data, View view) {
            // Clicking the current theme does nothing. For any other theme the style is stored
            // first and the key is read back afterwards. A null or blank key, such as one holding
            // only spaces, posts the ThemeChangeEvent, and any other key posts nothing here.
            if (ThemeManager.Companion.getInstance(holder.itemView.getContext()).getThemeStyle() != ((ThemData) data).getTheme_style()) {
                ThemeManager.Companion.getInstance(holder.itemView.getContext()).setThemeStyle(((ThemData) data).getTheme_style());
                String themeKey = ThemeManager.Companion.getInstance(holder.itemView.getContext()).getThemeKey();
                if (themeKey == null || StringsKt.isBlank(themeKey)) {
                    EventBus.Companion.getInstance().post(new ThemeChangeEvent(((ThemData) data).getTheme_style()));
                }
            }
        }
    }
}
