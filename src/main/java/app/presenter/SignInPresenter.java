/*
 * Draws a profile tile that is either a points/sign-in tile or a coupon tile, chosen by the
 * SignInLocalData type: -2 selects points, and any other value selects the coupon view. For the
 * points tile, bind loads the background, shows the starting points, subscribes to SignResultEvent
 * and PointsEvent, and shows or hides the red dot. Later events refresh the number through
 * updatePoints, and a sign result is also reported to the item listener as a new item.
 * AppUiUtil.isTvStyle decides whether numbers and the dot appear. unbind clears the listeners and
 * the background and drops both subscriptions.
 */
package app.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.SignInLocalData;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import reactive.Subscription;

import util.AppTracker;
import util.AppUiUtil;
import util.Navigator;

import listener.ItemClickListener;

import model.PointsEvent;
import model.SignResultEvent;

import helper.EventBus;
import helper.ImageLoader;

import manager.UserSession;

public final class SignInPresenter extends ItemPresenter {

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new SignInViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_sign_in;
    }

    public final class SignInViewHolder extends BaseViewHolder {
        public final ListenerFocusLineFeedFrameLayout parentLayout; // 主布局
        public final ImageView redPoint; // 小红点
        public final TextView pointNumber; // 积分
        public final TextView pointDesc; // 积分描述
        public final ImageView background; // 背景图片
        /**
         * These are set only when a type -2 item is bound. A coupon bind leaves both fields as
         * they were.
         */
        public Subscription signSubscription;
        public Subscription pointsSubscription;

        public SignInViewHolder(View view) {
            super(view);
            parentLayout = (ListenerFocusLineFeedFrameLayout) view.findViewById(R.id.sign_in_parent);
            redPoint = (ImageView) view.findViewById(R.id.sign_in_red_point);
            pointNumber = (TextView) view.findViewById(R.id.sign_in_point_number);
            pointDesc = (TextView) view.findViewById(R.id.sign_in_point_desc);
            background = (ImageView) view.findViewById(R.id.img_bg);
        }

        @Override
        public void bind(Object data) {
            if (data instanceof SignInLocalData) {
                if (parentLayout != null) {
                    // Only SignInLocalData items hand the layout the item listener, and unbind
                    // removes it again.
                    parentLayout.setPresenterListener(getItemClickListener());
                }
                if (itemView != null) {
                    itemView.setOnFocusChangeListener((view, hasFocus) -> {
                        onSignInFocusChanged(view, hasFocus);
                    });
                } // 让此区域可获取焦点
                if (itemView != null) {
                    ExtensionUtilKt.setFocusable(itemView);
                }
                SignInLocalData localData = (SignInLocalData) data;
                // -2 marks the points tile. Every other type falls through to the coupon branch.
                if (localData.getType() == -2) {
                    ImageLoader.INSTANCE.loadResource(background, R.drawable.to_earn_points);
                    updatePoints(localData.getPoints()); // 初始显示积分
                    // Both subscriptions are made on each bind of a points tile, and the fields
                    // hold only the latest pair. A second bind without an unbind in between loses
                    // the handles to the earlier subscriptions.
                    signSubscription = EventBus.Companion.getInstance().subscribe(SignResultEvent.class, result -> {
                        onSignResult(SignInViewHolder.this, data, result);
                    });
                    pointsSubscription = EventBus.Companion.getInstance().subscribe(PointsEvent.class, event -> {
                        onPointsUpdated(SignInViewHolder.this, event);
                    });
                    // In TV style the red dot shows only when isSign is nonzero. Outside TV style
                    // it is always hidden, the same rule that onSignResult applies.
                    if (AppUiUtil.INSTANCE.isTvStyle()) {
                        if (localData.isSign() != 0) {
                            if (redPoint != null) {
                                ExtensionUtilKt.show(redPoint);
                            }
                        } else {
                            if (redPoint != null) {
                                ExtensionUtilKt.hide(redPoint);
                            }
                        }
                    } else {
                        if (redPoint != null) {
                            ExtensionUtilKt.hide(redPoint);
                        }
                    }
                    // Clicks on the points tile go to the item listener. Coupon clicks, set below,
                    // open the coupon page directly.
                    itemView.setOnClickListener(view -> onSignInClicked(SignInViewHolder.this, data, view));
                } else {
                    // 显示优惠券信息
                    ImageLoader.INSTANCE.loadResource(background, R.drawable.coupon);
                    if (pointNumber != null) {
                        // Made visible again because updatePoints hides the number outside TV
                        // style, and a recycled holder may still carry that hidden state.
                        pointNumber.setVisibility(View.VISIBLE);
                        pointNumber.setText(String.valueOf(localData.getPoints()));
                    }
                    if (pointDesc != null) {
                        pointDesc.setText(pointDesc.getContext().getResources().getString(R.string.gold_current));
                    }
                    // The coupon tile always shows the red dot, whatever the style.
                    if (redPoint != null) {
                        ExtensionUtilKt.show(redPoint);
                    }
                    itemView.setOnClickListener(view -> onCouponClicked(SignInViewHolder.this, view));
                    // Records a tracking event each time a coupon tile is bound, not when it is
                    // clicked.
                    AppTracker.INSTANCE.track(itemView.getContext(), "person_info", "卡券兑换");
                }
            }
        }

        @Override
        public void unbind() {
            if (parentLayout != null) {
                parentLayout.setPresenterListener(null);
            }
            if (itemView != null) {
                itemView.setOnFocusChangeListener(null);
            }
            itemView.setOnClickListener(null);
            ImageLoader.INSTANCE.clear(background);
            EventBus.Companion.getInstance().unsubscribe(signSubscription);
            EventBus.Companion.getInstance().unsubscribe(pointsSubscription);
        }

        /**
         * In TV style the number and the current-gold caption are shown. Otherwise the number is
         * set INVISIBLE, which keeps its space in the layout, the caption switches to the login
         * prompt, and the points argument goes unused.
         */
        public final void updatePoints(int points) {
            if (AppUiUtil.INSTANCE.isTvStyle()) {
                if (pointNumber != null) {
                    pointNumber.setText(String.valueOf(points));
                }
                if (pointDesc != null) {
                    pointDesc.setText(pointDesc.getContext().getResources().getString(R.string.gold_current));
                }
            } else {
                if (pointNumber != null) {
                    pointNumber.setVisibility(View.INVISIBLE);
                }
                if (pointDesc != null) {
                    pointDesc.setText(pointDesc.getContext().getResources().getString(R.string.gold_login));
                }
            }
        }

        private void onSignInFocusChanged(View view, boolean hasFocus) {
            AppUiUtil.setFocusEffect$default(AppUiUtil.INSTANCE, view, hasFocus, 0.0F, 0, 0, 28, null);
        }

        private void onSignResult(SignInViewHolder holder, Object data, SignResultEvent result) {
            if (AppUiUtil.INSTANCE.isTvStyle()) {
                if (result.getSignType() != 0) {
                    if (holder.redPoint != null) {
                        ExtensionUtilKt.show(holder.redPoint);
                    }
                } else {
                    if (holder.redPoint != null) {
                        ExtensionUtilKt.hide(holder.redPoint);
                    }
                }
            } else {
                if (holder.redPoint != null) {
                    ExtensionUtilKt.hide(holder.redPoint);
                }
            }
            // The new total is the bound item's points plus the event's delta, for example 120 + 5
            // = 125. The bound item itself keeps its old points.
            int points = ((SignInLocalData) data).getPoints() + result.getPointsDelta();
            holder.updatePoints(points);
            ItemClickListener itemClickListener = holder.getItemClickListener();
            if (itemClickListener != null) {
                // Hands the listener a new type -2 item that carries the computed total.
                itemClickListener.onItemUpdated(new SignInLocalData(-2, points, 1));
            }
        }

        private void onPointsUpdated(SignInViewHolder holder, PointsEvent event) {
            // PointsEvent carries an absolute total, not a delta. It is shown as given and also
            // stored in the user session.
            holder.updatePoints(event.getPoints());
            // 将更新的积分记住
            UserSession.Companion.getInstance(holder.itemView.getContext()).setPoints(event.getPoints());
        }

        private void onSignInClicked(SignInViewHolder holder, Object data, View view) {
            ItemClickListener itemClickListener = holder.getItemClickListener();
            if (itemClickListener != null) {
                itemClickListener.onItemClick(data);
            }
        }

        private void onCouponClicked(SignInViewHolder holder, View view) {
            // Opens the coupon page with the item view's context. The item listener is not
            // involved.
            Context context = holder.itemView.getContext();
            Navigator.INSTANCE.openCouponPage(context);
        }
    }
}
