/*
 * Renders a teacher profile card: header background, name, description, label images, a follow
 * button and up to three program cards. bind fills all of these from a TeacherDetailData. It also
 * subscribes to FavoriteChangedEvent on AppEventBus; each event updates the item's favorite flag,
 * restyles the follow button and shows a toast. unbind clears images and texts, removes the
 * program focus listeners and cancels that subscription, so bind and unbind must alternate for
 * each recycled view. A program card click opens that program through AppNavigator with an empty
 * column id.
 */
package app.presenter;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrito.androidtv.mvp.data.TeacherBaseInfo;
import com.selrito.androidtv.mvp.data.TeacherDetailData;
import com.selrito.androidtv.mvp.data.TeacherProgram;
import com.selrito.androidtv.utils.ExtensionUtilKt;
import com.zylp.fitness.R;

import d6.k_2;

import util.AppNavigator;
import util.AppUiUtil;

import config.AppConfig;

import listener.ItemClickListener;

import event.FavoriteChangedEvent;

import p5.n_2;

import common.AppEventBus;
import common.AppImageLoader;
import common.AppLog;

import java.util.List;

public final class TeacherDetailPresenter extends ItemPresenter {

	/**
	 * Set once at construction. On every bind it is passed to setupFocusTag for the first program
	 * card only.
	 */
	public final String focusTag;

	public TeacherDetailPresenter(String focusTag) {
		this.focusTag = focusTag;
	}

	/**
	 * The three program focus handlers are identical. Each one scales its card through AppUiUtil
	 * as the card gains or loses focus.
	 */
	public static final void onProgram1Focus(View v, boolean hasFocus) {
		AppUiUtil.scaleOnFocus$default(AppUiUtil.INSTANCE, v, hasFocus, 0.0f, 0, 0, 28, null);
	}

	public static final void onProgram2Focus(View v, boolean hasFocus) {
		AppUiUtil.scaleOnFocus$default(AppUiUtil.INSTANCE, v, hasFocus, 0.0f, 0, 0, 28, null);
	}

	public static final void onProgram3Focus(View v, boolean hasFocus) {
		AppUiUtil.scaleOnFocus$default(AppUiUtil.INSTANCE, v, hasFocus, 0.0f, 0, 0, 28, null);
	}

	@Override
	public BaseViewHolder createViewHolder(final View itemView) {
		return new TeacherDetailViewHolder(itemView);
	}

	@Override
	public int getLayoutId() {
		return R.layout.teacher_detail_view;
	}

	public final String getFocusTag() {
		return focusTag;
	}

	/**
	 * The holder is an inner (non-static) class so that bind can read the presenter's focusTag.
	 * Views are looked up once, and most are null-checked before use.
	 */
	public final class TeacherDetailViewHolder extends BaseViewHolder {

		public final ImageView headerBg;

		public final TextView descView;

		public final TextView favoriteView;

		public final ImageView label1View;

		public final ImageView label2View;

		public final ImageView label3View;

		public final LinearLayout program1Layout;

		public final LinearLayout program2Layout;

		public final LinearLayout program3Layout;

		public final TextView nameView;

		public final ImageView program1Image;

		public final TextView program1Name;

		public final ImageView program2Image;

		public final TextView program2Name;

		public final ImageView program3Image;

		public final TextView program3Name;

		/**
		 * Stores the value returned by the event bus subscribe call in bind, so unbind can call
		 * unsubscribe on it. It stays null until the first bind.
		 */
		public k_2 subscription;

		public TeacherDetailViewHolder(View view) {
			super(view);
			this.headerBg = (ImageView) view.findViewById(R.id.td_iv_header_bg);
			this.nameView = (TextView) view.findViewById(R.id.td_tv_name);
			this.favoriteView = (TextView) view.findViewById(R.id.td_tv_guanzhu);
			this.label1View = (ImageView) view.findViewById(R.id.il_iv_label1);
			this.label2View = (ImageView) view.findViewById(R.id.il_iv_label2);
			this.label3View = (ImageView) view.findViewById(R.id.il_iv_label3);
			this.descView = (TextView) view.findViewById(R.id.td_tv_desc);
			this.program1Layout = (LinearLayout) view.findViewById(R.id.program1);
			this.program1Image = (ImageView) view.findViewById(R.id.fiv_iv_image1);
			this.program1Name = (TextView) view.findViewById(R.id.riv_tv_name1);
			this.program2Layout = (LinearLayout) view.findViewById(R.id.program2);
			this.program2Image = (ImageView) view.findViewById(R.id.fiv_iv_image2);
			this.program2Name = (TextView) view.findViewById(R.id.riv_tv_name2);
			this.program3Layout = (LinearLayout) view.findViewById(R.id.program3);
			this.program3Image = (ImageView) view.findViewById(R.id.fiv_iv_image3);
			this.program3Name = (TextView) view.findViewById(R.id.riv_tv_name3);
		}

		/**
		 * Forwards the item to the holder's item click listener, if one is set, and logs the
		 * current favorite flag. This handler changes no view; onFavoriteChanged restyles the
		 * button. The cast holds because this listener is only installed inside bind's
		 * TeacherDetailData branch.
		 */
		public static final void onFavoriteClick(TeacherDetailViewHolder holder, Object obj, View view) {
			ItemClickListener itemClickListener = holder.getItemClickListener();
			if (itemClickListener != null) {
				itemClickListener.onItemClick(obj);
			}
			AppLog.debug("TeacherDetail", "Focus:" + ((TeacherDetailData) obj).is_favorite_teacher());
		}

		/**
		 * Writes the event's favorite value into the bound item, so a later bind shows the new
		 * state. A value of 1 sets teacher_quxiaoguanzhu_background and shows
		 * teacher_detail_focus. Any other value, such as 0, sets teacher_guanzhu_background and
		 * shows teacher_detail_cancelfocus.
		 */
		public static final void onFavoriteChanged(Object obj, TeacherDetailViewHolder holder, FavoriteChangedEvent favoriteChangedEvent) {
			((TeacherDetailData) obj).set_favorite_teacher(favoriteChangedEvent.getFavorite());
			if (favoriteChangedEvent.getFavorite() == 1) {
				if (holder.favoriteView != null) {
					holder.favoriteView.setBackgroundResource(R.drawable.teacher_quxiaoguanzhu_background);
				}
				AppUiUtil.INSTANCE.showToast(holder.itemView.getContext().getString(R.string.teacher_detail_focus));
				return;
			}
			if (holder.favoriteView != null) {
				holder.favoriteView.setBackgroundResource(R.drawable.teacher_guanzhu_background);
			}
			AppUiUtil.INSTANCE.showToast(holder.itemView.getContext().getString(R.string.teacher_detail_cancelfocus));
		}

		/**
		 * Each program click handler reads a fixed index from the list captured at bind. bind
		 * installs a handler only when the list reaches that index, so index 2 is read only with
		 * three or more programs.
		 */
		public static final void onProgram1Click(TeacherDetailViewHolder holder, List programList, View view) {
			AppNavigator.openProgram$default(AppNavigator.INSTANCE, holder.itemView.getContext(), "", ((TeacherProgram) programList.get(0)).getProgram_id(), null, 8, null);
		}

		public static final void onProgram2Click(TeacherDetailViewHolder holder, List programList, View view) {
			AppNavigator.openProgram$default(AppNavigator.INSTANCE, holder.itemView.getContext(), "", ((TeacherProgram) programList.get(1)).getProgram_id(), null, 8, null);
		}

		public static final void onProgram3Click(TeacherDetailViewHolder holder, List programList, View view) {
			AppNavigator.openProgram$default(AppNavigator.INSTANCE, holder.itemView.getContext(), "", ((TeacherProgram) programList.get(2)).getProgram_id(), null, 8, null);
		}

		@Override
		public void bind(Object obj) {
			// Items other than TeacherDetailData leave the whole card untouched.
			if (obj instanceof TeacherDetailData) {
				TeacherDetailData teacherDetailData = (TeacherDetailData) obj;
				TeacherBaseInfo teacher_base_info = teacherDetailData.getTeacher_base_info();
				// The header is loaded only when the image URL is non-empty and also passes the
				// n_2.u check. Otherwise the header keeps whatever unbind left.
				if ((teacher_base_info.getImage_5x_bg().length() > 0) && n_2.u(teacher_base_info.getImage_5x_bg(), ".", false, 2, null)) {
					AppImageLoader.loadImage$default(AppImageLoader.INSTANCE, this.headerBg, teacher_base_info.getImage_5x_bg(), 0, 4, null);
				}
				if (this.nameView != null) {
					// The name and description go through AppUiUtil.toHtml and then Html.fromHtml,
					// so they are displayed as styled HTML text.
					this.nameView.setText(Html.fromHtml(AppUiUtil.INSTANCE.toHtml(teacher_base_info.getName())));
				}
				// When the hidePerson setting is on, the follow button is hidden. It still gets
				// its listener, focus and background below.
				if (AppConfig.INSTANCE.getSettings().getHidePerson() && this.favoriteView != null) {
					ExtensionUtilKt.hide(this.favoriteView);
				}
				if (this.favoriteView != null) {
					this.favoriteView.setOnClickListener(v -> onFavoriteClick(this, obj, v));
				}
				if (this.favoriteView != null) {
					ExtensionUtilKt.enableFocus(this.favoriteView);
				}
				// Only a flag of exactly 1 counts as followed. Any other value, including 0, gets
				// the guanzhu background.
				if (teacherDetailData.is_favorite_teacher() == 1) {
					if (this.favoriteView != null) {
						this.favoriteView.setBackgroundResource(R.drawable.teacher_quxiaoguanzhu_background);
					}
				} else {
					if (this.favoriteView != null) {
						this.favoriteView.setBackgroundResource(R.drawable.teacher_guanzhu_background);
					}
				}
				// A new subscription is made on every bind, and its lambda captures this item.
				// unbind must cancel it before the holder is rebound, or events would keep
				// updating the old item.
				this.subscription = AppEventBus.Companion.getInstance().subscribe(FavoriteChangedEvent.class, event -> onFavoriteChanged(obj, this, event));
				// bindLabels receives the label image list and the three label views. unbind
				// clears all three images.
				bindLabels(teacher_base_info.getLabel_images(), this.label1View, this.label2View, this.label3View);
				if (this.descView != null) {
					this.descView.setText(Html.fromHtml(AppUiUtil.INSTANCE.toHtml(teacher_base_info.getDescription())));
				}
				List<TeacherProgram> program_list = teacherDetailData.getProgram_list();
				int size = program_list.size();
				// Each card is filled and shown only if the list reaches its
				// index, and hidden otherwise. With size 2, cards 1 and 2 are
				// filled and card 3 is hidden, so a recycled card shows no earlier program.
				if (size > 0) {
					AppImageLoader.INSTANCE.loadCover(this.program1Image, program_list.get(0).getImage_hori());
					if (this.program1Name != null) {
						this.program1Name.setText(program_list.get(0).getProgram_name());
					}
					if (this.program1Layout != null) {
						this.program1Layout.setVisibility(View.VISIBLE);
					}
					if (this.program1Layout != null) {
						this.program1Layout.setOnClickListener(v -> onProgram1Click(this, program_list, v));
					}
					// Only the first card receives the presenter's focus tag.
					setupFocusTag(this.program1Layout, TeacherDetailPresenter.this.getFocusTag());
				} else if (this.program1Layout != null) {
					this.program1Layout.setVisibility(View.GONE);
				}
				if (size > 1) {
					AppImageLoader.INSTANCE.loadCover(this.program2Image, program_list.get(1).getImage_hori());
					if (this.program2Name != null) {
						this.program2Name.setText(program_list.get(1).getProgram_name());
					}
					if (this.program2Layout != null) {
						this.program2Layout.setVisibility(View.VISIBLE);
					}
					if (this.program2Layout != null) {
						this.program2Layout.setOnClickListener(v -> onProgram2Click(this, program_list, v));
					}
				} else if (this.program2Layout != null) {
					this.program2Layout.setVisibility(View.GONE);
				}
				if (size > 2) {
					AppImageLoader.INSTANCE.loadCover(this.program3Image, program_list.get(2).getImage_hori());
					if (this.program3Name != null) {
						this.program3Name.setText(program_list.get(2).getProgram_name());
					}
					if (this.program3Layout != null) {
						this.program3Layout.setVisibility(View.VISIBLE);
					}
					if (this.program3Layout != null) {
						this.program3Layout.setOnClickListener(v -> onProgram3Click(this, program_list, v));
					}
				} else if (this.program3Layout != null) {
					this.program3Layout.setVisibility(View.GONE);
				}
				// Focus listeners and focusability are set on all three cards whatever the list
				// size. A card set to GONE cannot take focus anyway.
				if (this.program1Layout != null) {
					this.program1Layout.setOnFocusChangeListener((v, hasFocus) -> onProgram1Focus(v, hasFocus));
				}
				if (this.program2Layout != null) {
					this.program2Layout.setOnFocusChangeListener((v, hasFocus) -> onProgram2Focus(v, hasFocus));
				}
				if (this.program3Layout != null) {
					this.program3Layout.setOnFocusChangeListener((v, hasFocus) -> onProgram3Focus(v, hasFocus));
				}
				if (this.program1Layout != null) {
					ExtensionUtilKt.enableFocus(this.program1Layout);
				}
				if (this.program2Layout != null) {
					ExtensionUtilKt.enableFocus(this.program2Layout);
				}
				if (this.program3Layout != null) {
					ExtensionUtilKt.enableFocus(this.program3Layout);
				}
			}
		}

		@Override
		public void unbind() {
			AppImageLoader imageLoader = AppImageLoader.INSTANCE;
			// The header, label and program cover images are cleared through AppImageLoader before
			// the view is reused.
			imageLoader.clear(this.headerBg);
			imageLoader.clear(this.label1View);
			imageLoader.clear(this.label2View);
			imageLoader.clear(this.label3View);
			imageLoader.clear(this.program1Image);
			imageLoader.clear(this.program2Image);
			imageLoader.clear(this.program3Image);
			TextView textView = this.nameView;
			if (textView != null) {
				textView.setText(null);
			}
			// The follow button's text is emptied here. Its click listener and background stay
			// until the next bind replaces them.
			TextView textView2 = this.favoriteView;
			if (textView2 != null) {
				textView2.setText(null);
			}
			TextView textView3 = this.descView;
			if (textView3 != null) {
				textView3.setText(null);
			}
			TextView textView4 = this.program1Name;
			if (textView4 != null) {
				textView4.setText(null);
			}
			TextView textView5 = this.program2Name;
			if (textView5 != null) {
				textView5.setText(null);
			}
			TextView textView6 = this.program3Name;
			if (textView6 != null) {
				textView6.setText(null);
			}
			// Only the focus listeners are removed. The program click listeners stay until the
			// next bind replaces them for cards the list reaches.
			LinearLayout linearLayout = this.program1Layout;
			if (linearLayout != null) {
				linearLayout.setOnFocusChangeListener(null);
			}
			LinearLayout linearLayout2 = this.program2Layout;
			if (linearLayout2 != null) {
				linearLayout2.setOnFocusChangeListener(null);
			}
			LinearLayout linearLayout3 = this.program3Layout;
			if (linearLayout3 != null) {
				linearLayout3.setOnFocusChangeListener(null);
			}
			// Cancels the FavoriteChangedEvent subscription made in bind.
			k_2 subscription = this.subscription;
			if (subscription != null) {
				subscription.unsubscribe();
			}
		}
	}
}
