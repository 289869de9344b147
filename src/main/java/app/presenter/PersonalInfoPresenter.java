/*
 * Shows a user profile card with an avatar, label images, nickname, masked user name, level, two
 * bind buttons, a logout button and six selectable avatar frames. bind fills the views from a
 * UserInfo and wires click and focus listeners. For the avatar and nickname it prefers the values
 * stored in UserSession over the item's own. It also subscribes to HeadChangedEvent so an avatar
 * change reloads the image. unbind clears images and texts and releases that subscription. Logout
 * and avatar-frame clicks reach the presenter's ItemClickListener, which gets the string "logout"
 * or the bound UserInfo.
 */
package app.presenter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.UserInfo;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import config.AppConfig;

import d6.k_2;

import helper.AppTracker;
import helper.AppUiUtil;
import helper.DialogUtils;
import helper.TextFormatter;

import listener.ItemClickListener;

import model.HeadChangedEvent;

import session.UserSession;

import tools.AppLog;
import tools.EventBus;
import tools.ImageLoader;

/**
 * @description: 用户信息项展示
 */
public final class PersonalInfoPresenter extends ItemPresenter {
    @Override
    public int getLayoutId() {
        return R.layout.personal_info_view;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new PersonalInfoViewHolder(view);
    }

    public final class PersonalInfoViewHolder extends BaseViewHolder {
        public final ImageView headImage;
        public final TextView nickNameText;
        public final TextView nickNameBtn;
        public final TextView nameText;
        public final TextView nameBtn;
        public final TextView levelText;
        public final ImageView label1Image;
        public final ImageView label2Image;
        public final ImageView label3Image;
        public final TextView logoutText;
        public final TextView header1Text;
        public final TextView header2Text;
        public final TextView header3Text;
        public final TextView header4Text;
        public final TextView header5Text;
        public final TextView header6Text;
        public final FrameLayout header1Frame;
        public final FrameLayout header2Frame;
        public final FrameLayout header3Frame;
        public final FrameLayout header4Frame;
        public final FrameLayout header5Frame;
        public final FrameLayout header6Frame;
        /**
         * Set on each UserInfo bind to the HeadChangedEvent subscription and released in
         * unbind().
         */
        public k_2 busSubscription;
        /**
         * The layout's labels of the bind and logout buttons and of the avatar-frame captions.
         * unbind() clears these views' text and each UserInfo bind puts the labels back.
         */
        public final TextView[] labelViews;
        /**
         * Holds the text of labelViews at the same index, read from the freshly inflated layout.
         * An entry stays null where its view is missing.
         */
        public final CharSequence[] labelTexts;

        public PersonalInfoViewHolder(View view) {
            super(view);
            headImage = view.findViewById(R.id.piv_iv_head);
            nickNameText = view.findViewById(R.id.piv_tv_nick_name);
            nickNameBtn = view.findViewById(R.id.piv_tv_nick_btn);
            nameText = view.findViewById(R.id.piv_tv_name);
            nameBtn = view.findViewById(R.id.piv_tv_name_btn);
            levelText = view.findViewById(R.id.piv_tv_level);
            label1Image = view.findViewById(R.id.il_iv_label1);
            label2Image = view.findViewById(R.id.il_iv_label2);
            label3Image = view.findViewById(R.id.il_iv_label3);
            logoutText = view.findViewById(R.id.piv_tv_logout);
            header1Text = view.findViewById(R.id.header1);
            header2Text = view.findViewById(R.id.header2);
            header3Text = view.findViewById(R.id.header3);
            header4Text = view.findViewById(R.id.header4);
            header5Text = view.findViewById(R.id.header5);
            header6Text = view.findViewById(R.id.header6);
            header1Frame = view.findViewById(R.id.r_header1);
            header2Frame = view.findViewById(R.id.r_header2);
            header3Frame = view.findViewById(R.id.r_header3);
            header4Frame = view.findViewById(R.id.r_header4);
            header5Frame = view.findViewById(R.id.r_header5);
            header6Frame = view.findViewById(R.id.r_header6);
            // labelTexts is index-aligned with this array, so both must keep the same order and
            // length.
            labelViews = new TextView[]{nickNameBtn, nameBtn, logoutText, header1Text, header2Text, header3Text, header4Text, header5Text, header6Text};
            labelTexts = new CharSequence[labelViews.length];
            // Read before any unbind can clear the texts. This is the only copy bind can restore
            // the static labels from.
            for (int i = 0; i < labelViews.length; i++) if (labelViews[i] != null) labelTexts[i] = labelViews[i].getText();
        }

        @Override
        public void bind(Object item) {

            // Hides both bind buttons for any item while the config flag is set. The UserInfo
            // branch below shows them again only when the flag is off, so the flag always wins.
            if (AppConfig.INSTANCE.getConfig().getHidePhoneLcn()) {
			    if(nickNameBtn != null) ExtensionUtilKt.hide(nickNameBtn);
			    if(nameBtn != null) ExtensionUtilKt.hide(nameBtn);
			}

            if (item instanceof UserInfo) {
                UserInfo userInfo = (UserInfo) item;
                // Puts back the labels that unbind set to null. Without this, a recycled holder
                // would show blank buttons and frame captions.
                for (int i = 0; i < labelViews.length; i++) if (labelViews[i] != null) labelViews[i].setText(labelTexts[i]);
                // If the session avatar is null or p5.m_2.m returns true for it, the avatar comes
                // from the item's head_portrait. Otherwise the session value is loaded.
                String head = UserSession.Companion.get(itemView.getContext()).getAvatar();
                if (head == null || p5.m_2.m(head)) {
                    ImageLoader.INSTANCE.load(headImage, userInfo.getHead_portrait());
                } else {
                    ImageLoader.INSTANCE.load(headImage, head);
                }
                bindLabels(userInfo.getLabel_images(), label1Image, label2Image, label3Image);
                // Uses the same rule as the avatar. The session nickname wins unless it is null or
                // p5.m_2.m returns true for it.
                String nick = UserSession.Companion.get(itemView.getContext()).getNickName();
                if (nick == null || p5.m_2.m(nick)) {
                    if(nickNameText != null) nickNameText.setText(userInfo.getNick_name());
                } else {
                    if(nickNameText != null) nickNameText.setText(nick);
                }
                // Only the masked form of user_name reaches the screen.
                if(nameText != null) nameText.setText(TextFormatter.NameMasker.mask(userInfo.getUser_name()));
                if(levelText != null) levelText.setText(userInfo.getLevel());

                // 监听头像修改动作
                busSubscription = EventBus.Companion.getInstance().subscribe(HeadChangedEvent.class, event -> {
                    ImageLoader.INSTANCE.load(headImage, event.getUrl());
                });

                // Opens the nickname-binding dialog. It then records a tracking event whose type
                // is the same dialog string resource.
                if(nickNameBtn != null) nickNameBtn.setOnClickListener((view) -> {
                    DialogUtils.show(DialogUtils.INSTANCE, itemView.getContext(), 0, R.string.d_bind_nickname, 2, null);
                    String type = AppUiUtil.INSTANCE.getString(R.string.d_bind_nickname);
                    AppTracker.INSTANCE.track(view.getContext(), "personal_info", type);
                });
                // Shown again only when the flag checked at the top of bind is off.
                if(nickNameBtn != null && !AppConfig.INSTANCE.getConfig().getHidePhoneLcn()) ExtensionUtilKt.show(nickNameBtn);

                // Uses the same pattern as the nickname button, but with the phone-binding string.
                if(nameBtn != null) nameBtn.setOnClickListener((v) -> {
                    DialogUtils.show(DialogUtils.INSTANCE, itemView.getContext(), 0, R.string.d_bind_phone, 2, null);
                    String type = AppUiUtil.INSTANCE.getString(R.string.d_bind_phone);
                    AppTracker.INSTANCE.track(v.getContext(), "personal_info", type);
                });
                if(nameBtn != null && !AppConfig.INSTANCE.getConfig().getHidePhoneLcn()) ExtensionUtilKt.show(nameBtn);

                // Clears the session, sets the logged-out flag and tracks the action, in that
                // order. Only then does it tell the listener with the string "logout", so the host
                // reacts after the session is already gone.
                if(logoutText != null) logoutText.setOnClickListener((view) -> {
                    AppUiUtil.clearSession(AppUiUtil.INSTANCE, false, 1, null);
                    AppUiUtil.INSTANCE.setLoggedOut(true);
                    String type = AppUiUtil.INSTANCE.getString(R.string.person_logout);
                    AppTracker.INSTANCE.track(view.getContext(), "personal_info", type);
                    ItemClickListener listener = getListener();
                    if (listener != null) {
                        listener.onItemClick("logout");
                    }
                });
                if(logoutText != null) ExtensionUtilKt.show(logoutText);

                // 处理头像更换
                if(header1Frame != null) header1Frame.setOnClickListener((view) -> {
                    applyHeader(header1Text, userInfo, 1);
                    String header = AppUiUtil.INSTANCE.getString(R.string.edit_head) + "1";
                    AppTracker.INSTANCE.track(view.getContext(), "personal_info", header);
                });
                if(header1Frame != null) ExtensionUtilKt.show(header1Frame);

                // Focus toggles this frame's caption through updateHeaderFocus, which uses the
                // same index as the click handler.
                if(header1Frame != null) header1Frame.setOnFocusChangeListener((view, hasFocus) -> updateHeaderFocus(view, header1Text, hasFocus, 1, userInfo));

                // Frames 2 to 6 repeat the frame 1 wiring. Only the index, the caption view and
                // the order of show and listener calls differ, and that order does not change the
                // outcome.
                if(header2Frame != null) ExtensionUtilKt.show(header2Frame);
                if(header2Frame != null) header2Frame.setOnClickListener((view) -> {
                    applyHeader(header2Text, userInfo, 2);
                    String header = AppUiUtil.INSTANCE.getString(R.string.edit_head) + "2";
                    AppTracker.INSTANCE.track(view.getContext(), "personal_info", header);
                });
                if(header2Frame != null) header2Frame.setOnFocusChangeListener((view, hasFocus) -> updateHeaderFocus(view, header2Text, hasFocus, 2, userInfo));

                if(header3Frame != null) header3Frame.setOnClickListener((view) -> {
                    applyHeader(header3Text, userInfo, 3);
                    String header = AppUiUtil.INSTANCE.getString(R.string.edit_head) + "3";
                    AppTracker.INSTANCE.track(view.getContext(), "personal_info", header);
                });
                if(header3Frame != null) header3Frame.setOnFocusChangeListener((view, hasFocus) -> updateHeaderFocus(view, header3Text, hasFocus, 3, userInfo));
                if(header3Frame != null) ExtensionUtilKt.show(header3Frame);

                if(header4Frame != null) header4Frame.setOnClickListener((view) -> {
                    applyHeader(header4Text, userInfo, 4);
                    String header = AppUiUtil.INSTANCE.getString(R.string.edit_head) + "4";
                    AppTracker.INSTANCE.track(view.getContext(), "personal_info", header);
                });
                if(header4Frame != null) header4Frame.setOnFocusChangeListener((view, hasFocus) -> updateHeaderFocus(view, header4Text, hasFocus, 4, userInfo));
                if(header4Frame != null) ExtensionUtilKt.show(header4Frame);

                if(header5Frame != null) header5Frame.setOnClickListener((view) -> {
                    applyHeader(header5Text, userInfo, 5);
                    String header = AppUiUtil.INSTANCE.getString(R.string.edit_head) + "5";
                    AppTracker.INSTANCE.track(view.getContext(), "personal_info", header);
                });
                if(header5Frame != null) header5Frame.setOnFocusChangeListener((view, hasFocus) -> updateHeaderFocus(view, header5Text, hasFocus, 5, userInfo));
                if(header5Frame != null) ExtensionUtilKt.show(header5Frame);

                if(header6Frame != null) header6Frame.setOnClickListener((view) -> {
                    applyHeader(header6Text, userInfo, 6);
                    String header = AppUiUtil.INSTANCE.getString(R.string.edit_head) + "6";
                    AppTracker.INSTANCE.track(view.getContext(), "personal_info", header);
                });
                if(header6Frame != null) header6Frame.setOnFocusChangeListener((view, hasFocus) -> updateHeaderFocus(view, header6Text, hasFocus, 6, userInfo));
                if(header6Frame != null) ExtensionUtilKt.show(header6Frame);
            }
        }

        /**
         * Picks avatar frame index for the user. It does nothing when p5.n_2.u matches the current
         * head_portrait against "header_5x_" + index + "."; for index 4 the pattern is
         * "header_5x_4.". Otherwise it writes the index onto the UserInfo, hides that frame's
         * caption and hands the same mutated item to the listener.
         */
        public final void applyHeader(View headerText, UserInfo item, int index) {
            AppLog.log("changeHeader " + index);
            if (p5.n_2.u(item.getHead_portrait(), "header_5x_" + index + ".", false, 2, null)) return;
            // Changes the bound UserInfo itself, which every listener closure from this bind
            // shares.
            item.setHeader_index(index);
            if(headerText != null) headerText.setVisibility(View.INVISIBLE);
            ItemClickListener listener = getListener();
            if (listener != null) {
                listener.onItemClick(item);
            }
        }

        /**
         * Scales the frame by 1.05 on focus. The caption is shown only while the frame has focus
         * and the frame fails the same header_5x_ test used by applyHeader. In every other case,
         * including focus loss, the caption is hidden.
         */
        public final void updateHeaderFocus(View v, View headerText, boolean hasFocus, int index, UserInfo item) {
            AppUiUtil.applyFocusScale(AppUiUtil.INSTANCE, v, hasFocus, 1.05f,
                    R.drawable.focus_background_circle, 0, 16, null);

            if (hasFocus) {
                if (!p5.n_2.u(item.getHead_portrait(), "header_5x_" + index + ".", false, 2, null)) {
                    // A missing caption view ends the call without any visibility change.
                    if(headerText == null) return;
                    headerText.setVisibility(View.VISIBLE);
                    return;
                }
            }
            if(headerText == null) return;
            headerText.setVisibility(View.INVISIBLE);
        }

        @Override
        public void unbind() {

            // Clears the image views and then every text, including the static labels that the
            // next UserInfo bind restores from labelTexts.
            ImageLoader.INSTANCE.clear(headImage);
            ImageLoader.INSTANCE.clear(label1Image);
            ImageLoader.INSTANCE.clear(label2Image);
            ImageLoader.INSTANCE.clear(label3Image);
            if(nickNameText != null) nickNameText.setText(null);
            if(nickNameBtn != null) nickNameBtn.setText(null);
            if(nameText != null) nameText.setText(null);
            if(nameBtn != null) nameBtn.setText(null);
            if(levelText != null) levelText.setText(null);
            if(logoutText != null) logoutText.setText(null);
            if(header1Text != null) header1Text.setText(null);
            if(header2Text != null) header2Text.setText(null);
            if(header3Text != null) header3Text.setText(null);
            if(header4Text != null) header4Text.setText(null);
            if(header5Text != null) header5Text.setText(null);
            if(header6Text != null) header6Text.setText(null);
            // Click and focus listeners are not removed here. They stay until a later UserInfo
            // bind replaces them.
            EventBus.Companion.getInstance().unsubscribe(busSubscription);
        }
    }
}
