/*
 * Shows agreement text rows, one row per AgreementLocalData item, using the view_agreement layout,
 * which holds three text views. The view holder looks up the three views once. Each bind shows
 * exactly one of them, chosen by the item's type, puts the content there and hides the other two.
 * unbind clears the text of all three so a recycled row carries no old content.
 */
package app.presenter;

import android.view.View;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.AgreementLocalData;
import com.zylp.fitness.R;

public final class AgreementPresenter extends ItemPresenter {
    @Override
    public int getLayoutId() {
        return R.layout.view_agreement;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new AgreementViewHolder(view);
    }

    public final class AgreementViewHolder extends BaseViewHolder {
        public TextView headerView;
        public TextView contentView;
        public TextView titleView;

        /**
         * findViewById returns null when the layout lacks an id, so every later use of these
         * fields checks for null first.
         */
        public AgreementViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.agreement_title);
            headerView = (TextView) view.findViewById(R.id.agreement_header);
            contentView = (TextView) view.findViewById(R.id.agreement_content);
        }

        @Override
        public void bind(Object item) {
            // Items of any other class are skipped, and the views keep whatever text and
            // visibility the previous bind left.
            if (item instanceof AgreementLocalData) {
                AgreementLocalData data = (AgreementLocalData) item;
                // Type 0 goes to the header and type 2 to the title. Every other type, including 1
                // and negative values, goes to the content view. The view used is shown and the
                // two not used are hidden.
                switch (data.getType()) {
                    // Each branch sets visibility on all three views, so a recycled row that
                    // earlier showed a different type is fully reset.
                    case 0:
                        if (contentView != null) {
                            contentView.setVisibility(View.GONE);
                        }
                        if (titleView != null) {
                            titleView.setVisibility(View.GONE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.VISIBLE);
                            headerView.setText(data.getContent());
                        }
                        break;
                    case 2:
                        if (contentView != null) {
                            contentView.setVisibility(View.GONE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (titleView != null) {
                            titleView.setVisibility(View.VISIBLE);
                            titleView.setText(data.getContent());
                        }
                        break;
                    default:
                        if (titleView != null) {
                            titleView.setVisibility(View.GONE);
                        }
                        if (headerView != null) {
                            headerView.setVisibility(View.GONE);
                        }
                        if (contentView != null) {
                            contentView.setVisibility(View.VISIBLE);
                            contentView.setText(data.getContent());
                        }
                        break;
                }
            }
        }

        @Override
        public void unbind() {
            // Only the text is cleared here. Visibility is left as it is because the next bind
            // sets it again in every branch.
            if (titleView != null) {
                titleView.setText(null);
            }
            if (headerView != null) {
                headerView.setText(null);
            }
            if (contentView != null) {
                contentView.setText(null);
            }
        }

    }


}
