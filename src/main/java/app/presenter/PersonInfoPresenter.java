/*
 * Shows the signed-in user's profile card: name, masked account, level, avatar and three label
 * image views, and a click opens the person-info screen. bind sets up focus and click handling and
 * two EventBus subscriptions, then fills the views through updateInfo. unbind removes the
 * listeners, clears text and images and releases both subscriptions. For nickname and avatar,
 * values from UserSession take priority over the bound UserInfo. A HeadChangedEvent writes the new
 * portrait into the bound item and redraws the card, and a LoginEvent moves focus back to this
 * card.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.UserInfo;
import com.selrito.androidtv.ui.widget.ListenerFocusLineFeedFrameLayout;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import d6.Subscription;

import h4.AppTracker;
import h4.AppUiUtil;
import h4.Navigator;

import p3.HeadChangedEvent;
import p3.LoginEvent;

import t4.EventBus;
import t4.ImageLoader;

import y3.UserSession;

import p5.m_2;

import h4.TextFormatter;

public final class PersonInfoPresenter extends ItemPresenter {
    /**
     * Tag passed to setFocusTag on every successful bind. The inner view holder reads it, which is
     * why that holder is not static.
     */
    public final String focusTag;

    public PersonInfoPresenter(String focusTag) { this.focusTag = focusTag; }

    public final String getFocusTag() { return focusTag; }

    @Override
    public int getLayoutId() { return R.layout.person_info_view; }

    @Override
    public BaseViewHolder createViewHolder(View itemView) { return new PersonInfoViewHolder(itemView); }

    public final class PersonInfoViewHolder extends BaseViewHolder {
        public final ListenerFocusLineFeedFrameLayout frameLayout = itemView.findViewById(R.id.person_info_parent);
        public final ImageView avatarImage = itemView.findViewById(R.id.person_info_head);
        public final TextView nameText = itemView.findViewById(R.id.person_info_name);
        public final TextView accountText = itemView.findViewById(R.id.person_info_account);
        public final TextView levelText = itemView.findViewById(R.id.person_info_level);
        public final ImageView labelImage1 = itemView.findViewById(R.id.il_iv_label1);
        public final ImageView labelImage2 = itemView.findViewById(R.id.il_iv_label2);
        public final ImageView labelImage3 = itemView.findViewById(R.id.il_iv_label3);

        /**
         * Handle for the HeadChangedEvent subscription, released in unbind through
         * EventBus.unsubscribe.
         */
        public Subscription subscription;
        /**
         * Handle for the LoginEvent subscription, released in unbind by calling unsubscribe on it
         * directly.
         */
        public Subscription busSubscription;

        public PersonInfoViewHolder(View itemView) { super(itemView); }

        @Override
        public void bind(final Object item) {
            // Items of any other type leave the holder untouched: no listeners, subscriptions or
            // text are set.
            if(!(item instanceof UserInfo)) return;

            if (frameLayout != null) frameLayout.setPresenterListener(getListener());

            // mask 28: the last three parameters take their default values
            itemView.setOnFocusChangeListener((v, hasFocus) -> AppUiUtil.applyFocusEffect$default(AppUiUtil.instance, v, hasFocus, 0.0F, 0, 0, 28, null));

            // Each bind stores a new handle here, so bind and unbind must alternate for the stored
            // handle to be the one that gets released.
            busSubscription = EventBus.Companion.getInstance().subscribe(LoginEvent.class, event -> {
                if (itemView != null) itemView.requestFocus();
            });

            updateInfo((UserInfo) item);

            setFocusTag(itemView, focusTag);//Set focus to default position

            itemView.setOnClickListener(v -> {
                AppTracker.instance.track(itemView.getContext(), "person_info", "个人信息入口");
                Navigator.instance.openPersonInfo(itemView.getContext());
            });

            ExtensionUtilKt.setupFocus(itemView);

            // The event changes the bound UserInfo itself, so the new portrait is still there if
            // the same object is bound again. updateInfo still uses a usable session avatar before
            // it.
            subscription = EventBus.Companion.getInstance().subscribe(HeadChangedEvent.class, event -> {
                ((UserInfo) item).setHead_portrait(event.getHeadPortrait());
                updateInfo((UserInfo) item);
            });
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            itemView.setOnClickListener(null);
            ImageLoader.instance.clear(avatarImage);
            if (nameText != null) nameText.setText(null);
            if (accountText != null) accountText.setText(null);
            if (levelText != null) levelText.setText(null);

            ImageLoader.instance.clear(labelImage1);
            ImageLoader.instance.clear(labelImage2);
            ImageLoader.instance.clear(labelImage3);
            EventBus.Companion.getInstance().unsubscribe(subscription);
            if (busSubscription != null) busSubscription.unsubscribe();
        }

        public void updateInfo(UserInfo item) {
            // Example: if the session nickname is null, the name line is the person_nickname
            // string followed by item.getNick_name(). If m_2.m returns false for the session
            // nickname, that nickname is shown instead.
            String nickName = UserSession.Companion.getSession(itemView.getContext()).getNickName();
            if (nickName == null || m_2.m(nickName)) {
                if (nameText != null) nameText.setText(itemView.getContext().getString(R.string.person_nickname) +
                        item.getNick_name());
            } else {
                if (nameText != null) nameText.setText(itemView.getContext().getString(R.string.person_nickname) +
                        nickName);
            }

            // The user name is masked by TextFormatter.NameMasker before it is appended to the
            // person_account prefix.
            if (accountText != null) accountText.setText(itemView.getContext().getString(R.string.person_account) +
                    TextFormatter.NameMasker.mask(item.getUser_name()));
            if (levelText != null) levelText.setText(item.getLevel());

            // The avatar follows the same priority as the nickname. The session avatar is used
            // unless it is null or m_2.m returns true for it, in which case the item's
            // head_portrait is loaded.
            String avatarUrl = UserSession.Companion.getSession(itemView.getContext()).getAvatarUrl();
            if (avatarUrl == null || m_2.m(avatarUrl))
                ImageLoader.instance.loadAvatar(avatarImage, item.getHead_portrait());
            else
                ImageLoader.instance.loadAvatar(avatarImage, avatarUrl);

            loadLabels(item.getLabel_images(), labelImage1, labelImage2, labelImage3);
        }
    }
}
