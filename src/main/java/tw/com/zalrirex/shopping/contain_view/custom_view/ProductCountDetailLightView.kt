/*
 * Builds, in code, a white product row for one shopping-cart item: an 85dp image on the left and
 * three stacked rows to its right (name with total price, spec with count or original price, event
 * name with quantity). The constructor runs initViews, which must create each anchor view before
 * the views that point at its generated id. setData stores the item, starts the image load and
 * fills the texts. loadImage keeps the last requested URL in the image view's tag so repeated
 * calls with the same item skip reloading, while clearTexts blanks every label but leaves the
 * image and tag alone.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.content.Context
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.activity.ReceiptInfoActivity
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import app.util2.AppUtils

class ProductCountDetailLightView(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * Set only by a non-null setData call; loadImage does nothing while this is still null.
     */
    private var item: ShoppingCartListDetailItem? = null

    // UI Widgets.
    private var productImage: ZalrirexImageView? = null
    private var nameRow: RelativeLayout? = null
    private var priceView: ZalrirexTextView? = null
    private var nameView: ZalrirexTextView? = null
    private var secondRow: RelativeLayout? = null
    private var countView: ZalrirexTextView? = null
    private var specView: ZalrirexTextView? = null
    private var thirdRow: RelativeLayout? = null
    private var quantityView: ZalrirexTextView? = null
    private var eventView: ZalrirexTextView? = null

    // 商品尺寸。
    private val imageSize = AppUtils.dpToPx(85f)


    init {
        // Runs during construction, so every widget field is non-null before setData can be
        // called.
        initViews()
    }

    private fun initQuantityView() {
        quantityView = ZalrirexTextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small).toFloat())
            setTextColor(AppUtils.getColor(R.color.deep_gray))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // Pinned to the right edge of the third row; eventView is laid out LEFT_OF this view's
            // id, so it has to exist first.
            layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_VERTICAL)
                addRule(ALIGN_PARENT_RIGHT)
            }
        }
        // thirdRow must already be created, otherwise the safe call skips silently and the label
        // is never attached.
        thirdRow?.addView(quantityView)
    }

    private fun initThirdRow() {
        thirdRow = RelativeLayout(context).apply {
            id = View.generateViewId()
            layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT).apply {
                setMargins(AppUtils.dpToPx(16f), AppUtils.dpToPx(8f), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
                // Anchored below secondRow and right of the image, so both must be created before
                // this runs.
                addRule(BELOW, secondRow?.id ?: 0)
                addRule(RIGHT_OF, productImage?.id ?: 0)
            }
        }
        addView(thirdRow)
    }

    private fun initCountView() {
        countView = ZalrirexTextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small).toFloat())
            setTextColor(AppUtils.getColor(R.color.deep_gray))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_VERTICAL)
                addRule(ALIGN_PARENT_RIGHT)
            }
        }
        // Same pattern as the quantity label: countView sits at the right of the second row and
        // specView fills the space to its left.
        secondRow?.addView(countView)
    }

    private fun initSecondRow() {
        secondRow = RelativeLayout(context).apply {
            id = View.generateViewId()
            layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT).apply {
                setMargins(AppUtils.dpToPx(16f), AppUtils.dpToPx(8f), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
                // Stacks the second row under nameRow with an 8dp gap while keeping it in the
                // column right of the image.
                addRule(BELOW, nameRow?.id ?: 0)
                addRule(RIGHT_OF, productImage?.id ?: 0)
            }
        }
        addView(secondRow)
    }

    private fun initEventView() {
        eventView = ZalrirexTextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            setTextColor(AppUtils.getColor(R.color.deep_gray))
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT).apply {
                // MATCH_PARENT width combined with LEFT_OF lets the event name take all space up
                // to the quantity label without overlapping it.
                addRule(LEFT_OF, quantityView?.id ?: 0)
                addRule(CENTER_VERTICAL)
            }
        }
        thirdRow?.addView(eventView)
    }

    private fun initImageView() {
        productImage = ZalrirexImageView(context).apply {
            id = View.generateViewId()
            scaleType = ImageView.ScaleType.CENTER_CROP
            layoutParams = LayoutParams(
                imageSize,
                imageSize).apply {
                // The 12dp top and bottom margins around the fixed square image give the whole row
                // its minimum height.
                setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(12f), 0, AppUtils.dpToPx(12f))
            }
        }
        addView(productImage)
    }

    private fun initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white))
    }

    private fun initPriceView() {
        priceView = ZalrirexTextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large).toFloat())
            setTextColor(AppUtils.getColor(R.color.light_black))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_VERTICAL)
                addRule(ALIGN_PARENT_RIGHT)
            }
        }
        nameRow?.addView(priceView)
    }

    private fun initSpecView() {
        specView = ZalrirexTextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            setTextColor(AppUtils.getColor(R.color.deep_gray))
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT).apply {
                // Depends on countView's id, which is why initCountView is called before
                // initSpecView.
                addRule(LEFT_OF, countView?.id ?: 0)
                addRule(CENTER_VERTICAL)
            }
        }
        secondRow?.addView(specView)
    }

    private fun initNameView() {
        nameView = ZalrirexTextView(context).apply {
            id = View.generateViewId()
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            setTextColor(AppUtils.getColor(R.color.light_black))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT).apply {
                // Depends on priceView's id, which is why initPriceView is called before
                // initNameView.
                addRule(LEFT_OF, priceView?.id ?: 0)
                addRule(CENTER_VERTICAL)
            }
        }
        nameRow?.addView(nameView)
    }

    private fun initFirstRow() {
        nameRow = RelativeLayout(context).apply {
            id = View.generateViewId()
            layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT).apply {
                setMargins(AppUtils.dpToPx(16f), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
                addRule(RIGHT_OF, productImage?.id ?: 0)
                // Aligns the first row's top edge with the image's top edge, and the other rows
                // hang below it.
                addRule(ALIGN_TOP, productImage?.id ?: 0)
            }
        }
        addView(nameRow)
    }

    /**
     * The order matters: the image comes before the rows that reference its id, each row before
     * its children, and in every row the right-aligned label before the MATCH_PARENT label placed
     * LEFT_OF it.
     */
    fun initViews() {
        initBackground()
        initImageView()

        initFirstRow()
            initPriceView()
            initNameView()

        initSecondRow()
            initCountView()
            initSpecView()

        initThirdRow()
            initQuantityView()
            initEventView()
    }

    /**
     * Decides whether to load by comparing the image view's tag with item.image: a null or empty
     * tag loads; tag "a" with image "a" skips; tag "a" with image "b" loads.
     */
    fun loadImage() {

        item?.let { item ->
            productImage?.apply {
                val oldImage = tag as? String
                var shouldLoadImage = oldImage.isNullOrEmpty()// true if has no image.
                if (oldImage != item.image && !oldImage.isNullOrEmpty()) { // need to load.
                    shouldLoadImage = true
                }

                if (shouldLoadImage) {
                    // The tag is written before the request starts, so a later call with the same
                    // URL is skipped even if this load has not finished.
                    tag = item.image

                    val crossFadeFactory = DrawableCrossFadeFactory.Builder()
                            .setCrossFadeEnabled(true)
                            .build()

                    // Width and height both are Square size.
                    val squareSize = imageSize

                    // Chooses 32-bit ARGB decoding when memory allows and falls back to 16-bit
                    // RGB_565 otherwise, which halves bitmap memory.
                    val decodeFormat = if (AppUtils.hasEnoughMemory()) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565
                    // Loads the WebP form of the URL through the application context, skips the
                    // memory cache but lets Glide pick disk caching, resizes to the square size,
                    // then center-crops and rounds the corners by 5dp.
                    Glide.with(context.applicationContext)
                            .load(AppUtils.toWebpUrl(item.image))
                            .transition(DrawableTransitionOptions.with(crossFadeFactory))
                            .format(decodeFormat)
                            .priority(Priority.IMMEDIATE)
                            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                            .skipMemoryCache(true)
                            .override(squareSize, squareSize)
                            .dontAnimate()
                            .apply(RequestOptions().transform(CenterCrop(), RoundedCornersTransformation(AppUtils.dpToPx(5f), 0)))
                            .into(this)
                }
            }
        }

    }

    /**
     * Only text is reset; the strike-through flag on countView and the image tag keep their last
     * state.
     */
    fun clearTexts() {
        priceView?.text = ""
        nameView?.text = ""
        countView?.text = ""
        specView?.text = ""
        quantityView?.text = ""
        eventView?.text = ""
    }

    /**
     * A null item returns without changing anything, so old contents stay visible unless
     * clearTexts is called.
     */
    fun setData(item: ShoppingCartListDetailItem?) {

        item?.also { item ->
            this.item = item

            AppUtils.loadFullWidthBitmap(item.detailImage)
            loadImage()

            nameView?.text = item.name

            // Total shown in the first row is calculatePrice times count, for example 250 × 2 =
            // 500, formatted with a dollar sign at the extra-small font size.
            var count = item.calculatePrice * item.count
            priceView?.text = AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign), count, AppUtils.getDimenPx(R.dimen.font_xs_small))

            var priceText = ""
            item.size?.also { size ->
                val showPriceString = size.replace("　", "").trim()
                if (showPriceString.isNotEmpty()) {
                    // When the hosting context is a ReceiptInfoActivity, the spec text is prefixed
                    // with sn; in any other context it shows only color and size.
                    priceText = if (context.javaClass == ReceiptInfoActivity::class.java) {
                        "${item.sn} ${item.color} - ${item.size}"
                    } else {
                        "${item.color} - ${item.size}"
                    }
                }
            }
            // Stays empty when size is null or holds only spaces.
            specView?.text = priceText

            item.also { item ->
                count = item.originPrice * item.count
                // A struck-through original price is shown only when there is an event name, the
                // original total is non-zero and it differs from the charged total: origin 300,
                // calculated 250, count 2 gives 600 against 500, so "$600" is struck through.
                val forceEventText = item.eventName.isNullOrEmpty().not() && count != 0 && count != item.calculatePrice * item.count
                if (forceEventText) {
                    countView?.also { view ->
                        view.paintFlags = view.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG // 中刪除
                    }
                    countView?.text = AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign), count, AppUtils.getDimenPx(R.dimen.font_xs_small))
                } else {
                    countView?.also { view ->
                        view.paintFlags = view.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv() // 去除中刪除
                    }
                    // Without a discount, the second row's right label shows the quantity instead,
                    // for example "x 2".
                    countView?.text = "x ${item.count}"
                }

                // The event row is written only when an event name exists; without one it keeps
                // whatever text it held before.
                if (item.eventName.isNullOrEmpty().not()) {
                    eventView?.text = item.eventName
                    quantityView?.text = "x ${item.count}"
                }
            }
        }
    }
}
