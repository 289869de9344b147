/*
 * A TV purchase dialog that fetches up to two product packages for the given ids, shows each
 * package's prices as focusable tiles, and starts a payment when a tile is clicked. showOrder
 * wraps the ids in a ProductInfo and passes it through sendData; onDataReady then loads the
 * products, and the success callback fills productDetails before refreshProductList rebuilds the
 * tiles. bindViews looks up the views, picks a pay handler from login state and pay method, and
 * wires the login and auto-renew controls. A successful payment shows a toast, calls the pay
 * listener with true and dismisses the dialog. startExecuteTime is shared state: startPay uses it
 * to throttle payments, and new data, a rebuild or a bind resets it.
 */
package com.selrito.androidtv.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.lifecycle.lifecycleScope

import coil.load

import com.google.gson.Gson
import com.selrito.androidtv.mvp.data.OrderProductData
import com.selrito.androidtv.mvp.data.PersonData
import com.selrito.androidtv.mvp.data.Price
import com.selrito.androidtv.mvp.data.ProductDetail
import com.selrito.androidtv.ui.activity.BaseActivity
import com.selrito.androidtv.ui.dialog.base.BaseDialog
import com.selrito.androidtv.utils.DefaultPay
import com.selrito.androidtv.utils.enableFocus
import com.selrito.androidtv.utils.getColor
import com.selrito.androidtv.utils.gone
import com.selrito.androidtv.utils.hide
import com.selrito.androidtv.utils.show

import com.zylp.fitness.R

import d0.r

import helper.AppUiUtil
import helper.PayTracker
import helper.TextFormatter

import setting.AppConfig
import setting.PayHandlerFactory
import setting.PayMethod
import setting.PayRequestHandler

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import payment.PayCode
import payment.PayHandler
import payment.PayResult
import payment.PayResultListener

import callback.ResultCallback

import api.OrderApi

import common.AppLog
import common.AppState

import account.UserSession

class OrderDialog  : BaseDialog() {
    /**
     * Carries the four query ids unchanged from showOrder to onDataReady; each one may be null and
     * is forwarded as-is to OrderApi.getOrderProducts.
     */
    data class ProductInfo(
        val productID: String?,
        val columnID: String?,
        val programID: String?,
        val productIDs: String?
    )

    private var loginText: TextView? = null
    private var autoGroup: LinearLayoutCompat? = null
    private var loginGroup: LinearLayoutCompat? = null
    private var userGroup: LinearLayoutCompat? = null
    private var phoneNumber: TextView? = null

    private var autoRenewButton: ImageView? = null

    /**
     * Container of the second package; it is hidden when the server returns fewer than two
     * products.
     */
    private var packageRoot : FrameLayout? = null

    /**
     * Slot 1 views, filled from productDetails[0].
     */
    private var img1:ImageView?=null
    private var name1:TextView?=null
    private var desc1:TextView?=null
    private var products1:LinearLayoutCompat?=null

    /**
     * Slot 2 views, filled from productDetails[1] when it exists.
     */
    private var img2:ImageView?=null
    private var name2:TextView?=null
    private var desc2:TextView?=null
    private var products2:LinearLayoutCompat?=null

    /**
     * Only notifyPaySuccess invokes this, and always with true.
     */
    private var listener: ((Boolean) -> Unit)? = null
    /**
     * Chosen and initialised in bindViews, released in onDismiss.
     */
    private var payHandler: PayHandler? = null
    /**
     * Epoch millis of the last accepted startPay; 0 means the next click is never throttled.
     */
    private var startExecuteTime = 0L
    private var userId:String = ""

    /**
     * The tile to focus after a rebuild and on resume; a clicked tile replaces it.
     */
    private var focusedView: View? = null

    fun setPayListener(listener: (Boolean) -> Unit) {
        this.listener = listener
    }

    fun showOrder(productId: String?, columnId: String?, programId: String?, productIds: String?) {
        sendData(ProductInfo(productId, columnId, programId, productIds))
    }

    /**
     * Resets the throttle so a freshly opened order can pay at once; data of any other type is
     * ignored.
     */
    override fun onDataReady(data: Any?) {
        startExecuteTime = 0L
        if (data is ProductInfo) loadOrderProducts(data.productID,data.columnID,data.programID,data.productIDs)
    }

    /**
     * Holds at most two packages: index 0 drives slot 1 and index 1 drives slot 2.
     */
    private val productDetails = arrayListOf<ProductDetail>()
    /**
     * The initial value is overwritten in bindViews with the pay method's supportsAutoRenew.
     */
    private var autoRenew: Boolean = true
    private fun loadOrderProducts(productId: String?, columnId: String?, programId: String?, productIds: String?) {
        request(OrderApi.getOrderProducts(productId, columnId, programId, productIds), object : ResultCallback<OrderProductData> {
            override fun onSuccess(result: OrderProductData) {
                // A null or empty list leaves the previous packages and tiles untouched.
                if (result.product_detail_list.isNullOrEmpty()) return

                productDetails.clear()
                // One product hides slot 2. With three or more products, only the first two are
                // kept and the rest are dropped.
                if (result.product_detail_list.size < 2) {
                    packageRoot?.gone()
                    productDetails.add(result.product_detail_list.first())
                } else {
                    packageRoot?.show()
                    productDetails.addAll(result.product_detail_list.subList(0, 2))
                }

                refreshProductList(true)
            }
        })
    }

    /**
     * 刷新套餐列表
     */
    private fun refreshProductList(requestFocus:Boolean){
        // Rebuilding also resets the throttle, so toggling auto-renew permits an immediate
        // payment.
        startExecuteTime = 0L
        productDetails.forEachIndexed { index, productDetail ->
            if (index == 0) {
                products1?.removeAllViews()
                img1?.load(productDetail.circle_image)
                name1?.text = productDetail.name
                desc1?.text = productDetail.description

                // One-month prices are kept only when their is_renew matches autoRenew, and other
                // durations are always kept. For example, with autoRenew true and prices {1 month
                // renewing, 1 month non-renewing, 3 months}, the renewing one-month and the
                // three-month tiles show.
                val showPackageList = productDetail.price_list.filter { price ->
                    (price.month == 1 && autoRenew == price.is_renew) || price.month != 1
                }

                showPackageList.forEachIndexed { innerIndex, price ->
                    createProductItem(productDetail.id, price,innerIndex==0).let {
                        products1?.addView(it)
                        // Slot 1's first tile becomes the focus target only when there is a single
                        // package. With two packages, slot 2's loop runs later and its first tile
                        // takes focusedView.
                        if(innerIndex==0&&productDetails.size<2){
                            focusedView = it
                        }
                    }
                }
            } else {
                products2?.removeAllViews()
                img2?.load(productDetail.circle_image)
                name2?.text = productDetail.name
                desc2?.text = productDetail.description

                val showPackageList = productDetail.price_list.filter { price ->
                    (price.month == 1 && autoRenew == price.is_renew) || price.month != 1
                }

                showPackageList.forEachIndexed { innerIndex, price ->
                    createProductItem(productDetail.id, price,innerIndex==0).let {
                        products2?.addView(it)
                        if(innerIndex==0){
                            focusedView = it
                        }
                    }
                }
            }
        }

        // The 100 ms delay comes before focusing the tiles just added. Passing false, as the
        // auto-renew toggle does, leaves focus on the toggle.
        if(requestFocus){
            lifecycleScope.launch {
                delay(100)
                focusedView?.requestFocus()
            }
        }
    }

    /**
     * 创建单个套餐
     */
    private fun createProductItem(productId: String, price: Price,showStart:Boolean): View {
        // Every tile is dim_300 wide and fills the row height; each tile after the first gets a
        // dim_24 left margin as spacing.
        return ProductItemView(requireContext()).apply {
            layoutParams = LinearLayoutCompat.LayoutParams(
                resources.getDimensionPixelSize(R.dimen.dim_300),
                ViewGroup.LayoutParams.MATCH_PARENT
            ).also {
                if(!showStart) it.setMargins(resources.getDimensionPixelSize(R.dimen.dim_24),0,0,0)
            }

            setContent(price)

            // Pays for this package and price, and remembers the tile so onResume refocuses it.
            setOnClickListener { v->
                startPay(productId, price)
                focusedView = v
            }
            enableFocus()
        }
    }

    inner class ProductItemView(context: Context):FrameLayout(context) {
        var root: FrameLayout? = null
        var tv: TextView? = null

        init {
            LayoutInflater.from(context).inflate(R.layout.widget_product_item, this)
            setBackgroundResource(R.drawable.selector_bg_focus_gradient_square)

            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
            // Blocking descendant focus keeps focus on the tile frame itself, so the frame's
            // selector background and this listener handle the highlight: black text when focused,
            // grey otherwise.
            descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
            root = findViewById(R.id.widget_product_root)
            tv = findViewById(R.id.widget_product_name)

            onFocusChangeListener = OnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    tv?.setTextColor(getColor(context, R.color.black))
                } else {
                    tv?.setTextColor(Color.parseColor("#a9a9a9"))
                }
            }
        }

        fun setContent(price: Price){
            // The text pieces are the yuan sign, the price and a month suffix; for price.month 3
            // the suffix is " 元/3个月".
            r
                .m(tv)
                .a("¥ ")
                .a(price.price)
                .g(resources.getDimensionPixelSize(R.dimen.dim_48))
                .e()
                .a(" 元/"+price.month+"个月")
                .d()
        }

    }

    private fun startPay(productId: String, price: Price) {
        // Throttles to one accepted call per ten seconds. For example, if a click at t=100000 was
        // accepted, a click at 105000 gives 95000 < 100000 and returns, while a click at 110001
        // gives 100001 and proceeds.
        if (System.currentTimeMillis() - 10 * 1000 < startExecuteTime) {
            // 如果调用过于频繁的话，直接返回
            AppLog.debug("AbstractDialog", "delay startPay ,g_startExecuteTime=$startExecuteTime")
            return
        }
        startExecuteTime = System.currentTimeMillis()

        val payMethod: PayMethod = AppConfig.config.payMethod
        // COMMON serialises the price to JSON and hands it to payHandler, whose result arrives in
        // payResultListener. Every other method records its code with PayTracker and runs
        // PayRequestHandler in the dialog's lifecycleScope, passing the dialog itself.
        if(payMethod==PayMethod.COMMON){
            payHandler?.pay(requireContext(),Gson().toJson(price).toString(),payResultListener)
        }else{
            PayTracker.track(payMethod.code)
            lifecycleScope.launch {
                PayRequestHandler.startPayCoroutine(productId,price,this@OrderDialog)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_order
    }

    override fun bindViews() {
        startExecuteTime = 0L
        // Copied from AppState on each bind.
        userId = AppState.userId

        loginText = view?.findViewById(R.id.dialog_order_login)
        autoRenewButton = view?.findViewById(R.id.auto_renew_btn)
        autoGroup = view?.findViewById(R.id.dialog_order_auto_group)
        loginGroup = view?.findViewById(R.id.dialog_order_login_group)
        userGroup = view?.findViewById(R.id.dialog_order_user_group)
        phoneNumber = view?.findViewById(R.id.dialog_order_phone_number)

        packageRoot = view?.findViewById(R.id.dialog_order_package_2)
        img1 = view?.findViewById(R.id.dialog_order_img_1)
        name1 = view?.findViewById(R.id.dialog_order_name_1)
        desc1 = view?.findViewById(R.id.dialog_order_desc_1)
        products1= view?.findViewById(R.id.dialog_order_products_1)
        img2 = view?.findViewById(R.id.dialog_order_img_2)
        name2 = view?.findViewById(R.id.dialog_order_name_2)
        desc2 = view?.findViewById(R.id.dialog_order_desc_2)
        products2 = view?.findViewById(R.id.dialog_order_products_2)

        val isLogin = AppState.isLogin()
        // The factory handler is used only when logged in with a non-COMMON method; otherwise
        // DefaultPay is used, so COMMON payments always go through DefaultPay.
        if(isLogin&&AppConfig.config.payMethod!= PayMethod.COMMON){
            payHandler = PayHandlerFactory.create()
        }else{
            payHandler = DefaultPay()
        }
        payHandler?.init(requireContext())

        updateLoginState(isLogin)

        // Asks the hosting BaseActivity to log in. On success the dialog dismisses rather than
        // refreshing, because the login display is only set here in bindViews.
        loginText?.setOnClickListener {
            if(requireActivity() is BaseActivity){
                (requireActivity() as BaseActivity).requestLogin(true,object:ResultCallback<PersonData>{
                    override fun onSuccess(result: PersonData) {
                        this@OrderDialog.dismissAllowingStateLoss()
                    }
                })
            }
        }
        loginText.enableFocus()
        loginText?.setOnFocusChangeListener { v, focused ->
            loginText?.setTextColor(
                getColor(v.context,if(focused) R.color.black1 else R.color.white))
        }

        // The auto-renew row shows only when the pay method supports it. autoRenew starts from the
        // same flag, so without support the filter keeps only non-renewing one-month prices.
        val isAutoPay = AppConfig.config.payMethod.supportsAutoRenew
        autoGroup?.let {
            if(isAutoPay){
                it.show()
            }else{
                it.gone()
            }
        }
        autoRenew = isAutoPay

        autoRenewButton?.setOnFocusChangeListener { v, focused ->
            AppUiUtil.applyFocusScale(v,focused,1f)
        }
        // Flips the flag, swaps the checkbox icon and rebuilds the tiles without moving focus.
        autoRenewButton?.setOnClickListener {
            autoRenew = !autoRenew

            autoRenewButton?.setImageResource(if(autoRenew) R.drawable.ic_ck_white_s else R.drawable.ic_ck_white_n)

            refreshProductList(false)
        }
        autoRenewButton.enableFocus()
        // Clicking the row is forwarded to the checkbox, so both toggle the same way.
        autoGroup?.setOnClickListener {
            autoRenewButton?.callOnClick()
        }
        autoGroup.enableFocus()

    }

    private val payResultListener = object :PayResultListener{
        override fun onResult(result: PayResult) {
            // Failures show the result code and message in a long toast, and the dialog stays
            // open.
            if (result.code == PayCode.SUCCESS) {
                notifyPaySuccess()
            }else{
                // Posted to the main thread like notifyPaySuccess, as the result may arrive off it.
                AppUiUtil.runOnMain {
                    Toast.makeText(requireContext(), "问题码:${result.code}  ${result.message}", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Releases the handler initialised in bindViews.
        payHandler?.release(requireContext())
    }

    private fun updateLoginState(isLogin: Boolean) {
        // hidePerson hides both the login and the user rows whatever the login state. Otherwise
        // exactly one row shows, and a logged-in user sees the phone number masked by
        // TextFormatter.
        if(AppConfig.config.hidePerson){
            loginGroup?.hide()
            userGroup?.hide()
        }else{
            if (isLogin) {
                loginGroup?.hide()
                userGroup?.show()
                val phone = UserSession.get(requireContext()).phone
                phoneNumber?.text = TextFormatter.mask(phone)
            } else {
                loginGroup?.show()
                userGroup?.hide()
            }
        }
    }


    override fun onResume() {
        super.onResume()
        // Restores focus to the last clicked tile or the default first tile.
        focusedView?.requestFocus()
    }

    private fun notifyPaySuccess(){
        // Toasts, notifies the listener, then dismisses allowing state loss so the dismissal does
        // not fail if the state was already saved.
        AppUiUtil.runOnMain {
            Toast.makeText(requireContext(), "支付成功", Toast.LENGTH_LONG).show()
            listener?.invoke(true)
            dismissAllowingStateLoss()
        }
    }

}
