/*
 * Presents a row with register and login buttons. Binding subscribes the holder to LoginEvent on
 * the shared EventBus and hands the presenter listener to the register button. It also installs
 * click handlers that stamp a token on the bound LoginData before forwarding it to that listener.
 * Each LoginEvent moves focus to the register button, and unbind detaches the listeners and ends
 * the subscription, so bind and unbind must alternate for each holder.
 */
package app.presenter;

import android.view.View;

import com.selrito.androidtv.mvp.data.LoginData;
import com.selrito.androidtv.ui.widget.LoginView;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import d6.k_2;
import event.LoginEvent;
import listener.ItemClickListener;
import tools.EventBus;

public final class LoginFactory extends ItemPresenter {
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new LoginHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.person_login_view;
    }

    public static final class LoginHolder extends BaseViewHolder {
        public final LoginView loginButton;
        public final LoginView registerButton;
        /**
         * Handle returned by EventBus.subscribe in bind. It stays null until the first bind, which
         * is why unbind checks it.
         */
        public k_2 subscription;

        public LoginHolder(View view) {
            super(view);
            this.registerButton = (LoginView) view.findViewById(R.id.person_btn_register);
            this.loginButton = (LoginView) view.findViewById(R.id.person_btn_login);
        }

        @Override
        public void bind(Object data) {
            // Each bind overwrites the stored handle, so unbind has to run between binds for every
            // subscription to be released.
            this.subscription = EventBus.Companion.getInstance().subscribe(LoginEvent.class, event -> onLoginEvent(this, event));
            if (this.registerButton != null) {
                this.registerButton.setPresenterListener(getPresenterListener());
            }
            if (this.registerButton != null) {
                this.registerButton.setShowLeft(true);
            }
            if (this.registerButton != null) {
                this.registerButton.setOnClickListener(view -> onRegisterClicked(data, this, view));
            }
            if (this.registerButton != null) {
                ExtensionUtilKt.show(this.registerButton);
            }
            if (this.loginButton != null) {
                this.loginButton.setOnClickListener(view -> onLoginClicked(data, this, view));
            }
            if (this.loginButton != null) {
                ExtensionUtilKt.show(this.loginButton);
            }
        }

        public static final void onLoginEvent(LoginHolder holder, LoginEvent event) {
            // Focus always goes to the register button; nothing in the event is read.
            View view = holder.registerButton;
            if (view != null) {
                view.requestFocus();
            }
        }

        // token "1" is sent for the register button
        public static final void onRegisterClicked(Object data, LoginHolder holder, View view) {
            // Items that are not LoginData are ignored: they get no token and the listener is
            // never called for them.
            if (data instanceof LoginData) {
                ((LoginData) data).setToken("1");
                ItemClickListener presenterListener = holder.getPresenterListener();
                if (presenterListener != null) {
                    presenterListener.onItemClick(data);
                }
            }
        }

        // token "2" is sent for the login button
        public static final void onLoginClicked(Object data, LoginHolder holder, View view) {
            if (data instanceof LoginData) {
                ((LoginData) data).setToken("2");
                // The listener receives the same LoginData object the row was bound with, now
                // carrying token "2". The token is the only thing that separates a login click
                // from a register click in what the listener receives.
                ItemClickListener presenterListener = holder.getPresenterListener();
                if (presenterListener != null) {
                    presenterListener.onItemClick(data);
                }
            }
        }

        @Override
        public void unbind() {
            if (this.registerButton != null) {
                this.registerButton.setPresenterListener(null);
            }
            if (this.registerButton != null) {
                this.registerButton.setOnClickListener(null);
            }
            if (this.loginButton != null) {
                this.loginButton.setPresenterListener(null);
            }
            if (this.loginButton != null) {
                this.loginButton.setOnClickListener(null);
            }
            // The subscription ends last, after both buttons have been detached.
            if (this.subscription != null) {
                this.subscription.unsubscribe();
            }
        }
    }
}
