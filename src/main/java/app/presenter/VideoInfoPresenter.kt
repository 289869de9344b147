/*
 * Fills one program's info row on a TV list with its visit count, star drawable level, HTML
 * description and three action views for praising, collecting and studying. VideoInfoPresenter
 * supplies the layout and creates the holder. The holder's bind sets click and focus listeners and
 * subscribes to favorite and buy events. unbind must run before the holder is bound again, because
 * bind overwrites the subscription fields and the earlier subscriptions would stay active. Praise
 * clicks are counted locally and sent to the server only when the praise view loses focus.
 */
package app.presenter

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.selrito.androidtv.mvp.data.ProgramBaseInfo
import com.selrito.androidtv.ui.widget.love.HeartLayout
import com.selrito.androidtv.utils.hide
import com.selrito.androidtv.utils.show
import com.zylp.fitness.R
import h4.AppUiUtil
import h4.DialogUtils
import i4.AppConfig
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import p3.BuyEvent
import p3.FavoriteEvent
import r3.ApiRepository
import t4.AppLog
import t4.EventBus
import t4.ToastUtils

class VideoInfoPresenter : ItemPresenter() {
    override fun getLayoutId(): Int = R.layout.video_info_view

    override fun createViewHolder(view: View): BaseViewHolder = VideoInfoViewHolder(view)

    class VideoInfoViewHolder(view: View) : BaseViewHolder(view) {
        // Handles returned by bind's EventBus subscriptions, kept so that unbind can unsubscribe
        // them.
        private var favoriteSubscription: d6.k? = null
        private var buySubscription: d6.k? = null
        private val tvHot: TextView? = view.findViewById(R.id.viv_tv_hot)
        private val ivStar: ImageView? = view.findViewById(R.id.viv_iv_star)
        private val tvDescription: TextView? = view.findViewById(R.id.viv_tv_description)
        private val vPraise: View? = view.findViewById(R.id.viv_v_praise)
        private val vCollect: View? = view.findViewById(R.id.viv_v_collect)
        private val vStudy: View? = view.findViewById(R.id.viv_v_study)
        private val heartPraise: HeartLayout? = view.findViewById(R.id.viv_hl_praise)
        // Likes clicked but not yet sent: onPraiseClick adds one per click, a finished request
        // subtracts what it sent, and unbind resets the count.
        private var praiseCount = 0
        // MainScope runs the like request on the main thread, so praiseCount is only changed on
        // the same thread as the click handler.
        private val scope = MainScope()
        private var likeJob: Job? = null

        override fun bind(item: Any?) {
            // This runs before the type check, so the collect view is hidden even when the item is
            // not a ProgramBaseInfo.
            if (AppConfig.getConfig().hidePerson) {
                vCollect?.hide()
            }
            if (item !is ProgramBaseInfo) return
            val info = item
            vPraise?.setOnClickListener { onPraiseClick(item) }
            vPraise?.show()
            vPraise?.setOnFocusChangeListener { _, hasFocus -> onPraiseFocusChange(item, hasFocus) }
            if (info.is_good == 1) {
                vPraise?.setBackgroundResource(R.drawable.praise_s)
            } else {
                vPraise?.setBackgroundResource(R.drawable.praise_n)
            }
            vCollect?.setOnClickListener { onCollectClick(item) }
            if (!AppConfig.getConfig().hidePerson) vCollect?.show()
            // Only events for this program's id act here, and the drawable is chosen by current
            // focus in the same way as the collect focus listener below.
            favoriteSubscription = EventBus.get().subscribe(FavoriteEvent::class.java) { e ->
                if (info.id != e.id) return@subscribe
                info.is_favorite = e.favorite
                val isFavorite = info.is_favorite == 1
                val hasFocus = vCollect?.isFocused == true
                if (isFavorite) {
                    vCollect?.setBackgroundResource(if (hasFocus) R.drawable.cancel_collect else R.drawable.have_collect)
                    ToastUtils.show(itemView?.context, itemView.context.resources.getString(R.string.program_favorite_favorited))
                } else {
                    vCollect?.setBackgroundResource(if (hasFocus) R.drawable.collect_focus else R.drawable.collect)
                    ToastUtils.show(itemView?.context, itemView.context.resources.getString(R.string.program_favorite_cancle))
                }
                AppUiUtil.setFavoriteChanged(true)
            }
            buySubscription = EventBus.get().subscribe(BuyEvent::class.java) { e ->
                val isSelfBuy = info.column_ids.split(";").contains(e.columnId)
                // column_ids is a ';'-separated list; for example, "3;7" with a columnId of "7"
                // reports a buy click for this item.
                if (isSelfBuy) {
                    listener?.onBuyClick(item)
                }
                // is_buy is set for every BuyEvent this holder receives, whether or not the column
                // matched.
                info.is_buy = 1
            }
            vCollect?.setOnFocusChangeListener { view, hasFocus ->
                view.setBackgroundResource(if (info.is_favorite == 1) {
                    if (hasFocus) R.drawable.cancel_collect else R.drawable.have_collect
                } else {
                    if (hasFocus) R.drawable.collect_focus else R.drawable.collect
                })
            }
            // The dialog's callback posts a BuyEvent for this program's column_id, and
            // buySubscription then handles it.
            vStudy?.setOnClickListener { view -> DialogUtils.showDialog(view.context, null, info.column_id, info.id) { EventBus.get().post(BuyEvent(info.column_id)) } }
            vStudy?.show()
            vStudy?.setOnFocusChangeListener { view, hasFocus ->
                view.setBackgroundResource(if (hasFocus) R.drawable.to_study_focus else R.drawable.to_study)
            }
            if (info.is_favorite == 1) {
                vCollect?.setBackgroundResource(R.drawable.have_collect)
            } else {
                vCollect?.setBackgroundResource(R.drawable.collect)
            }
            tvHot?.text = info.total_visit
            // Drawable level shown for each star rating
            val level = when (info.star.toInt()) {
                // For example, a star value of 3 gives level 45, while 0 or any value above 6
                // falls to 20.
                1 -> 35
                2 -> 40
                3 -> 45
                4 -> 50
                5 -> 30
                6 -> 25
                else -> 20
            }
            ivStar?.drawable?.level = level
            // The description is formatted first, then parsed as HTML so that its markup shows as
            // styled text.
            tvDescription?.text = Html.fromHtml(AppUiUtil.formatDescription(info.description))
        }

        // When the view gains focus it shows the focus drawable; when focus leaves, the drawable
        // follows is_good and the pending count is sent.
        private fun onPraiseFocusChange(item: Any, hasFocus: Boolean) {
            if (hasFocus) {
                vPraise?.setBackgroundResource(R.drawable.praise_focus)
            } else {
                val info = item as ProgramBaseInfo
                val isGood = info.is_good == 1
                vPraise?.setBackgroundResource(if (isGood) R.drawable.praise_s else R.drawable.praise_n)
                // Send the collected likes once focus leaves, unless a request is still running
                if (praiseCount != 0 && (likeJob == null || !likeJob!!.isActive)) {
                    likeJob = scope.launch {
                        try {
                            // Clicks made while the request runs stay counted for the next send.
                            val count = praiseCount
                            // await suspends the coroutine without blocking the main thread until
                            // the server answers.
                            val result = ApiRepository.likeProgram(info.id, count).await()
                            AppLog.d("LikeProgram", "点赞数：${result.return_msg}")
                            // For example, 3 likes are sent and 2 more are clicked during the
                            // request, so praiseCount goes from 5 to 2.
                            praiseCount -= count
                            // clickType 1 tells the listener that this item click is a sent like.
                            info.clickType = 1
                            listener?.onItemClick(info)
                        } catch (e: Exception) {
                            // On failure praiseCount is left unchanged, so the next focus loss
                            // sends those likes again.
                            ApiRepository.logError(e)
                        }
                    }
                }
            }
        }

        // Only reports the click with clickType 2; the favorite state itself changes when a
        // FavoriteEvent arrives.
        private fun onCollectClick(item: Any) {
            val info = item as ProgramBaseInfo
            info.clickType = 2
            listener?.onItemClick(item)
        }

        // is_good is set locally at once, and the praised drawable appears when the view next
        // loses focus.
        private fun onPraiseClick(item: Any) {
            heartPraise?.addHeart()
            praiseCount++
            val info = item as ProgramBaseInfo
            info.is_good = 1
        }

        // Listeners are cleared so a recycled view does not act on the item from its previous
        // bind.
        override fun unbind() {
            heartPraise?.release()
            tvHot?.text = null
            tvDescription?.text = null
            vPraise?.onFocusChangeListener = null
            vPraise?.setOnClickListener(null)
            vCollect?.onFocusChangeListener = null
            vCollect?.setOnClickListener(null)
            vStudy?.onFocusChangeListener = null
            vStudy?.setOnClickListener(null)
            favoriteSubscription?.unsubscribe()
            buySubscription?.unsubscribe()
            // This cancels a like request still in flight; the scope stays usable for the next
            // bind, and the unsent count is dropped so no other program receives it.
            likeJob?.cancel()
            praiseCount = 0
        }
    }
}
