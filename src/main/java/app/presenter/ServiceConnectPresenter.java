/*
 * Presents the service-center contact card. bind first applies an app-wide config switch that
 * hides the QR container and gives the contact-us view new wrap-content params, then sets the two
 * bottom link texts by the item's qrType: 1 gives the app back texts plus a focus scale animation,
 * 2 gives the agreement texts, and any other value leaves the texts unchanged. unbind removes only
 * the focus listener.
 */
package app.presenter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.ServiceConnect;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import app.config.AppConfig;
import app.helper.AppUiUtil;

public final class ServiceConnectPresenter extends ItemPresenter {
    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ServiceConnectViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.service_center_connect_view;
    }

    public static final class ServiceConnectViewHolder extends BaseViewHolder {
        /**
         * Two bottom link texts whose strings depend on qrType.
         */
        public final TextView bottomLink1;
        public final TextView bottomLink2;
        public final TextView contactUsView;
        public final View qrContainer;

        public ServiceConnectViewHolder(View view) {
            super(view);
            bottomLink1 = view.findViewById(R.id.appback1);
            bottomLink2 = view.findViewById(R.id.appback2);
            contactUsView = view.findViewById(R.id.contact_us);
            qrContainer = view.findViewById(R.id.qr_container);
        }

        private static void onFocusScaleChanged(View view, boolean hasFocus) {
            // Static and stateless, so one method reference serves every holder.
            AppUiUtil.animateFocus(AppUiUtil.INSTANCE, view, hasFocus, 1.0f, 0, 0, 24, null);
        }

        @Override
        public void bind(Object item) {
            // Read from AppConfig on each bind, before and regardless of the item type check.
            if (AppConfig.INSTANCE.getConfig().getHidePhoneLcn()) {
                if (qrContainer != null) {
                    ExtensionUtilKt.hide(qrContainer);
                }
                // These new params replace the old ones, so every margin except the dim_10 top
                // margin becomes 0.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, itemView.getContext().getResources().getDimensionPixelSize(R.dimen.dim_10), 0, 0);
                if (contactUsView != null) {
                    contactUsView.setLayoutParams(params);
                }
            }
            if (item instanceof ServiceConnect) {
                // Example: qrType 2 sets the agreement texts and adds no focus listener; qrType 3
                // skips both branches, keeping the texts already on the views.
                int type = ((ServiceConnect) item).getQrType();
                if (type != 1) {
                    if (type == 2) {
                        if (bottomLink1 != null) {
                            bottomLink1.setText(R.string.service_appAgreement1);
                        }
                        if (bottomLink2 != null) {
                            bottomLink2.setText(R.string.service_appAgreement2);
                        }
                    }
                } else {
                    if (bottomLink1 != null) {
                        bottomLink1.setText(R.string.service_appback1);
                    }
                    if (bottomLink2 != null) {
                        bottomLink2.setText(R.string.service_appback2);
                    }
                    // Only the qrType 1 card scales on focus; unbind removes this listener.
                    itemView.setOnFocusChangeListener(ServiceConnectPresenter.ServiceConnectViewHolder::onFocusScaleChanged);
                }
            }
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
        }
    }
}
