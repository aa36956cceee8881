/*
 * Builds an order summary card and fills it from an OnlineServiceOrderInfo. init creates a
 * half-width content container that holds three parts stacked vertically: a header, a 1 dp divider
 * and a footer. The header has a square thumbnail with the item count, total label and amount, and
 * payment text beside it; the footer holds the order number. Each add method anchors to ids or
 * parents created by earlier ones, so their call order is fixed. bind() loads a rounded,
 * center-cropped thumbnail, writes the texts and sets or clears the tap handler. The handler
 * compares the order being viewed with the card's order to choose between closing the page,
 * reopening the detail, or opening it directly.
 */
package app.order.view

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.navigation.ClickThrottle
import app.navigation.Navigator
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.OnlineServiceOrderInfo
import tw.com.zalrirex.shopping.application.ZalrirexApplication
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import config.DisplayConfig
import app.util2.AppUtils

class OrderItemView(context: Context) : RelativeLayout(context) {

    /**
     * Header, divider and footer are stacked inside contentLayout; every text view except
     * orderNumberText is placed inside headerLayout.
     */
    private var headerLayout: RelativeLayout? = null
    private var contentLayout: RelativeLayout? = null
    private var thumbnailView: ZalrirexImageView? = null
    private var itemCountText: ZalrirexTextView? = null
    private var totalLabelText: ZalrirexTextView? = null
    private var amountText: ZalrirexTextView? = null
    private var paymentText: ZalrirexTextView? = null
    private var footerLayout: RelativeLayout? = null
    private var orderNumberText: ZalrirexTextView? = null
    private var dividerLayout: RelativeLayout? = null
    /**
     * A 67 dp edge converted to pixels once, used both as the thumbnail's layout size and as
     * Glide's decode size, so the two match.
     */
    private val thumbnailSize: Int = AppUtils.dpToPx(67f)

    init {
        initViews()
    }

    /**
     * The order is required: contentLayout must exist before the header, divider and footer are
     * added to it, and headerLayout before its children. Each RIGHT_OF or BELOW rule reads an id
     * assigned earlier, for example divider below header and footer below divider.
     */
    private fun initViews() {
        setBackgroundResource(R.drawable.design_border_message_white_)
        addContentLayout()
        addHeaderLayout()
        addThumbnailView()
        addItemCountView()
        addTotalLabelView()
        addAmountView()
        addPaymentView()
        addDividerView()
        addFooterLayout()
        addOrderNumberView()
    }

    private fun addContentLayout() {
        contentLayout = RelativeLayout(context).apply {
            id = View.generateViewId()
        }
        // Half of DisplayConfig's content width, rounded up: 720 px gives 360 px. The header,
        // divider and footer fill this width through MATCH_PARENT.
        val contentWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width.toDouble() / 100 * 50)
        val params = RelativeLayout.LayoutParams(contentWidth, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(
            AppUtils.dpToPx(12f), AppUtils.dpToPx(10f), AppUtils.dpToPx(13f), AppUtils.dpToPx(10f)
        )
        contentLayout?.layoutParams = params
        addView(contentLayout)
    }

    private fun addHeaderLayout() {
        headerLayout = RelativeLayout(context).apply {
            id = View.generateViewId()
        }
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The bottom margin leaves a 10 dp gap between the header and the divider under it.
        params.setMargins(0, 0, 0, AppUtils.dpToPx(10f))
        headerLayout?.layoutParams = params
        contentLayout?.addView(headerLayout)
    }

    private fun addThumbnailView() {
        thumbnailView = ZalrirexImageView(context).apply {
            id = View.generateViewId()
        }
        thumbnailView?.layoutParams = RelativeLayout.LayoutParams(thumbnailSize, thumbnailSize)
        headerLayout?.addView(thumbnailView)
    }

    private fun addItemCountView() {
        itemCountText = ZalrirexTextView(context).apply {
            id = View.generateViewId()
        }
        // The number passed is read as dp.
        itemCountText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small).toFloat())
        itemCountText?.setTextColor(AppUtils.getColor(R.color.deep_gray))
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(AppUtils.dpToPx(12f), 0, 0, AppUtils.dpToPx(4f))
        // Starts the text column 12 dp right of the thumbnail; the total label and payment text
        // use the same rule and margin, so all three start at the same x position.
        params.addRule(RelativeLayout.RIGHT_OF, thumbnailView?.id ?: 0)
        itemCountText?.layoutParams = params
        headerLayout?.addView(itemCountText)
    }

    private fun addTotalLabelView() {
        totalLabelText = ZalrirexTextView(context).apply {
            id = View.generateViewId()
        }
        totalLabelText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
        totalLabelText?.setTextColor(AppUtils.getColor(R.color.black))
        totalLabelText?.text = AppUtils.getString(R.string.total_amount)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(AppUtils.dpToPx(12f), 0, 0, 0)
        params.addRule(RelativeLayout.RIGHT_OF, thumbnailView?.id ?: 0)
        // Stacked under the item count inside the header, still in the column beside the
        // thumbnail.
        params.addRule(RelativeLayout.BELOW, itemCountText?.id ?: 0)
        totalLabelText?.layoutParams = params
        headerLayout?.addView(totalLabelText)
    }

    private fun addAmountView() {
        amountText = ZalrirexTextView(context).apply {
            id = View.generateViewId()
        }
        amountText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
        amountText?.setTextColor(AppUtils.getColor(R.color.black))
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(AppUtils.dpToPx(2f), 0, 0, 0)
        params.addRule(RelativeLayout.RIGHT_OF, totalLabelText?.id ?: 0)
        // The amount sits 2 dp after the label and on its baseline, so both read as one line.
        params.addRule(RelativeLayout.ALIGN_BASELINE, totalLabelText?.id ?: 0)
        amountText?.layoutParams = params
        headerLayout?.addView(amountText)
    }

    private fun addPaymentView() {
        paymentText = ZalrirexTextView(context).apply {
            id = View.generateViewId()
        }
        paymentText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
        paymentText?.setTextColor(AppUtils.getColor(R.color.black))
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(AppUtils.dpToPx(12f), 0, 0, 0)
        params.addRule(RelativeLayout.RIGHT_OF, thumbnailView?.id ?: 0)
        // Pinned to the header's bottom edge instead of stacked under the label. Its position
        // therefore follows the header height, which comes from the 67 dp thumbnail unless the
        // texts stack taller.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        paymentText?.layoutParams = params
        headerLayout?.addView(paymentText)
    }

    private fun addDividerView() {
        dividerLayout = RelativeLayout(context).apply {
            id = View.generateViewId()
        }
        dividerLayout?.setBackgroundColor(AppUtils.getColor(R.color.gray_line))
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            AppUtils.dpToPx(1f)
        )
        // A 1 dp line in gray_line colour, spanning the container width directly under the header.
        params.addRule(RelativeLayout.BELOW, headerLayout?.id ?: 0)
        dividerLayout?.layoutParams = params
        contentLayout?.addView(dividerLayout)
    }

    private fun addFooterLayout() {
        footerLayout = RelativeLayout(context).apply {
            id = View.generateViewId()
        }
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.addRule(RelativeLayout.BELOW, dividerLayout?.id ?: 0)
        footerLayout?.layoutParams = params
        contentLayout?.addView(footerLayout)
    }

    private fun addOrderNumberView() {
        orderNumberText = ZalrirexTextView(context).apply {
            id = View.generateViewId()
        }
        orderNumberText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
        orderNumberText?.setTextColor(AppUtils.getColor(R.color.black))
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        // The top margin spaces the order number 10 dp below the divider.
        params.setMargins(0, AppUtils.dpToPx(10f), 0, 0)
        orderNumberText?.layoutParams = params
        footerLayout?.addView(orderNumberText)
    }

    /**
     * Fills the card for one order; a null model returns and leaves the views unchanged. orderNo
     * is the order currently being viewed; it and isHome are only passed through to the click
     * handler.
     */
    fun bind(orderNo: String?, model: OnlineServiceOrderInfo?, isHome: Boolean) {
        model ?: return
        val imageView = thumbnailView
        if (imageView != null) {
            val option = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
            // Glide crops the image to fill the square, then rounds its corners with a 3 dp radius
            // and zero margin. It uses the application context, skips the memory cache, caches
            // everything on disk and decodes at thumbnailSize square.
            Glide.with(context.applicationContext).load(AppUtils.toWebpUrl(model.image))
                .transition(DrawableTransitionOptions.withCrossFade(option))
                .format(if (AppUtils.hasEnoughMemory()) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565)
                .priority(Priority.IMMEDIATE).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                .override(thumbnailSize, thumbnailSize).dontAnimate()
                .apply(RequestOptions().transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCornersTransformation(AppUtils.dpToPx(3f), 0))).into(imageView)
        }
        // model.count is substituted into the total_item format string, so that resource's
        // placeholder must match the type of count.
        itemCountText?.text = String.format(AppUtils.getString(R.string.total_item), model.count)
        amountText?.text = AppUtils.formatPriceSpan(
            AppUtils.getString(R.string.dollar_sign),
            model.orderPrice,
            AppUtils.getDimenPx(R.dimen.font_xs_small)
        )
        // The payment text is displayed exactly as the model provides it.
        paymentText?.text = model.paymentDisplay

        // With no order number, the footer text is cleared and the listener removed, so a rebound
        // card keeps neither an earlier order's number nor its handler.
        if (!model.orderNo.isNullOrEmpty()) {
            // The label and number are joined with nothing between them, so any separator must be
            // part of the order_number string.
            orderNumberText?.text = AppUtils.getString(R.string.order_number) + model.orderNo
            contentLayout?.setOnClickListener { view: View? ->
                onOrderNumberClick(
                    orderNo, model, this, isHome, view
                )
            }
        } else {
            orderNumberText?.text = ""
            contentLayout?.setOnClickListener(null)
        }
    }

    companion object {
        private fun onOrderNumberClick(
            orderNo: String?, model: OnlineServiceOrderInfo, orderItemView: OrderItemView, isHome: Boolean, view: View?
        ) {
            // Ignores the tap when the view is null or ClickThrottle.allowSlowClick() returns
            // false.
            if (view == null || !ClickThrottle.allowSlowClick()) {
                return
            }
            // 與目前查看的訂單相同時關閉目前頁面
            if (!orderNo.isNullOrEmpty() && orderNo == model.orderNo) {
                // Example: while viewing order "A100", tapping the "A100" card closes the page;
                // when isHome is true, the same order's detail is then opened again.
                ZalrirexApplication.finishActivity(orderItemView.context)
                if (isHome) {
                    Navigator().openOrderDetail(orderItemView.context, model.orderNo)
                }
            } else {
                // Taken when no current order is known or the card's order differs, and opens that
                // order's detail without closing anything.
                Navigator().openOrderDetail(orderItemView.context, model.orderNo)
            }
        }
    }
}
