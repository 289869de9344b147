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

/**
 * Presenter for the register and login button pair. Both buttons report through the same presenter
 * listener, and the token on the data tells the two apart.
 */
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
         * Replaced on every bind and released in unbind. It is null until the first bind.
         */
        public k_2 subscription;

        public LoginHolder(View view) {
            super(view);
            this.registerButton = (LoginView) view.findViewById(R.id.person_btn_register);
            this.loginButton = (LoginView) view.findViewById(R.id.person_btn_login);
        }

        @Override
        public void bind(Object data) {
            // Any LoginEvent moves focus to the register button.
            this.subscription = EventBus.Companion.getInstance().subscribe(LoginEvent.class, event -> onLoginEvent(this, event));
            LoginView loginView = this.registerButton;
            if (loginView != null) {
                // Only the register button gets the presenter listener here. Unbind clears it on
                // both buttons.
                loginView.setPresenterListener(getPresenterListener());
            }
            LoginView loginView2 = this.registerButton;
            if (loginView2 != null) {
                loginView2.setShowLeft(true);
            }
            LoginView loginView3 = this.registerButton;
            if (loginView3 != null) {
                loginView3.setOnClickListener(view -> onRegisterClicked(data, this, view));
            }
            LoginView loginView4 = this.registerButton;
            if (loginView4 != null) {
                ExtensionUtilKt.show(loginView4);
            }
            LoginView loginView5 = this.loginButton;
            if (loginView5 != null) {
                loginView5.setOnClickListener(view -> onLoginClicked(data, this, view));
            }
            LoginView loginView6 = this.loginButton;
            if (loginView6 != null) {
                ExtensionUtilKt.show(loginView6);
            }
        }

        public static final void onLoginEvent(LoginHolder holder, LoginEvent event) {
            View view = holder.registerButton;
            if (view != null) {
                view.requestFocus();
            }
        }

        // token "1" is sent for the register button
        public static final void onRegisterClicked(Object data, LoginHolder holder, View view) {
            if (data instanceof LoginData) {
                ((LoginData) data).setToken("1");
                // The token is written onto the shared data object before the callback, so the
                // listener reads which button was pressed from the data itself. Data that is not a
                // LoginData is ignored.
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
                ItemClickListener presenterListener = holder.getPresenterListener();
                if (presenterListener != null) {
                    presenterListener.onItemClick(data);
                }
            }
        }

        @Override
        public void unbind() {
            LoginView loginView = this.registerButton;
            if (loginView != null) {
                loginView.setPresenterListener(null);
            }
            LoginView loginView2 = this.registerButton;
            if (loginView2 != null) {
                loginView2.setOnClickListener(null);
            }
            LoginView loginView3 = this.loginButton;
            if (loginView3 != null) {
                loginView3.setPresenterListener(null);
            }
            LoginView loginView4 = this.loginButton;
            if (loginView4 != null) {
                loginView4.setOnClickListener(null);
            }
            // Releases the event subscription so a recycled holder stops reacting to LoginEvent.
            k_2 subscription2 = this.subscription;
            if (subscription2 != null) {
                subscription2.unsubscribe();
            }
        }
    }
}
