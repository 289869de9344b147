/*
 * Fills a service-centre question-and-answer row with fixed Q and A icons and with the question
 * and answer text of a ServiceQA item. bind sets the focus effect for any data but fills the views
 * only for ServiceQA. unbind removes the listener, clears both icons through ImageLoader and
 * empties both texts, so a recycled row starts blank.
 */
package app.presenter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.ServiceQA;
import com.zylp.fitness.R;

import util.AppUiUtil;

import helper.ImageLoader;

public final class ServiceQaPresenter extends ItemPresenter {

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ServiceQaViewHolder(view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.service_center_qa_view;
    }

    public static final class ServiceQaViewHolder extends BaseViewHolder {
        public final ImageView questionIcon; // "Q" 图标
        public final ImageView answerIcon; // "A" 图标
        public final TextView questionText; // 问题
        public final TextView answerText; // 答案

        public ServiceQaViewHolder(View view) {
            super(view);
            questionIcon = (ImageView) view.findViewById(R.id.sc_iv_q);
            answerIcon = (ImageView) view.findViewById(R.id.sc_iv_a);
            questionText = (TextView) view.findViewById(R.id.sc_tv_q);
            answerText = (TextView) view.findViewById(R.id.sc_tv_a);
        }

        @Override
        public void bind(Object data) {
            // Set before the type check, so a non-ServiceQA item also gets the focus effect, just
            // with empty views.
            itemView.setOnFocusChangeListener((view, hasFocus) -> {
                onFocusChanged(view, hasFocus);
            });
            if (data instanceof ServiceQA) {
                // The icons are fixed drawables, yet they load through ImageLoader like the other
                // images, which pairs them with the clear calls in unbind.
                ImageLoader.loadImage$default(ImageLoader.INSTANCE, questionIcon, R.drawable.service_center_q, 0, 4, null);
                ImageLoader.loadImage$default(ImageLoader.INSTANCE, answerIcon, R.drawable.service_center_a, 0, 4, null);
                if (questionText != null) {
                    questionText.setText(((ServiceQA) data).getQ());
                }

                if (answerText != null) {
                    answerText.setText(((ServiceQA) data).getA());
                }

            }
        }

        @Override
        public void unbind() {
            itemView.setOnFocusChangeListener(null);
            ImageLoader.INSTANCE.clear(questionIcon);
            ImageLoader.INSTANCE.clear(answerIcon);

            if (questionText != null) {
                questionText.setText(null);
            }

            if (answerText != null) {
                answerText.setText(null);
            }

        }

        private static void onFocusChanged(View view, boolean hasFocus) {
            // The mask 24 defaults only the last two arguments, so the 1.0F passed here is used as
            // given. The other tiles pass 0.0F with mask 28, so their third argument is defaulted
            // instead.
            AppUiUtil.setFocusEffect$default(AppUiUtil.INSTANCE, view, hasFocus, 1.0F, 0, 0, 24, null);
        }
    }
}
