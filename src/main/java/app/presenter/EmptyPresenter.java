/*
 * Shows a placeholder item that only inflates the empty-state layout. Its holder keeps no state
 * and binds nothing.
 */
package app.presenter;

import android.view.View;

import com.zylp.fitness.R;

/**
 * @description: 空数据提示项展示
 */
public final class EmptyPresenter extends ItemPresenter {
    @Override
    public int getLayoutId() {
        return R.layout.card_list_none_view;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new EmptyViewHolder(view);
    }

    public static final class EmptyViewHolder extends BaseViewHolder {
        public EmptyViewHolder(View view) {
            super(view);
        }

        /**
         * The item is ignored, so any object, including null, shows the same layout.
         */
        @Override
        public void bind(Object item) {
        }

        @Override
        public void unbind() {
            // No resources to reset in this presenter.
        }
    }
}
