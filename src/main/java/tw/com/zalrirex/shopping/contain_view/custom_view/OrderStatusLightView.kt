/*
 * Builds an order-status row entirely in code: a content block with an icon, a title and an HTML
 * status line sits left of an arrow pinned to the right. The constructor calls initViews, which
 * creates the children in dependency order. setData stores the order item and fills the icon,
 * title, status line and arrow. Later calls to bindStatusText or setTimeTick rewrite only the
 * status line from that stored item. setTouchCallback lets links inside the status HTML report
 * clicks.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.annotation.SuppressLint
import android.content.Context
import android.text.Html
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import app.navigation.LinkMovementHandler
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.UserOrderItem
import tw.com.zalrirex.shopping.enum_package.OrderStatusCode
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import app.util2.AppUtils

/**
 * 我的訂單 => 等待付款狀態 view
 */
class OrderStatusLightView : RelativeLayout {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews()
    }

    /**
     * These children are created once by initViews and read through safe calls, so a setter does
     * nothing on a child that is missing.
     */
    private var contentLayout: RelativeLayout? = null
    private var icon: ZalrirexImageView? = null
    private var titleText: ZalrirexTextView? = null
    private var statusText: ZalrirexTextView? = null

    private var arrowLayout: RelativeLayout? = null
    private var arrowImage: ZalrirexImageView? = null

    /**
     * Set by setData and read by bindStatusText and setTimeTick, so those two do nothing before
     * setData or after setData(null).
     */
    private var orderItem: UserOrderItem? = null


    /**
     * These sizes are in pixels. iconSize is also used as Glide's override, so the decoded bitmap
     * matches the 21dp icon.
     */
    private val iconSize = AppUtils.dpToPx(21f)

    private val arrowSize = AppUtils.dpToPx(20f)




    /**
     * Order matters here. The arrow layout must exist before the content layout so that LEFT_OF
     * can read its id. The icon must come before the title, and the title before the status text,
     * for the same reason. A child created too early gets a rule against id 0.
     */
    fun initViews() {
        initStyle()
        createArrowLayout()
        createArrowImage()
        createContentLayout()
        createIcon()
        createTitleText()
        createStatusText()
    }



    private fun initStyle() {
        minimumHeight = AppUtils.dpToPx(70f)
        setBackgroundColor(AppUtils.getColor(R.color.white))
    }


    private fun createContentLayout() {
        contentLayout = RelativeLayout(context).apply {
            id = View.generateViewId()
        }

        contentLayout?.setPadding(0, AppUtils.dpToPx(12f), 0, AppUtils.dpToPx(15f))

        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        lp.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.dpToPx(7f), 0)
        // The content spans from the left margin up to the arrow, so long text wraps instead of
        // running under it.
        lp.addRule(RelativeLayout.LEFT_OF, arrowLayout?.id ?: 0)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        contentLayout?.layoutParams = lp


        addView(contentLayout)
    }




    private fun createArrowLayout() {
        arrowLayout = RelativeLayout(context).apply {
            id = View.generateViewId()
        }

        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, 0, AppUtils.dpToPx(8f), 0)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        arrowLayout?.layoutParams = lp


        addView(arrowLayout)
    }


    private fun createArrowImage() {
        arrowImage = ZalrirexImageView(context).apply {
            id = View.generateViewId()
        }
        arrowImage?.setImageResource(R.drawable.ic_arrow_right_gray)


        val lp = LayoutParams(arrowSize, arrowSize)
        lp.setMargins(AppUtils.dpToPx(3f), 0, 0, 0)
        arrowImage?.layoutParams = lp



        arrowLayout?.addView(arrowImage)
    }


    private fun createIcon() {
        icon = ZalrirexImageView(context).apply {
            id = View.generateViewId()
        }


        val lp = LayoutParams(iconSize, iconSize)
        icon?.layoutParams = lp

        contentLayout?.addView(icon)
    }


    private fun createTitleText() {
        titleText = ZalrirexTextView(context).apply {
            id = View.generateViewId()

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large).toFloat())
            setTextColor(AppUtils.getColor(R.color.brown_light))
            setLineSpacing(0f, 1.2f)

            includeFontPadding = false
        }


        val lp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        lp.setMargins(AppUtils.dpToPx(9f), AppUtils.dpToPx(2f), 0, 0)
        lp.addRule(RelativeLayout.RIGHT_OF, icon?.id ?: 0)
        titleText?.layoutParams = lp


        contentLayout?.addView(titleText)
    }


    private fun createStatusText() {
        statusText = ZalrirexTextView(context).apply {
            id = View.generateViewId()


            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large).toFloat())
            setTextColor(AppUtils.getColor(R.color.deep_gray))
            setLineSpacing(0f, 1.2f)
            setLinkTextColor(AppUtils.getColor(R.color.brown_light))
        }



        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, AppUtils.dpToPx(10f), 0, 0)
        lp.addRule(BELOW, titleText?.id ?: 0)
        lp.addRule(ALIGN_LEFT, titleText?.id ?: 0)
        statusText?.layoutParams = lp



        contentLayout?.addView(statusText)
    }





    @SuppressLint("CheckResult")
    fun loadIcon(imgUrl : String){

        // This guard makes the icon!! below non-null.
        if (icon == null) return


        // Under low memory the bitmap is also kept out of Glide's memory cache, as well as using
        // the smaller RGB_565 format.
        Glide.with(context.applicationContext)
                .asBitmap()
                .load(AppUtils.toWebpUrl(imgUrl))
                .format(if (AppUtils.hasEnoughMemory()) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565)
                .override(iconSize, iconSize)
                .priority(Priority.IMMEDIATE)
                .skipMemoryCache(!AppUtils.hasEnoughMemory())
                .into(icon!!)
    }




    fun clearTexts(){
        titleText?.text = ""
        statusText?.text = ""
    }




    /**
     * replaceContent is used when it is non-empty, otherwise content, and the status line is made
     * visible. The icon and title are left as they are.
     */
    fun bindStatusText(){

        orderItem?.let { orderItem ->

            orderItem.orderStatus?.let { orderStatus ->

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    // The two-argument fromHtml with FROM_HTML_MODE_LEGACY needs API 24 (N). Older
                    // devices use the one-argument form.
                    statusText?.text = Html.fromHtml(if (!orderStatus.replaceContent.isNullOrEmpty()) orderStatus.replaceContent else orderStatus.content, Html.FROM_HTML_MODE_LEGACY)

                } else {
                    statusText?.text = Html.fromHtml(if (!orderStatus.replaceContent.isNullOrEmpty()) orderStatus.replaceContent else orderStatus.content)
                }


                statusText?.visibility = View.VISIBLE
            }
        }
    }





    private fun setArrowShow(show: Boolean){
        arrowImage?.visibility = if (show) View.VISIBLE else View.GONE
    }








    /**
     * 設置訂單資料
     */
    fun setData(item : UserOrderItem?){
        // The item is stored even when null, which turns later bindStatusText and setTimeTick
        // calls into no-ops.
        this.orderItem = item


        item?.let {
            it.orderStatus?.let { orderStatus ->

                loadIcon(orderStatus.image)
                titleText?.text = orderStatus.title

                // For an unpaid order, the status text is not written here and keeps its current
                // text until setTimeTick or bindStatusText sets it. This check reads the item's
                // status, while the arrow check reads orderStatus.status.
                if (it.status != OrderStatusCode.待付款.value) {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        statusText?.text = Html.fromHtml(orderStatus.content, Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        statusText?.text = Html.fromHtml(orderStatus.content)
                    }
                }

                // Visibility depends only on whether content is empty, whatever the status check
                // above decided.
                statusText?.visibility = if (orderStatus.content.isNullOrEmpty()) View.GONE else View.VISIBLE



                // The arrow shows for every status except unpaid and the three cancel codes. GONE
                // hides only the image inside the arrow layout.
                setArrowShow(
                                (orderStatus.status != OrderStatusCode.待付款.value) &&
                                        (orderStatus.status != OrderStatusCode.已取消訂單.value) &&
                                        (orderStatus.status != OrderStatusCode.未領取消訂單.value) &&
                                        (orderStatus.status != OrderStatusCode.未完成付款取消訂單.value))
            }
        }
    }

    /**
     * for 訂單倒數, 剩餘時間替換字串
     */
    fun setTimeTick(time: String) {
        // The content must contain the literal $0. Each occurrence is replaced with time, so "Pay
        // within $0" with "09:59" becomes "Pay within 09:59". If there is no $0, the status line
        // is left untouched.
        orderItem?.let { item ->

            item.orderStatus?.let { orderStatus ->

                if (!orderStatus.content.isNullOrEmpty() && orderStatus.content.indexOf("$0") != -1) {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        statusText?.text = Html.fromHtml(orderStatus.content.replace("$0", time), Html.FROM_HTML_MODE_LEGACY)
                    } else {
                        statusText?.text = Html.fromHtml(orderStatus.content.replace("$0", time))
                    }

                    statusText?.visibility = View.VISIBLE
                }
            }
        }
    }



    /**
     * Each call sets a new LinkMovementHandler as the status text's movement method, replacing the
     * previous one, so taps on links in the HTML go to callback.
     */
    fun setTouchCallback(callback: LinkMovementHandler.OnLinkClickListener) {

        val movementHandler = LinkMovementHandler()
        movementHandler.setContextAndListener(context, callback)

        statusText?.movementMethod = movementHandler
    }



}
