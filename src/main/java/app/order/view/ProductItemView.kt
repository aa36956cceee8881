/*
 * Builds a product card entirely in code: a square image, a row of size buttons under it, a
 * one-line name, a price row with the current price, a struck-through original price and a limited
 * badge, and a cart icon row. initViews creates the child views in a fixed order, because later
 * views anchor to the generated ids of earlier ones through RelativeLayout rules. One of setData,
 * setAllData or setV2Data fills in the text and stores the image URLs, and loadProductImage then
 * starts the Glide request for imageUrl. resetViews clears the content for reuse, and
 * releaseImages cancels the image requests. recycle drops every child reference, after which the
 * nullable fields make most calls do nothing until initViews runs again.
 */
package app.order.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import com.bumptech.glide.load.engine.DiskCacheStrategy
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import config.DisplayConfig
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.target.Target
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.ProductListDetailItemAll
import tw.com.zalrirex.shopping.api.model.ProductListDetailItemV2
import tw.com.zalrirex.shopping.api.model.ProductListItem
import tw.com.zalrirex.shopping.api.model.ProductListItemAll
import tw.com.zalrirex.shopping.api.model.ProductListItemV2
import tw.com.zalrirex.shopping.enum_package.ScopeType
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import app.util2.AppUtils

/**
 * Only the single-Context constructor exists, so the card is created from code and not inflated
 * with XML attributes.
 */
class ProductItemView : RelativeLayout {
    private var productImage: ZalrirexImageView? = null
    /**
     * Holds every size button made by addSizeButtons or addSizeButtonsV2; the builders index it by
     * loop position, so it must be empty when they start, as resetViews leaves it.
     */
    private var sizeViews: MutableList<ZalrirexTextView> = mutableListOf()
    private var imageRow: RelativeLayout? = null
    private var stockRow: RelativeLayout? = null
    private var nameView: ZalrirexTextView? = null
    private var priceView: ZalrirexTextView? = null
    private var originPriceView: ZalrirexTextView? = null
    private var limitedView: ZalrirexTextView? = null
    private var priceRow: RelativeLayout? = null

    private var addRow: RelativeLayout? = null
    private var addIcon: ZalrirexImageView? = null

    /**
     * Set from the bound item; when non-empty, loadProductImage passes it to
     * AppUtils.loadFullWidthBitmap.
     */
    private var detailImageUrl: String? = null
    /**
     * URL for the card image; the binders overwrite it only when they have a value, so a bind
     * without outfit pictures keeps the URL of the previous bind.
     */
    private var imageUrl: String? = null
    /**
     * Kept so releaseImages can clear the request started for detailImageUrl.
     */
    private var glideTarget: Target<Bitmap>? = null

    /**
     * Half of the content width after both side margins and a 13dp gap, rounded up: with a content
     * width of 1080, margins of 48 and 13dp giving 39, (1080 - 135) / 2 = 472.5, so 473.
     */
    private val imageWidth =
        AppUtils.ceilToInt(
            (DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 + AppUtils.dpToPx(
                13f
            ))) / 2.0
        )
    /**
     * Same formula as imageWidth, so the image slot is square.
     */
    private val imageHeight =
        AppUtils.ceilToInt(
            (DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 + AppUtils.dpToPx(
                13f
            ))) / 2.0
        )
    /**
     * 1.5% of the content width, rounded up, so 1080 gives 16.2 and then 17; with low memory the
     * corners are not rounded at all.
     */
    private val cornerRadius =
        if (AppUtils.hasEnoughMemory()) {
            AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 1.5)
    } else {
            0
        }
    private val topSpacing = AppUtils.dpToPx(8f)
    private val smallSpacing = AppUtils.dpToPx(2f)
    /**
     * In dp; addAddRow converts it to pixels.
     */
    private val addButtonHeight = 32
    private val sizeButtonHeight = AppUtils.dpToPx(24f)
    private val sizeButtonSpacing = AppUtils.dpToPx(4f)

    /**
     * In dp; addPriceRow converts it to pixels for the gap below the price row.
     */
    private val bottomMarginDp = 10;

    constructor(context: Context) : super(context) {
        initViews()
    }

    /**
     * Lays out one button per size of the item's matching detail, flowing left to right and
     * wrapping rows inside imageWidth minus 10dp. Each button anchors RIGHT_OF the previous button
     * and, from the second row on, BELOW the last button of the previous row, so the order of the
     * sizes decides placement.
     */
    private fun addSizeButtons(item: ProductListItemAll, stockRow: RelativeLayout) {
        // Clears buttons from an earlier bind so repeated calls do not stack rows; sizeViews
        // itself is not cleared here.
        stockRow.removeAllViews()

        var productDetails: ProductListDetailItemAll? = null
        val modelSn = item.sn
        // Scans every detail without stopping, so if several share the item's sn the last one
        // wins; with no match, productDetails stays null.
        item.details.forEach {
            if (modelSn == it.sn) {
                productDetails = it;
            }
        }

        var widthLimit: Int = imageWidth - AppUtils.dpToPx(10f)
        var row: Int = 0
        var col: Int = 0

        var maxCol: Int = 0
        // Index of the last button of the row just closed; every button of the next row sits
        // below it.
        var prevRowLast: Int = 0

        // This is -1 when no detail matched or the matching detail has no sizes; the method then
        // returns with the row left empty.
        val productDetailsSizesLastIndex = productDetails?.sizes?.size?.minus(1) ?: -1

        if (productDetailsSizesLastIndex < 0) {
            return
        }

        for (i in 0..productDetailsSizesLastIndex) {
            val tv = ZalrirexTextView(context)
            tv.id = View.generateViewId()
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small).toFloat())
            tv.gravity = Gravity.CENTER
            tv.text = productDetails?.sizes?.get(i)?.key
            tv.setBackgroundColor(AppUtils.getColor(R.color.gray_light))
            val sizeStock = productDetails?.sizes?.get(i)?.value
            // Only the exact string "0" greys a size out; any other stock value, including null,
            // uses the darker text.
            if (sizeStock != "0") {
                tv.setTextColor(AppUtils.getColor(R.color.light_black))
            } else {
                tv.setTextColor(AppUtils.getColor(R.color.gray))
            }
            val label = productDetails?.let { pd -> pd.sizes[i].key } ?: ""
            val textWidth = measureTextWidth(label) + AppUtils.dpToPx(10f)
            // Narrow labels are widened to the button height, giving square buttons: a 50px text
            // width with a 72px height yields a 72px button.
            val buttonWidth = if (textWidth < sizeButtonHeight) sizeButtonHeight else textWidth

            val params = LayoutParams(buttonWidth, sizeButtonHeight)
            // The left gap appears only between buttons in a row and the top gap only from the
            // second row on, so the first button sits flush in the corner.
            params.setMargins(if (col != 0) sizeButtonSpacing else 0, if (row > 0) sizeButtonSpacing else 0, 0, 0)
            if (col != 0) {
                // Works only because sizeViews started empty, which makes sizeViews[i - 1] the
                // button just added.
                params.addRule(RelativeLayout.RIGHT_OF, sizeViews[i - 1].id)
            }
            if (row > 0) {
                // Anchors each button of a new row below the last button of the row just closed.
                // All buttons share one height, so any button of that row works.
                params.addRule(BELOW, sizeViews[prevRowLast].id)
            }
            tv.layoutParams = params

            stockRow.addView(tv)
            sizeViews.add(tv)

            // Wrap to a new row when the next size label no longer fits
            widthLimit -= buttonWidth + (if (col != 0) sizeButtonSpacing else 0)
            // Runs only when another size follows. The test uses the next label's raw measured
            // width plus 10dp, not its squared-up width, and the current col to decide on spacing.
            // With 287 left, a next width of 52 and spacing of 12, 287 - 52 - 12 = 223 > 0, so the
            // next button stays in this row.
            if (i < (productDetails?.sizes?.size?.minus(1) ?: -1)) {
                val nextLabel = productDetails?.let { it.sizes[i + 1].key } ?: ""
                if ((widthLimit - (measureTextWidth(nextLabel) + AppUtils.dpToPx(10F))) - (if (col != 0) sizeButtonSpacing else 0) > 0) {
                    col++
                } else {
                    // Starting a new row resets the width budget and records this button as the
                    // anchor for every button of the next row.
                    row++
                    maxCol = col + 1
                    prevRowLast = i
                    widthLimit = imageWidth - AppUtils.dpToPx(10f)
                    col = 0
                }
            }

            if (i == productDetailsSizesLastIndex) {
                break
            }
        }
    }

    /**
     * Same layout as addSizeButtons, for ProductListItemV2.
     */
    private fun addSizeButtonsV2(item: ProductListItemV2, stockRow: RelativeLayout) {
        stockRow.removeAllViews()

        var productDetails: ProductListDetailItemV2? = null
        val modelSn = item.sn
        // Unlike addSizeButtons, this stops at the first detail whose sn matches.
        for (detail in item.details) {
            if (modelSn == detail.sn) {
                productDetails = detail
                break
            }
        }

        var widthLimit: Int = imageWidth - AppUtils.dpToPx(10f)
        var row: Int = 0
        var col: Int = 0

        var maxCol: Int = 0
        // Index of the last button of the row just closed; every button of the next row sits
        // below it.
        var prevRowLast: Int = 0

        val productDetailsSizesLastIndex = productDetails?.sizes?.size?.minus(1) ?: -1

        if (productDetailsSizesLastIndex < 0) {
            return
        }

        var next: Int
        for (i in 0..productDetailsSizesLastIndex) {
            next = i + 1
            val tv = ZalrirexTextView(context)
            tv.id = View.generateViewId()
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small).toFloat())
            tv.gravity = Gravity.CENTER
            tv.text = productDetails?.sizes?.get(i)?.key
            tv.setBackgroundColor(AppUtils.getColor(R.color.gray_light))
            val sizeStock = productDetails?.sizes?.get(i)?.value
            if (sizeStock != "0") {
                tv.setTextColor(AppUtils.getColor(R.color.light_black))
            } else {
                tv.setTextColor(AppUtils.getColor(R.color.gray))
            }
            val label = productDetails?.let { pd -> pd.sizes[i].key } ?: ""
            val textWidth = measureTextWidth(label) + AppUtils.dpToPx(10f)
            val buttonWidth = if (textWidth < sizeButtonHeight) sizeButtonHeight else textWidth

            val params = LayoutParams(buttonWidth, sizeButtonHeight)
            params.setMargins(if (col != 0) sizeButtonSpacing else 0, if (row > 0) sizeButtonSpacing else 0, 0, 0)
            if (col != 0) {
                params.addRule(RelativeLayout.RIGHT_OF, sizeViews[i - 1].id)
            }
            if (row > 0) {
                params.addRule(BELOW, sizeViews[prevRowLast].id)
            }
            tv.layoutParams = params

            stockRow.addView(tv)
            sizeViews.add(tv)

            // Wrap to a new row when the next size label no longer fits
            widthLimit -= buttonWidth + (if (col != 0) sizeButtonSpacing else 0)
            // Same test as in addSizeButtons, written with next = i + 1 against the size count.
            if (next < (productDetails?.sizes?.size ?: 0)) {
                val nextLabel = productDetails?.let { it.sizes[next].key } ?: ""
                if ((widthLimit - (measureTextWidth(nextLabel) + AppUtils.dpToPx(10F))) - (if (col != 0) sizeButtonSpacing else 0) > 0) {
                    col++
                } else {
                    row++
                    maxCol = col + 1
                    prevRowLast = i
                    widthLimit = imageWidth - AppUtils.dpToPx(10f)
                    col = 0
                }
            }

            if (next > productDetailsSizesLastIndex) {
                break
            }
        }
    }

    /**
     * Measures the natural single-line width of text at the size-button font size by measuring a
     * throwaway text view with no width or height limit; the view is never attached.
     */
    private fun measureTextWidth(text: String): Int {
        val tempView = ZalrirexTextView(context)
        tempView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small).toFloat())
        tempView.text = text
        tempView.measure(
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        )
        return tempView.measuredWidth
    }

    /**
     * Must run after addAddRow, since the icon is added into addRow and would never be attached if
     * addRow were null.
     */
    private fun addAddIcon() {
        addIcon =
            ZalrirexImageView(context).apply {
                id = View.generateViewId()
            }
        addIcon?.scaleType = ImageView.ScaleType.FIT_XY
        // Grey cart icon by default; setAddImageViewLight switches between this one and the red
        // one.
        addIcon?.setBackgroundResource(R.drawable.ic_cart_deep_gray)

        val params = LayoutParams(AppUtils.dpToPx(28f), AppUtils.dpToPx(28f))
        params.setMargins(0, 0, 0, AppUtils.dpToPx(4f))
        params.addRule(ALIGN_PARENT_RIGHT)
        params.addRule(ALIGN_PARENT_BOTTOM)
        addIcon?.layoutParams = params
        addRow?.addView(addIcon)
    }

    /**
     * Starts hidden until showAddRow. It sits below the name, right of the price row and
     * right-aligned with the image, so nameView, productImage and priceRow must exist first.
     */
    private fun addAddRow() {
        addRow =
            RelativeLayout(context).apply {
                id = View.generateViewId()
            }
        addRow?.visibility = GONE
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(addButtonHeight.toFloat()))
        params.addRule(BELOW, nameView?.id ?: 0)
        params.addRule(ALIGN_RIGHT, productImage?.id ?: 0)
        params.addRule(RIGHT_OF, priceRow?.id ?: 0)
        addRow?.layoutParams = params
        addView(addRow)
    }

    private fun addProductImage() {
        productImage =
            ZalrirexImageView(context).apply {
                id = View.generateViewId()
            }
        // Fixed pixel size that matches the Glide override in loadProductImage, centred
        // horizontally in the card.
        val params = LayoutParams(imageWidth, imageHeight)
        params.addRule(CENTER_HORIZONTAL)

        productImage?.layoutParams = params
        addView(productImage)
    }

    /**
     * Hidden until setLimitType receives APP. It is placed right of the original price inside
     * priceRow, so priceRow and originPriceView must exist first.
     */
    private fun addLimitedView() {
        limitedView =
            ZalrirexTextView(context).apply {
                id = View.generateViewId()
            }
        limitedView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_small).toFloat())
        limitedView?.setTextColor(AppUtils.getColor(R.color.white))
        limitedView?.maxLines = 1
        limitedView?.ellipsize = TextUtils.TruncateAt.END
        limitedView?.gravity = Gravity.CENTER
        limitedView?.setBackgroundColor(AppUtils.getColor(R.color.latte_brown))
        limitedView?.setPadding(AppUtils.dpToPx(4f), AppUtils.dpToPx(2f), AppUtils.dpToPx(4f), AppUtils.dpToPx(2f))
        limitedView?.setText(AppUtils.getString(R.string.app_limited))
        limitedView?.visibility = GONE

        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(AppUtils.dpToPx(5f), 0, 0, 0)
        params.addRule(RIGHT_OF, originPriceView?.id ?: 0)
        params.addRule(CENTER_VERTICAL)
        limitedView?.layoutParams = params
        priceRow?.addView(limitedView)
    }

    private fun addOriginPriceView() {
        originPriceView =
            ZalrirexTextView(context).apply {
                id = View.generateViewId()
            }
        originPriceView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small).toFloat())
        originPriceView?.setTextColor(AppUtils.getColor(R.color.deep_gray))
        originPriceView?.maxLines = 1
        originPriceView?.ellipsize = TextUtils.TruncateAt.END
        originPriceView?.gravity = Gravity.RIGHT
        // Adds strike-through to whatever paint flags are already set.
        originPriceView?.paintFlags = (originPriceView?.paintFlags ?: 0) or Paint.STRIKE_THRU_TEXT_FLAG
        originPriceView?.setPadding(AppUtils.dpToPx(5f), 0, 0, AppUtils.dpToPx(1f))
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.addRule(RIGHT_OF, priceView?.id ?: 0)
        params.addRule(ALIGN_BOTTOM, priceView?.id ?: 0)
        originPriceView?.layoutParams = params
        priceRow?.addView(originPriceView)
    }

    /**
     * Always sets the current price. The original price is shown only when it is positive and
     * above the price: 799 with an original of 1200 shows both, while 799 with 799 or 0 leaves
     * originPriceView unchanged, so a previous original price stays hidden only because resetViews
     * hid it.
     */
    private fun setPrices(
        price: Int,
        originPrice: Int,
    ) {
        priceView?.text =
            AppUtils.formatPriceSpan(
                AppUtils.getString(R.string.dollar_sign),
                price,
                AppUtils.getDimenPx(R.dimen.font_x_small),
            )

        if (originPrice > 0) {
            if (originPrice > price) {
                originPriceView?.visibility = VISIBLE
                originPriceView?.text =
                    AppUtils.formatPriceSpan(
                        AppUtils.getString(R.string.dollar_sign),
                        originPrice,
                        AppUtils.getDimenPx(R.dimen.font_x_small),
                    )
            }
        }
    }

    private fun addPriceView() {
        priceView =
            ZalrirexTextView(context).apply {
                id = View.generateViewId()
            }
        priceView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_large).toFloat())
        priceView?.setTextColor(AppUtils.getColor(R.color.red))

        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.addRule(CENTER_VERTICAL)
        priceView?.layoutParams = params
        // Needs priceRow to exist, so addPriceRow runs before this in initViews.
        priceRow?.addView(priceView)
    }

    private fun setBackgroundWhite() {
        setBackgroundColor(AppUtils.getColor(R.color.white))
    }

    private fun addPriceRow() {
        priceRow =
            RelativeLayout(context).apply {
                id = View.generateViewId()
            }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // Leaves a smallSpacing gap under the name and bottomMarginDp, converted to pixels, below
        // the row.
        params.setMargins(0, smallSpacing, 0, AppUtils.dpToPx(bottomMarginDp.toFloat()))
        params.addRule(BELOW, nameView?.id ?: 0)
        priceRow?.layoutParams = params
        addView(priceRow)
    }

    private fun addImageRow() {
        imageRow =
            RelativeLayout(context).apply {
                id = View.generateViewId()
            }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        // stockRow lives inside this row, so the size buttons appear directly under the image.
        params.addRule(BELOW, productImage?.id ?: 0)
        imageRow?.layoutParams = params
        addView(imageRow)
    }

    private fun setAddRelativeLayoutShow(show: Boolean) {
        if (show) {
            addRow?.visibility = VISIBLE
        } else {
            addRow?.visibility = GONE
        }
    }

    /**
     * APP shows the badge with the enum's value as its text; NONE or any other value only clears
     * the text and leaves visibility as it was; null changes nothing.
     */
    private fun setLimitType(type: ScopeType?) {
        if (type != null) {
            when (type) {
                tw.com.zalrirex.shopping.enum_package.ScopeType.APP -> {
                    limitedView?.visibility = VISIBLE
                    limitedView?.text = type.value
                }

                tw.com.zalrirex.shopping.enum_package.ScopeType.NONE -> {
                    limitedView?.text = ""
                }

                else -> {
                    limitedView?.text = ""
                }
            }
        }
    }

    private fun setLimitedTextViewDisplay(isDisplay: Boolean) {
        if (isDisplay) {
            limitedView?.visibility = VISIBLE
        } else {
            limitedView?.visibility = GONE
        }
    }

    private fun addStockRow() {
        stockRow =
            RelativeLayout(context).apply {
                id = View.generateViewId()
            }
        // Hidden until setStockShow(true), even after size buttons are built.
        stockRow?.visibility = GONE
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(0, topSpacing, 0, 0)
        stockRow?.layoutParams = params
        imageRow?.addView(stockRow)
    }

    private fun addNameView() {
        nameView =
            ZalrirexTextView(context).apply {
                id = View.generateViewId()
            }
        nameView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large).toFloat())
        nameView?.setTextColor(AppUtils.getColor(R.color.light_black))
        nameView?.maxLines = 1
        nameView?.ellipsize = TextUtils.TruncateAt.END

        val params = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        params.setMargins(0, topSpacing, 0, 0)
        // nameView goes below imageRow, so the name moves down when size buttons are shown.
        params.addRule(BELOW, imageRow?.id ?: 0)
        nameView?.layoutParams = params
        addView(nameView)
    }

    private fun clearStockRow() {
        stockRow?.removeAllViews()
    }

    /**
     * Cancels the Glide request on the card image and the one behind glideTarget, both through the
     * application-context request manager; the views themselves stay in place.
     */
    fun releaseImages() {
        productImage?.let {
            Glide.with(context.applicationContext).clear(it)
        }
        glideTarget?.let { target ->
            Glide.get(context.applicationContext).requestManagerRetriever.get(context.applicationContext).clear(target)
        }
    }

    /**
     * Order matters: each step anchors to, or adds into, views made by earlier steps. addPriceView
     * needs priceRow and addLimitedView needs originPriceView; swapping steps leaves an anchor id
     * of 0 or a child that is never attached.
     */
    fun initViews() {
        setBackgroundWhite()
        addProductImage()
        addImageRow()
        addStockRow()
        addNameView()
        addPriceRow()
        addPriceView()
        addOriginPriceView()
        addLimitedView()
        addAddRow()
        addAddIcon()
    }

    /**
     * Call after one of the set*Data methods, since it reads the imageUrl and detailImageUrl
     * stored there. After recycle, productImage is null and the request goes into a new,
     * unattached view.
     */
    fun loadProductImage() {
        if (!detailImageUrl.isNullOrEmpty()) {
            glideTarget = AppUtils.loadFullWidthBitmap(detailImageUrl)
        }
        val diskConfig = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
        productImage?.scaleType = ImageView.ScaleType.FIT_CENTER

        // The request downsamples to imageWidth by imageHeight, shows a light grey placeholder and
        // cross-fades in. It decodes with ARGB_8888 only when AppUtils.hasEnoughMemory() is true,
        // otherwise with RGB_565 at half the bytes per pixel.
        Glide.with(this.context.applicationContext).asDrawable()
            .load(AppUtils.toWebpUrl(imageUrl))
            .transition(
                DrawableTransitionOptions.withCrossFade(diskConfig),
            )
            .format(
                if (AppUtils.hasEnoughMemory()) {
                    DecodeFormat.PREFER_ARGB_8888
                } else {
                    DecodeFormat.PREFER_RGB_565
                },
            )
            .priority(Priority.IMMEDIATE)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .override(imageWidth, imageHeight)
            .placeholder(ColorDrawable(AppUtils.getColor(R.color.gray_white_EEE)))
            .fitCenter()
            .apply(RequestOptions().transform(CenterCrop(), RoundedCornersTransformation(cornerRadius, 0)))
            .into(productImage ?: ZalrirexImageView(context))
    }

    /**
     * Drops the child views and most field references; afterwards the setters do nothing through
     * the nullable fields until initViews builds the card again.
     */
    fun recycle() {
        sizeViews.clear()

        productImage?.release()
        productImage = null

        addRow?.removeAllViews()
        addRow = null
        addIcon?.release()
        addIcon = null

        imageRow?.removeAllViews()
        imageRow = null
        stockRow?.removeAllViews()
        stockRow = null
        nameView?.text = null
        nameView = null
        priceRow?.removeAllViews()
        priceRow = null
        priceView?.text = null
        priceView = null
        limitedView?.text = null
        limitedView = null
        removeAllViews()
    }

    /**
     * Prepares the card for rebinding: it clears the size buttons and their list, hides the image,
     * cart row, original price and badge, and empties the name and price. The image stays hidden
     * until a set*Data call makes it visible.
     */
    fun resetViews() {
        clearStockRow()
        sizeViews.clear()
        productImage?.visibility = GONE
        addRow?.visibility = GONE
        nameView?.text = ""
        priceView?.text = ""
        originPriceView?.visibility = GONE
        originPriceView?.text = ""
        limitedView?.visibility = GONE
    }

    /**
     * Shows the cart row and hides the limited badge, so the two are not both visible after this
     * call.
     */
    fun showAddRow() {
        setAddRelativeLayoutShow(true)
        setLimitedTextViewDisplay(false)
    }

    fun setAddImageViewLight(isLight: Boolean) {
        if (isLight) {
            addIcon?.setBackgroundResource(R.drawable.ic_cart_red)
        } else {
            addIcon?.setBackgroundResource(R.drawable.ic_cart_deep_gray)
        }
    }

    /**
     * One listener covers the image row, name, price row, cart row and icon, but not the product
     * image, which has its own setter.
     */
    fun setAddImageViewOnClickListener(listener: OnClickListener) {
        imageRow?.setOnClickListener(listener)
        nameView?.setOnClickListener(listener)
        priceRow?.setOnClickListener(listener)
        addRow?.setOnClickListener(listener)
        addIcon?.setOnClickListener(listener)
    }

    /**
     * Binds a ProductListItemAll: the first outfit picture becomes imageUrl, item.image becomes
     * detailImageUrl, and the size buttons are rebuilt when details exist. It does not load the
     * image, so loadProductImage must follow.
     */
    fun setAllData(item: ProductListItemAll?) {
        if (item != null) {
            productImage?.visibility = VISIBLE
            setLimitType(if (item.isAppLimited) tw.com.zalrirex.shopping.enum_package.ScopeType.APP else tw.com.zalrirex.shopping.enum_package.ScopeType.NONE)
            if (item.outfitPicInfos.size > 0) {
                item.let { item ->
                    imageUrl = item.outfitPicInfos[0].path
                }
            }
            nameView?.text = item.name

            setPrices(
                item.price,
                item.originPrice,
            )
            if (item.details.size != 0) {
                stockRow?.let { addSizeButtons(item, it) }
            }
            detailImageUrl = item.image
        }
    }

    /**
     * Binds the basic ProductListItem: image and detailImage map directly to the two URLs, and no
     * size buttons are built.
     */
    fun setData(item: ProductListItem?) {
        if (item != null) {
            productImage?.visibility = VISIBLE
            imageUrl = item.image
            setLimitType(if (item.isAppLimited) tw.com.zalrirex.shopping.enum_package.ScopeType.APP else tw.com.zalrirex.shopping.enum_package.ScopeType.NONE)
            nameView?.text = item.name
            setPrices(item.price, item.originPrice)
            detailImageUrl = item.detailImage
        }
    }

    fun setGroundOnClickListener(listener: OnClickListener) {
        setOnClickListener(listener)
    }

    fun setImageViewOnClickListener(listener: OnClickListener?) {
        productImage?.setOnClickListener(listener)
    }

    fun setStockShow(show: Boolean) {
        if (show) {
            stockRow?.visibility = VISIBLE
        } else {
            stockRow?.visibility = GONE
        }
    }

    /**
     * Same binding as setAllData for ProductListItemV2, using addSizeButtonsV2.
     */
    fun setV2Data(item: ProductListItemV2?) {
        if (item != null) {
            productImage?.visibility = VISIBLE
            setLimitType(if (item.isAppLimited) ScopeType.APP else ScopeType.NONE)
            if (item.outfitPicInfos.size > 0) {
                item.let { item ->
                    imageUrl = item.outfitPicInfos[0].path
                }
            }
            nameView?.text = item.name

            setPrices(item.price, item.originPrice)
            if (item.details.size != 0) {
                stockRow?.let { addSizeButtonsV2(item, it) }
            }
            detailImageUrl = item.image
        }
    }
}
