/*
 * Shows a user's card as a list tile and keeps it in step with card updates broadcast on the event
 * bus. bind subscribes to CardUpdateEvent, draws the card through updateCard, and wires the click
 * and focus listeners. unbind removes those listeners, clears images and text, and drops the
 * subscription, so each bind must be followed by an unbind before the holder is rebound. A card
 * counts as usable only when is_used is not "1" and over_time is false. That one test decides how
 * updateCard draws the card, whether clicks reach the item listener, and whether focus restyles
 * the action button.
 */
package app.presenter;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.App;
import com.selrito.androidtv.mvp.data.UserCard;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import reactive.Subscription;

import util.AppUiUtil;

import kotlin.jvm.internal.Intrinsics;

import listener.ItemClickListener;

import model.CardUpdateEvent;

import helper.EventBus;
import helper.ImageLoader;

public final class CardListPresenter extends ItemPresenter {

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new CardListViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_list_cards_view;
    }

    /**
     * Each view comes from findViewById and may be null, which is why most uses below check for
     * null first.
     */
    public static final class CardListViewHolder extends BaseViewHolder {
        public final ImageView background; // 背景图片
        public final ImageView statusIcon; // 状态图标
        public final TextView timeText; // 使用期限
        public final TextView actionButton; // 操作按钮(立即使用/不可用)
        public Subscription subscription; // 更新EventBus接收器

        public CardListViewHolder(View view) {
            super(view);
            background = (ImageView) view.findViewById(R.id.clc_iv_bg);
            statusIcon = (ImageView) view.findViewById(R.id.clc_iv_status);
            timeText = (TextView) view.findViewById(R.id.clc_tv_time);
            actionButton = (TextView) view.findViewById(R.id.clci_tv_btn);
        }

        @Override
        public void bind(Object data) {
            if (data instanceof UserCard) {
                // Subscribed before the first draw, so an update for this card repaints it later.
                // The handler's cast to UserCard relies on this instanceof branch.
                subscription = EventBus.Companion.getInstance().subscribe(CardUpdateEvent.class, event -> {
                    onCardUpdated(data, CardListViewHolder.this, event);
                });
                updateCard((UserCard) data);
                itemView.setOnClickListener(view -> {
                    onCardClicked(data, CardListViewHolder.this, view);
                });
                if (itemView != null) {
                    ExtensionUtilKt.setFocusable(itemView);
                }
            }

            // Set outside the type check, so any bound item gets the focus effect. onFocusChanged
            // checks the type again before it touches the button.
            itemView.setOnFocusChangeListener((view, hasFocus) -> {
                onFocusChanged(data, CardListViewHolder.this, view, hasFocus);
            });
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(background);
            ImageLoader.INSTANCE.clear(statusIcon);
            if (timeText != null) {
                timeText.setText(null);
            }

            if (actionButton != null) {
                actionButton.setText(null);
            }

            // Releases the subscription made in bind. Without it, a recycled holder would keep
            // reacting to updates for the card it showed before.
            EventBus.Companion.getInstance().unsubscribe(subscription);
        }

        /**
         * When the card numbers match, the used flag and expiry are copied from the event's card
         * into the bound object itself, and the tile is redrawn. A later rebind of that same
         * object therefore shows the new state too.
         */
        private static void onCardUpdated(Object data, CardListViewHolder holder, CardUpdateEvent event) {
            if (event.getCard().getNumber() == ((UserCard) data).getNumber()) {
                ((UserCard) data).set_used(event.getCard().is_used());
                ((UserCard) data).setOver_time(event.getCard().getOver_time());
                holder.updateCard((UserCard) data);
            }
        }

        private static void onCardClicked(Object data, CardListViewHolder holder, View view) {
            // Intrinsics.areEqual compares with equals and accepts null, so a card whose is_used
            // is null counts as not used. Clicks on used or expired cards are swallowed.
            if (!Intrinsics.areEqual(((UserCard) data).is_used(), "1") && !((UserCard) data).getOver_time()) {
                ItemClickListener itemClickListener = holder.getItemClickListener();
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(data);
                }
            }
        }

        private static void onFocusChanged(Object data, CardListViewHolder holder, View view, boolean hasFocus) {
            TextView actionButton;
            int color;
            // The mask 28 (binary 11100) marks the third to fifth arguments as defaulted, so the
            // 0.0F and the two zeros passed here are not used.
            AppUiUtil.setFocusEffect$default(AppUiUtil.INSTANCE, view, hasFocus, 0.0F, 0, 0, 28, null);
            // Only usable cards restyle the button on focus. Used or expired cards keep the gray
            // text that updateCard gave them.
            if (data instanceof UserCard && !Intrinsics.areEqual(((UserCard) data).is_used(), "1") && !((UserCard) data).getOver_time()) {
                TextView actionBtn = holder.actionButton;
                // Focused means a yellow background with black text. Unfocused means a white
                // background with green text, the same green that updateCard gives a usable card.
                if (hasFocus) {
                    if (actionBtn != null) {
                        actionBtn.setBackgroundResource(R.drawable.card_list_ljsy_btn_background_yellow);
                    }
                    // Context.getColor(int) exists only from API 23. Older devices still get the
                    // background change, but this early return skips the text color set at the
                    // end.
                    if (Build.VERSION.SDK_INT < 23) return;
                    actionButton = holder.actionButton;
                    if (actionButton == null) return;
                    color = App.Companion.getInstance().getColor(R.color.black);
                } else {
                    if (actionBtn != null) {
                        actionBtn.setBackgroundResource(R.drawable.card_list_ljsy_btn_background_white);
                    }
                    if (Build.VERSION.SDK_INT < 23) return;
                    actionButton = holder.actionButton;
                    if (actionButton == null) return;
                    color = App.Companion.getInstance().getColor(R.color.green);
                }
                actionButton.setTextColor(color);
            }
        }

        public final void updateCard(UserCard data) {
            // The image loads for every state. An unusable card gets the grayscale filter below
            // laid over this image rather than a different picture.
            ImageLoader.loadUrl$default(ImageLoader.INSTANCE, background, data.getImage(), 0, 4, null);
            // The usable branch undoes everything the unusable branch may have left on a recycled
            // holder: it hides the status icon, removes the color filter, sets the use-now label
            // and sets green text.
            if (!Intrinsics.areEqual(data.is_used(), "1") && !data.getOver_time()) {
                if (statusIcon != null) {
                    statusIcon.setVisibility(View.GONE);
                }
                if (background != null) {
                    background.clearColorFilter();
                }
                if (actionButton != null) {
                    actionButton.setText("立即使用");
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    TextView actionButton = this.actionButton;
                    if (actionButton != null) {
                        actionButton.setTextColor(App.Companion.getInstance().getColor(R.color.green));
                    }
                }
            } else {
                // A used card wins over an expired one: a card with is_used "1" and over_time true
                // shows the used icon.
                if (Intrinsics.areEqual(data.is_used(), "1")) {
                    if (statusIcon != null) {
                        statusIcon.setImageResource(R.drawable.card_list_used);
                    }
                } else {
                    if (statusIcon != null) {
                        statusIcon.setImageResource(R.drawable.card_list_overtime);
                    }
                }
                if (statusIcon != null) {
                    statusIcon.setVisibility(View.VISIBLE);
                }
                if (actionButton != null) {
                    actionButton.setText("不可用");
                }
                if (Build.VERSION.SDK_INT >= 23) {
                    TextView actionButton = this.actionButton;
                    if (actionButton != null) {
                        actionButton.setTextColor(App.Companion.getInstance().getColor(R.color.gray));
                    }
                }
                // A saturation of 0 turns every pixel into a gray of the same brightness, which
                // greys the whole background to mark the card as unavailable.
                ColorMatrix matrix = new ColorMatrix();
                matrix.setSaturation(0.0F);
                ColorMatrixColorFilter colorMatrix = new ColorMatrixColorFilter(matrix);
                if (background != null) {
                    background.setColorFilter(colorMatrix);
                }
            }
            if (timeText != null) {
                // Drawn in both branches after a fixed label. If getTime_finish returns null,
                // string concatenation prints the text null.
                timeText.setText("使用期限：" + data.getTime_finish());
            }
        }
    }
}
