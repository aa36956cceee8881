/*
 * Builds a product card for a message list and fills it from an OnlineServiceProductInfo. The
 * constructor computes the image width, then creates the child views in a fixed order inside
 * contentLayout, each later view anchoring itself to the id of one created before it. bind() sizes
 * and loads the image and fills the texts. It hides the event and original-price lines when they
 * do not apply and sets or clears the tap handler. The tap handler compares the product number of
 * the page showing the card with the card's own number, then either closes the page or opens the
 * product.
 */
package app.order.view

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import app.navigation.ClickThrottle
import app.navigation.Navigator
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.OnlineServiceProductInfo
import tw.com.zalrirex.shopping.application.ZalrirexApplication
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import config.DisplayConfig
import app.util2.AppUtils

class MessageProductItemView(context: Context) : RelativeLayout(context) {

    private var productImage //商品圖片區域
            : ZalrirexImageView? = null
    private var nameText //商品名稱區域
            : ZalrirexTextView? = null
    private var eventText //商品參加的活動區域
            : ZalrirexTextView? = null
    private var priceText //商品售價區域
            : ZalrirexTextView? = null
    private var originPriceText //商品原售價區域
            : ZalrirexTextView? = null
    private var contentLayout //整體內容容器
            : RelativeLayout? = null
    /**
     * Pixel width shared by the content container and the image, computed once in init; bind()
     * derives the image height from it.
     */
    private var imageSize = 0

    init {
        // Half of DisplayConfig's content width, rounded up; a 720 px content width gives 360.
        imageSize = AppUtils.ceilToInt(DisplayConfig.contentWidths.width.toDouble() / 100 * 50)
        initViews()
    }

    /**
     * The order is required: all later views are added into contentLayout, so it must exist first,
     * and each view reads the id of an earlier one (name below image, event below name, price
     * below event, original price right of price).
     */
    private fun initViews() {
        setBackgroundResource(R.drawable.design_border_message_white_)
        addContentLayout()
        addImageView()
        addNameView()
        addEventView()
        addPriceView()
        addOriginPriceView()
    }

    private fun addContentLayout() {
        contentLayout = RelativeLayout(context).apply {
            id = View.generateViewId()
        }

        // The container is exactly as wide as the image, so the name, event and price lines are
        // confined to the image's width, and the single-line texts are ellipsized at that edge.
        val params = RelativeLayout.LayoutParams(imageSize, RelativeLayout.LayoutParams.WRAP_CONTENT)
        params.setMargins(
            AppUtils.dpToPx(12f), AppUtils.dpToPx(10f), AppUtils.dpToPx(12f), AppUtils.dpToPx(10f)
        )
        contentLayout?.layoutParams = params
        addView(contentLayout)
    }

    private fun addImageView() {
        productImage = ZalrirexImageView(context).apply {
            id = View.generateViewId()
        }
        val params = RelativeLayout.LayoutParams(imageSize, RelativeLayout.LayoutParams.WRAP_CONTENT)
        productImage?.layoutParams = params
        contentLayout?.addView(productImage)
    }

    private fun addNameView() {
        nameText = ZalrirexTextView(context).apply {
            id = View.generateViewId()
        }
        nameText?.setTextSize(1, AppUtils.getDimenPx(R.dimen.font_xs_large).toFloat())
        nameText?.setTextColor(AppUtils.getColor(R.color.deep_black))
        nameText?.setSingleLine(true)
        nameText?.ellipsize = TextUtils.TruncateAt.END
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, AppUtils.dpToPx(8f), 0, 0)
        // The name sits 8 dp under the image; bind() replaces the image's layout params later, but
        // that does not affect this rule, because the rule lives on the name's params.
        params.addRule(RelativeLayout.BELOW, productImage?.id ?: 0)
        nameText?.layoutParams = params
        contentLayout?.addView(nameText)
    }

    private fun addEventView() {
        eventText = ZalrirexTextView(context).apply {
            id = View.generateViewId()
        }
        eventText?.setTextSize(1, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
        eventText?.setTextColor(AppUtils.getColor(R.color.deep_gray))
        eventText?.setSingleLine(true)
        eventText?.ellipsize = TextUtils.TruncateAt.END
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, AppUtils.dpToPx(5f), 0, 0)
        params.addRule(RelativeLayout.BELOW, nameText?.id ?: 0)
        eventText?.layoutParams = params
        contentLayout?.addView(eventText)
    }

    private fun addPriceView() {
        priceText = ZalrirexTextView(context).apply {
            id = View.generateViewId()
        }
        priceText?.setTextSize(1, AppUtils.getDimenPx(R.dimen.font_x_large).toFloat())
        priceText?.setTextColor(AppUtils.getColor(R.color.red))
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(0, AppUtils.dpToPx(10f), 0, 0)
        params.addRule(RelativeLayout.BELOW, eventText?.id ?: 0)
        priceText?.layoutParams = params
        contentLayout?.addView(priceText)
    }

    private fun addOriginPriceView() {
        originPriceText = ZalrirexTextView(context).apply {
            id = View.generateViewId()
        }
        originPriceText?.setTextSize(1, AppUtils.getDimenPx(R.dimen.font_xs_small).toFloat())
        originPriceText?.setTextColor(AppUtils.getColor(R.color.deep_gray))
        // 設置中間劃線
        originPriceText?.paintFlags = ((originPriceText?.paintFlags ?: 0) or Paint.STRIKE_THRU_TEXT_FLAG)
        val params = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        )
        params.setMargins(AppUtils.dpToPx(5f), 0, 0, 0)
        // Sits to the right of the price and on its text baseline, so the smaller struck-through
        // amount shares a line with the larger red price.
        params.addRule(RelativeLayout.RIGHT_OF, priceText?.id ?: 0)
        params.addRule(RelativeLayout.ALIGN_BASELINE, priceText?.id ?: 0)
        originPriceText?.layoutParams = params
        contentLayout?.addView(originPriceText)
    }

    /**
     * Fills the card for one product; a null model returns and leaves the views unchanged.
     * productNo is not displayed, only passed to the click handler for the prefix comparison.
     */
    fun bind(productNo: String?, model: OnlineServiceProductInfo?) {
        model ?: return
        val imageView = productImage
        if (imageView != null) {
            // Keeps the source aspect ratio at the fixed width: a 300×400 image with imageSize 360
            // gives ceil(360 × 400 / 300) = 480.
            val imageHeight = AppUtils.ceilToInt(imageSize * (model.height.toDouble() / model.width.toDouble()))

            // 圖片寬度固定,高度等比例縮放
            imageView.layoutParams = RelativeLayout.LayoutParams(imageSize, imageHeight)
            // Loads through the application context, so the request follows the application's
            // lifecycle rather than an activity's. It skips the memory cache, stores all variants
            // on disk, decodes at exactly the view size and falls back to RGB_565 when AppUtils
            // reports too little memory.
            Glide.with(context.applicationContext).load(AppUtils.toWebpUrl(model.image))
                .format(if (AppUtils.hasEnoughMemory()) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565)
                .priority(Priority.IMMEDIATE).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true)
                .override(imageSize, imageHeight).dontAnimate().into(imageView)
        }
        nameText?.text = model.name
        priceText?.text = AppUtils.formatPriceSpan(
            AppUtils.getString(R.string.dollar_sign),
            model.price,
            AppUtils.getDimenPx(R.dimen.font_xs_small)
        )
        // GONE rather than INVISIBLE: RelativeLayout follows a gone anchor's own BELOW rule, so
        // the price line moves up under the name when there is no event.
        if (model.eventName.isNullOrEmpty()) {
            eventText?.visibility = View.GONE
        } else {
            eventText?.visibility = View.VISIBLE
            eventText?.text = model.eventName
        }
        // The struck-through price is shown only when it differs from the selling price and is
        // positive: price 299 with originPrice 399 shows it, while originPrice 0 or 299 hides it.
        if (model.price != model.originPrice && model.originPrice > 0) {
            originPriceText?.visibility = View.VISIBLE
            originPriceText?.text = AppUtils.formatPriceSpan(
                AppUtils.getString(R.string.dollar_sign),
                model.originPrice,
                AppUtils.getDimenPx(R.dimen.font_xs_small)
            )
        } else {
            originPriceText?.visibility = View.GONE
        }
        // Clearing the listener when there is no product number stops a rebound card from keeping
        // an earlier product's handler.
        if (!model.productNo.isNullOrEmpty()) {
            contentLayout?.setOnClickListener { view: View? ->
                onProductClick(
                    productNo, model, this, view
                )
            }
        } else {
            contentLayout?.setOnClickListener(null)
        }
    }

    companion object {
        /**
         * Ignores the tap when the view is null or ClickThrottle.allowSlowClick() returns false.
         */
        private fun onProductClick(
            productNo: String?, model: OnlineServiceProductInfo, productItemView: MessageProductItemView, view: View?
        ) {
            if (view == null || !ClickThrottle.allowSlowClick()) {
                return
            }
            // 前五碼相同時關閉目前頁面,否則開啟商品頁
            if (productNo.isNullOrEmpty() || productNo.length < 5 || model.productNo.length < 5 || productNo.substring(
                    0, 5
                ) != model.productNo.substring(0, 5)
            ) {
                // Taken when the page's productNo is null, empty or shorter than five characters,
                // when model.productNo is shorter than five, or when the first five characters
                // differ.
                Navigator().openProductFlag(productItemView.context, model.productNo)
            } else {
                // Example: page number "AB123X" and card number "AB123Y" share "AB123", so the
                // current page closes and no product page opens.
                ZalrirexApplication.finishActivity(productItemView.context)
            }
        }
    }
}
