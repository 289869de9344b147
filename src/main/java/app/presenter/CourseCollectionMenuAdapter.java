/*
 * Presents a collection entry, either a Favorite or a Play record, as a card with an image, a name
 * and a two-button menu. The adapter supplies the layout and a view holder. The holder's bind
 * copies the record's id, column id, name, image and default-focus flag. It wires the left button
 * to open the detail screen and the right button to pass the record to the holder's item listener.
 * Focus handlers on both buttons show the menu labels while either one holds focus and clear them
 * otherwise, and unbind removes the listeners and the image again.
 */
package app.presenter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.Favorite;
import com.selrito.androidtv.mvp.data.Play;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import app.image.ImageLoader;
import app.listener.ItemClickListener;
import app.util.AppUiUtil;
import app.util.Navigator;
import kotlin.jvm.internal.Ref;

//课程收藏菜单适配
public final class CourseCollectionMenuAdapter extends ItemPresenter {
    /**
     * Tag handed to requestFocusTag when a bound record is flagged for default focus; every item
     * of this adapter uses the same value.
     */
    public final String focusTag;

    public CourseCollectionMenuAdapter(String focusTag) {
        this.focusTag = focusTag;
    }

    public final String getFocusTag() {
        return this.focusTag;
    }

    @Override
    public int getLayoutId() {
        return R.layout.course_collection_menu_view;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    /**
     * The three text views may be absent from the inflated layout, so each use of them below is
     * null-checked; the image view is used without a check.
     */
    public final class ItemViewHolder extends BaseViewHolder {
        public final ImageView imageView;
        public final TextView leftView;
        public final TextView nameView;
        public final TextView rightView;

        public ItemViewHolder(View view) {
            super(view);
            this.imageView = (ImageView) view.findViewById(R.id.ccm_iv_image);
            this.nameView = (TextView) view.findViewById(R.id.ccm_tv_name);
            this.leftView = (TextView) view.findViewById(R.id.ccm_tv_left);
            this.rightView = (TextView) view.findViewById(R.id.ccm_tv_right);
        }

        @Override
        public void bind(final Object data) {
            String name;
            String imageUrl;
            boolean defaultFocus;
            // The Ref holders stay final so the click listener can capture them, while each branch
            // below can still assign the ids. Both start as empty strings, and those empty strings
            // are what the navigator receives for data that is neither Favorite nor Play.
            final Ref.ObjectRef programIdRef = new Ref.ObjectRef();
            programIdRef.element = "";
            final Ref.ObjectRef columnIdRef = new Ref.ObjectRef();
            columnIdRef.element = "";
            if (data instanceof Favorite) {
                Favorite favorite = (Favorite) data;
                programIdRef.element = favorite.getId();
                name = favorite.getName();
                // Favorites show the horizontal image, whereas the Play branch uses the vertical
                // one.
                imageUrl = favorite.getImage_hori();
                columnIdRef.element = favorite.getFrom_column_id();
                defaultFocus = favorite.isDefaultFocus();
            } else if (!(data instanceof Play)) {
                // Any other type, including null, binds an empty name and image and never asks for
                // default focus.
                imageUrl = "";
                name = imageUrl;
                defaultFocus = false;
            } else {
                Play play = (Play) data;
                programIdRef.element = play.getId();
                name = play.getName();
                imageUrl = play.getImage_vert();
                columnIdRef.element = play.getFrom_column_id();
                defaultFocus = play.isDefaultFocus();
            }
            if (this.leftView != null) {
                this.leftView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        Navigator navigator = Navigator.INSTANCE;
                        Context context = CourseCollectionMenuAdapter.ItemViewHolder.this.view.getContext();
                        // The ids are read from the holders when the click happens. The mask 8
                        // (bit 3) selects the default value of the fourth parameter, so the null
                        // passed in that position is not used.
                        Navigator.openDetail$default(navigator, context, (String) columnIdRef.element, (String) programIdRef.element, null, 8, null);
                    }
                });
            }
            if (this.leftView != null) {
                ExtensionUtilKt.makeFocusable(this.leftView);
            }
            if (this.rightView != null) {
                this.rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The listener is fetched on each click rather than at bind time, so a
                        // listener set on the holder later is still reached. The whole bound
                        // record, not just its id, is passed on, and nothing happens when no
                        // listener is set.
                        ItemClickListener listener = CourseCollectionMenuAdapter.ItemViewHolder.this.getListener();
                        if (listener != null) {
                            listener.onItemClick(data);
                        }
                    }
                });
            }
            if (this.rightView != null) {
                ExtensionUtilKt.makeFocusable(this.rightView);
            }
            if (this.leftView != null) {
                this.leftView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public final void onFocusChange(View view, boolean hasFocus) {
                        // Clear the menu only when focus leaves the item entirely
                        if (hasFocus || CourseCollectionMenuAdapter.ItemViewHolder.this.rightView == null || CourseCollectionMenuAdapter.ItemViewHolder.this.rightView.hasFocus()) {
                            // This branch runs when the left button gains focus, when the right
                            // button holds focus, or when there is no right button at all. In that
                            // last case the labels and backgrounds stay set even after the left
                            // button loses focus.
                            CourseCollectionMenuAdapter.ItemViewHolder.this.leftView.setBackgroundResource(R.drawable.menu_focus_background);
                            CourseCollectionMenuAdapter.ItemViewHolder.this.leftView.setText(AppUiUtil.INSTANCE.getString(R.string.watch));
                            if (CourseCollectionMenuAdapter.ItemViewHolder.this.rightView != null) {
                                CourseCollectionMenuAdapter.ItemViewHolder.this.rightView.setBackgroundResource(R.drawable.menu_focus_background);
                            }
                            if (CourseCollectionMenuAdapter.ItemViewHolder.this.rightView != null) {
                                CourseCollectionMenuAdapter.ItemViewHolder.this.rightView.setText(AppUiUtil.INSTANCE.getString(R.string.delete));
                                return;
                            }
                            return;
                        }
                        // Reached only when the right button exists and neither button has focus,
                        // so rightView is known to be non-null here.
                        CourseCollectionMenuAdapter.ItemViewHolder.this.leftView.setText(null);
                        CourseCollectionMenuAdapter.ItemViewHolder.this.rightView.setText(null);
                        CourseCollectionMenuAdapter.ItemViewHolder.this.leftView.setBackground(null);
                        CourseCollectionMenuAdapter.ItemViewHolder.this.rightView.setBackground(null);
                    }
                });
            }
            if (this.rightView != null) {
                this.rightView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public final void onFocusChange(View view, boolean hasFocus) {
                        // Clear the menu only when focus leaves the item entirely
                        if (hasFocus || CourseCollectionMenuAdapter.ItemViewHolder.this.leftView == null || CourseCollectionMenuAdapter.ItemViewHolder.this.leftView.hasFocus()) {
                            // This mirrors the left handler: the left button may be missing and is
                            // checked, while rightView is the view this listener is attached to.
                            if (CourseCollectionMenuAdapter.ItemViewHolder.this.leftView != null) {
                                CourseCollectionMenuAdapter.ItemViewHolder.this.leftView.setBackgroundResource(R.drawable.menu_focus_background);
                            }
                            if (CourseCollectionMenuAdapter.ItemViewHolder.this.leftView != null) {
                                CourseCollectionMenuAdapter.ItemViewHolder.this.leftView.setText(AppUiUtil.INSTANCE.getString(R.string.watch));
                            }
                            CourseCollectionMenuAdapter.ItemViewHolder.this.rightView.setBackgroundResource(R.drawable.menu_focus_background);
                            CourseCollectionMenuAdapter.ItemViewHolder.this.rightView.setText(AppUiUtil.INSTANCE.getString(R.string.delete));
                            return;
                        }
                        // Reached only when the left button exists and neither button has focus,
                        // so both views are used without checks.
                        CourseCollectionMenuAdapter.ItemViewHolder.this.leftView.setText(null);
                        CourseCollectionMenuAdapter.ItemViewHolder.this.rightView.setText(null);
                        CourseCollectionMenuAdapter.ItemViewHolder.this.leftView.setBackground(null);
                        CourseCollectionMenuAdapter.ItemViewHolder.this.rightView.setBackground(null);
                    }
                });
            }
            // For data types other than Favorite and Play, the load receives an empty URL.
            ImageLoader.INSTANCE.load(this.imageView, imageUrl);
            if (this.nameView != null) {
                this.nameView.setText(name);
            }
            // Focus is requested on the left (watch) button together with the adapter's shared
            // tag; leftView is passed as it is, even if the layout lacks it.
            if (defaultFocus) {
                requestFocusTag(this.leftView, CourseCollectionMenuAdapter.this.getFocusTag());
            }
        }

        /**
         * Undoes bind: it clears the image load, blanks the name and detaches all four listeners,
         * so a recycled view does not act on the previous record. The menu labels and backgrounds
         * are left as they were.
         */
        @Override
        public void unbind() {
            ImageView imageView = this.imageView;
            ImageLoader.INSTANCE.clear(imageView);
            TextView textView = this.nameView;
            if (textView != null) {
                textView.setText(null);
            }
            TextView textView2 = this.leftView;
            if (textView2 != null) {
                textView2.setOnClickListener(null);
            }
            TextView textView3 = this.leftView;
            if (textView3 != null) {
                textView3.setOnFocusChangeListener(null);
            }
            TextView textView4 = this.rightView;
            if (textView4 != null) {
                textView4.setOnClickListener(null);
            }
            TextView textView5 = this.rightView;
            if (textView5 != null) {
                textView5.setOnFocusChangeListener(null);
            }
        }
    }
}
