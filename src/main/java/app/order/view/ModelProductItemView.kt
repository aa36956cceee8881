/*
 * Builds one product card in code: a product image, a row of colour swatches, a name line, sale
 * and struck-through prices, an app-only tag and a hidden add-to-cart area, all placed with
 * RelativeLayout rules. The constructor creates the views once, and createColorThumbnails adds the
 * swatches. A bind* call copies one product model into the views and records the image URL and
 * main image. loadImage then starts the Glide requests from that state, so it must come after a
 * bind. hideViews and the clear/recycle methods blank the card for reuse, and resetViews detaches
 * everything.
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
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import config.DisplayConfig
import app.util2.AppUtils
import app.util2.Preferences
import com.bumptech.glide.Glide
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.AllProductDetailItem
import tw.com.zalrirex.shopping.api.model.ImagePathInfo
import tw.com.zalrirex.shopping.api.model.MiniHomeDetailItem
import tw.com.zalrirex.shopping.api.model.ProductListDetailItem
import tw.com.zalrirex.shopping.api.model.ProductListDetailItemAll
import tw.com.zalrirex.shopping.api.model.ProductListDetailItemV2
import tw.com.zalrirex.shopping.api.model.ProductListItem
import tw.com.zalrirex.shopping.api.model.ProductListItemAll
import tw.com.zalrirex.shopping.api.model.ProductListItemV2
import tw.com.zalrirex.shopping.enum_package.ScopeType
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView

class ModelProductItemView(context: Context) : RelativeLayout(context) {

    /**
     * Set by each bind* method and read by loadImage, which passes it to
     * AppUtils.loadFullWidthBitmap when it is not null or empty.
     */
    private var imageUrl: String? = null
    private var productImage: ZalrirexImageView? = null
    private var contentLayout: RelativeLayout? = null
    private var colorLayout: RelativeLayout? = null
    private var nameText: ZalrirexTextView? = null
    private var priceLayout: RelativeLayout? = null
    private var originPriceText: ZalrirexTextView? = null
    private var salePriceText: ZalrirexTextView? = null
    private var limitedText: ZalrirexTextView? = null
    private var addCartLayout: RelativeLayout? = null
    private var addCartIcon: ZalrirexImageView? = null
    /**
     * Used as dp for the bottom margin under the prices and, in bindListItemV2, as the side
     * margins of the centred name.
     */
    private val priceMargin = 10
    /**
     * Half of the content width left after both side margins and 13dp are taken off, rounded up.
     * For example, a width of 1080px with 40px margins and 13dp = 39px gives (1080 - 119) / 2 =
     * 480.5, so 481px. Every width in the card, including the image request size, derives from it.
     */
    private val itemWidth = AppUtils.ceilToInt((DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 + AppUtils.dpToPx(13F))) / 2.0)
    /**
     * 1.5% of the content width, rounded up (1080px gives 16.2, so 17px). It is 0 when
     * AppUtils.hasEnoughMemory is false, so low-memory devices get square corners.
     */
    private val cornerRadius = if (AppUtils.hasEnoughMemory()) AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 1.5) else 0
    /**
     * Height in dp of the add-cart strip; it is converted to pixels when the strip is laid out.
     */
    private val addCartHeight = 32
    /**
     * Filled only by createColorThumbnails and emptied only by resetViews. Each bind method loads
     * at most this many swatches.
     */
    private val colorThumbnails = mutableListOf<ZalrirexImageView>()
    /**
     * The image loadImage draws into productImage. When it is null, only the full-width bitmap
     * request runs.
     */
    private var mainImageInfo: ImagePathInfo? = null
    /**
     * Picks between the two request styles in loadImage: FIT_CENTER with no rounding when true,
     * rounded CENTER_CROP with a placeholder when false.
     */
    private var isSquareImage = true
    /**
     * Handle returned by AppUtils.loadFullWidthBitmap, kept so that recycleImages can cancel that
     * request.
     */
    private var imageTarget: com.bumptech.glide.request.target.Target<Bitmap>? = null
    /**
     * Image height follows the aspect ratio stored in Preferences. For example, 481px at a ratio
     * of 1.25 gives 601.25, which is stored as 602.
     */
    private val imageHeight = AppUtils.ceilToInt(itemWidth * Preferences.getAspectRatio())
    private val thumbnailSpacing = AppUtils.dpToPx(6F)
    private val thumbnailSize = AppUtils.dpToPx(14F)

    init {
        initViews()
    }

    /**
     * The 28dp icon sits in the bottom-right corner of addCartLayout with 4dp below it. It must
     * run after createAddCartLayout, or there is no parent to add it to.
     */
    private fun createAddCartIcon() {
        addCartIcon = ZalrirexImageView(context).apply { id = View.generateViewId() }
        addCartIcon?.scaleType = ImageView.ScaleType.FIT_XY
        addCartIcon?.setBackgroundResource(R.drawable.ic_cart_deep_gray)
        addCartIcon?.layoutParams = RelativeLayout.LayoutParams( AppUtils.dpToPx(28F), AppUtils.dpToPx(28F)).apply {
            setMargins(0, 0, 0, AppUtils.dpToPx(4F))
            addRule(ALIGN_PARENT_RIGHT)
            addRule(ALIGN_PARENT_BOTTOM)
        }
        addCartLayout?.apply { addCartIcon?.let { addView(it) } }
    }

    /**
     * Created GONE and shown only through showAddCartState. It is anchored under the name, right
     * of the prices and flush with the image's right edge, so nameText, priceLayout and
     * productImage must already exist for their ids to be valid.
     */
    private fun createAddCartLayout() {
        addCartLayout = RelativeLayout(context).apply { id = View.generateViewId() }
        addCartLayout?.visibility = View.GONE
        addCartLayout?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(addCartHeight.toFloat())).apply {
            addRule(BELOW, nameText?.id?:0)
            addRule(ALIGN_RIGHT, productImage?.id?:0)
            addRule(RIGHT_OF, priceLayout?.id?:0)
        }
        contentLayout?.addView(addCartLayout)
    }

    /**
     * The swatch container has the card's width and sits 10dp below the image.
     * createColorThumbnails fills it later.
     */
    private fun createColorLayout() {
        colorLayout = RelativeLayout(context).apply { id = View.generateViewId() }
        colorLayout?.layoutParams = RelativeLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, AppUtils.dpToPx(10F), 0, 0)
            addRule(BELOW, productImage?.id?:0)
        }
        contentLayout?.addView(colorLayout)
    }

    /**
     * The only direct child of the card. Every other view hangs off it, and
     * setGroundOnClickListener puts its listener here.
     */
    private fun createContentLayout() {
        contentLayout = RelativeLayout(context).apply { id = View.generateViewId() }
        contentLayout?.layoutParams = RelativeLayout.LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT)
        addView(contentLayout)
    }

    /**
     * Fixed at itemWidth × imageHeight, the same size loadImage asks Glide to decode to.
     */
    private fun createProductImage() {
        productImage = ZalrirexImageView(context).apply { id = View.generateViewId() }
        productImage?.layoutParams = RelativeLayout.LayoutParams(itemWidth, imageHeight)
        contentLayout?.addView(productImage)
    }

    /**
     * A small white-on-brown tag to the right of the struck-through price. It starts GONE, and
     * setLimitType makes it visible for ScopeType.APP.
     */
    private fun createLimitedText() {
        limitedText = ZalrirexTextView(context).apply { id = View.generateViewId() }
        limitedText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_small).toFloat())
        limitedText?.setTextColor(AppUtils.getColor(R.color.white))
        limitedText?.maxLines = 1
        limitedText?.ellipsize = TextUtils.TruncateAt.END
        limitedText?.gravity = Gravity.CENTER
        limitedText?.setBackgroundColor(AppUtils.getColor(R.color.latte_brown))
        limitedText?.setPadding(AppUtils.dpToPx(4F), AppUtils.dpToPx(2F), AppUtils.dpToPx(4F) , AppUtils.dpToPx(2F))
        limitedText?.text = AppUtils.getString(R.string.app_limited)
        limitedText?.visibility = View.GONE
        limitedText?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(AppUtils.dpToPx(5F),0,0,0)
            addRule(RIGHT_OF, originPriceText?.id?:0)
            addRule(CENTER_VERTICAL)
        }
        priceLayout?.addView(limitedText)
    }

    /**
     * Holds the sale price, original price and tag in that left-to-right order. It is placed below
     * nameText with 2dp above it and priceMargin dp below it.
     */
    private fun createPriceLayout() {
        priceLayout = RelativeLayout(context).apply { id = View.generateViewId() }
        priceLayout?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(BELOW, nameText?.id?:0)
            setMargins(0, AppUtils.dpToPx(2F), 0, AppUtils.dpToPx(priceMargin.toFloat()))
        }
        contentLayout?.addView(priceLayout)
    }

    private fun setAddRelativeLayoutShow(show: Boolean) {
        if (show) {
            addCartLayout?.visibility = View.VISIBLE
        } else {
            addCartLayout?.visibility = View.GONE
        }
    }

    /**
     * Only APP makes the tag visible, and it replaces the default string with scopeType.value.
     * Other values blank the text but leave visibility as it is, so hiding is left to hideViews or
     * showAddCartState.
     */
    private fun setLimitType(scopeType: ScopeType?) {
        if (scopeType == null) return
        when (scopeType) {
            ScopeType.APP -> {
                limitedText?.visibility = View.VISIBLE
                limitedText?.text = scopeType.value
            }
            ScopeType.NONE -> {
                limitedText?.text = ""
            }
            else -> {
                limitedText?.text = ""
            }
        }
    }

    private fun setLimitedTextViewDisplay(show: Boolean) {
        if (show) {
            limitedText?.visibility = View.VISIBLE
        } else {
            limitedText?.visibility = View.GONE
        }
    }

    /**
     * Grey text with the strike-through paint flag OR-ed into its existing flags, bottom-aligned
     * with the sale price to its right. It is not hidden when created, but setPriceText sets its
     * text only in the discount case.
     */
    private fun createOriginPriceText() {
        originPriceText = ZalrirexTextView(context).apply { id = View.generateViewId() }
        originPriceText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small).toFloat())
        originPriceText?.setTextColor(AppUtils.getColor(R.color.deep_gray))
        originPriceText?.maxLines = 1
        originPriceText?.ellipsize = TextUtils.TruncateAt.END
        originPriceText?.gravity = Gravity.RIGHT
        originPriceText?.paintFlags = (originPriceText?.paintFlags?:0) or Paint.STRIKE_THRU_TEXT_FLAG
        originPriceText?.setPadding(AppUtils.dpToPx(5F),0 , 0, AppUtils.dpToPx(1F))
        originPriceText?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            addRule(RIGHT_OF, salePriceText?.id?:0)
            addRule(ALIGN_BOTTOM, salePriceText?.id?:0)
        }
        priceLayout?.addView(originPriceText)
    }

    /**
     * The sale price is always written. The original price is shown only when it is positive and
     * higher than the sale price: price 80 with originPrice 100 shows both, while 100 with 100
     * changes nothing. Whatever the original-price view held before is then kept, so hideViews is
     * what hides it between binds.
     */
    private fun setPriceText(price: Int, originPrice: Int) {
        salePriceText?.text = AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign), price, AppUtils.getDimenPx(R.dimen.font_x_small))
        if (originPrice > 0 && originPrice > price) {
            originPriceText?.visibility = View.VISIBLE
            originPriceText?.text = AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign), originPrice, AppUtils.getDimenPx(R.dimen.font_x_small))
        }
    }

    private fun createSalePriceText() {
        salePriceText = ZalrirexTextView(context).apply { id = View.generateViewId() }
        salePriceText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_large).toFloat())
        salePriceText?.setTextColor(AppUtils.getColor(R.color.red))
        salePriceText?.maxLines = 1
        salePriceText?.ellipsize = TextUtils.TruncateAt.END
        salePriceText?.gravity = Gravity.RIGHT
        salePriceText?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        priceLayout?.addView(salePriceText)
    }

    /**
     * Keeps the card's own background white behind the fixed-width content.
     */
    private fun setWhiteBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white))
    }

    /**
     * One ellipsized line, 6dp below the swatch row. The bind methods replace these layout params
     * when swatches are hidden or the add-cart layout is used.
     */
    private fun createNameText() {
        nameText = ZalrirexTextView(context).apply { id = View.generateViewId() }
        nameText?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large).toFloat())
        nameText?.setTextColor(AppUtils.getColor(R.color.light_black))
        nameText?.maxLines = 1
        nameText?.ellipsize = TextUtils.TruncateAt.END
        nameText?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            setMargins(0, AppUtils.dpToPx(6F), 0, 0)
            addRule(BELOW, colorLayout?.id?:0)
        }
        contentLayout?.addView(nameText)
    }

    /**
     * Cancels both image requests through the application-context request manager: the one drawn
     * into productImage and the full-width bitmap target that loadImage kept.
     */
    fun recycleImages() {
        productImage?.let {
            Glide.with(context.applicationContext).clear(it)
        }
        imageTarget?.let {
            Glide.get(context.applicationContext).getRequestManagerRetriever().get(context.applicationContext).clear(it)
        }
    }

    /**
     * Only cancels the swatch image loads. The views stay attached and in the list so they can be
     * reused.
     */
    fun clearColorThumbnails() {
        for (colorThumbnail in colorThumbnails) {
            Glide.with(context.applicationContext).clear(colorThumbnail)
        }
    }

    /**
     * Lays out count swatches in rows inside colorLayout. A row is allowed the card width minus
     * 10dp. Each swatch after the first in a row adds thumbnailSize plus thumbnailSpacing. Calls
     * add to whatever thumbnails an earlier call created.
     */
    fun createColorThumbnails(count: Int) {
        var index = 0
        // Example trace with 100px for the row, 14px swatches and 6px spacing: after the 1st
        // swatch 80px are left, then 60, 40 and 20 after the 4th. For the 5th, 20 - 14 - 6 = 0 is
        // not above zero, so it is the last in its row and columnsPerRow becomes 5.
        val thumbnailTotalWidth = itemWidth - AppUtils.dpToPx(10F)
        var remainingWidth = thumbnailTotalWidth
        var currentRow = 0
        var currentColumn = 0
        // number of thumbnails in the last completed row
        var columnsPerRow = 0

        while (index < count) {
            val thumbnail = ZalrirexImageView(context).apply { id = View.generateViewId() }
            val layoutParams = RelativeLayout.LayoutParams(thumbnailSize, thumbnailSize)
            // The left margin is added only between swatches in a row, and the top margin only
            // from the second row down.
            layoutParams.setMargins(
                if (currentColumn != 0) thumbnailSpacing else 0,
                if (currentRow>0) thumbnailSpacing else 0,
                0,
                0
            )
            // Anchors to the previous swatch, which is always in the same row here because
            // currentColumn is reset to 0 whenever a row ends.
            if (currentColumn != 0) {
                layoutParams.addRule(RIGHT_OF, colorThumbnails[index - 1].id)
            }
            if (currentRow>0) {
                // placed below the first thumbnail of the previous row
                layoutParams.addRule(BELOW, colorThumbnails[(currentRow - 1) * columnsPerRow].id)
            }
            thumbnail.layoutParams = layoutParams
            colorLayout?.addView(thumbnail)
            colorThumbnails.add(thumbnail)
            // Decides whether the next swatch still fits after this one. The check subtracts
            // spacing only when this swatch is not first in its row.
            if (remainingWidth - thumbnailSize - (if (currentColumn != 0) thumbnailSpacing else 0) > 0) {
                currentColumn++
                remainingWidth -= thumbnailSize + (if (currentColumn != 0) thumbnailSpacing else 0)
            } else {
                currentRow++
                columnsPerRow = currentColumn + 1
                remainingWidth = thumbnailTotalWidth
                currentColumn = 0
            }
            index++
        }
    }

    /**
     * The order matters: every RelativeLayout rule anchors to a view id created earlier. The image
     * comes before swatches, swatches before name, name before prices, sale price before original
     * price, original price before the tag, and the cart strip before its icon.
     */
    private fun initViews() {
        setWhiteBackground()
        createContentLayout()
        createProductImage()
        createColorLayout()
        createNameText()
        createPriceLayout()
        createSalePriceText()
        createOriginPriceText()
        createLimitedText()
        createAddCartLayout()
        createAddCartIcon()
    }

    /**
     * Uses only the state left by the last bind call. Both requests decode to at most itemWidth ×
     * imageHeight, and they use ARGB_8888 when memory allows and RGB_565 otherwise.
     */
    fun loadImage() {
        if (!imageUrl.isNullOrEmpty()) {
            imageTarget = AppUtils.loadFullWidthBitmap(imageUrl)
        }
        mainImageInfo?.let {
            val cacheConfig = com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
            // Width equal to height counts as square even when the bind method set isSquareImage
            // to false, so such outfit images are fitted rather than cropped.
            if (isSquareImage || it.width == it.height) {
                productImage?.scaleType = ImageView.ScaleType.FIT_CENTER
                Glide.with(context.applicationContext).asBitmap()
                    .load(AppUtils.toWebpUrl(it.path))
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(cacheConfig))
                    .format(if (AppUtils.hasEnoughMemory()) com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 else com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                    .priority(com.bumptech.glide.Priority.IMMEDIATE)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .override(itemWidth, imageHeight)
                    .dontAnimate()
                    .into(productImage?:ZalrirexImageView(context))
            } else {
                // Non-square images are cropped to fill the frame. They get a light grey
                // placeholder while loading and corners rounded by cornerRadius, which is 0 on
                // low-memory devices.
                productImage?.scaleType = ImageView.ScaleType.CENTER_CROP
                Glide.with(context.applicationContext).asBitmap()
                    .load(AppUtils.toWebpUrl(it.path))
                    .transition(com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions.withCrossFade(cacheConfig))
                    .format(if (AppUtils.hasEnoughMemory()) com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 else com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                    .priority(com.bumptech.glide.Priority.IMMEDIATE)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .override(itemWidth, imageHeight)
                    .dontAnimate()
                    .placeholder(ColorDrawable(AppUtils.getColor(R.color.gray_white_EEE)))
                    .apply(com.bumptech.glide.request.RequestOptions().transform(com.bumptech.glide.load.resource.bitmap.CenterCrop(), RoundedCornersTransformation(cornerRadius, 0)))
                    .into(productImage?:ZalrirexImageView(context))
            }
        }
    }

    /**
     * Final teardown. It detaches the card's whole view tree and releases the image and cart icon
     * views. It nulls most of the references, so later binds and loads mostly do nothing.
     * priceLayout, colorLayout, originPriceText and limitedText stay referenced but are no longer
     * attached to the card.
     */
    fun resetViews() {
        contentLayout?.removeAllViews()
        contentLayout = null
        productImage?.release()
        productImage = null
        for (colorThumbnail in colorThumbnails) {
            Glide.with(context.applicationContext).clear(colorThumbnail)
        }
        colorThumbnails.clear()
        colorLayout?.removeAllViews()
        addCartLayout?.removeAllViews()
        addCartLayout = null
        addCartIcon?.release()
        addCartIcon = null
        nameText?.text = null
        nameText = null
        salePriceText?.text = null
        salePriceText = null
        removeAllViews()
    }

    /**
     * Blanks the card for reuse without destroying views. Swatches are hidden but their images
     * stay until clearColorThumbnails. The image listener and the shared lower-area listener are
     * both removed.
     */
    fun hideViews() {
        productImage?.visibility = View.INVISIBLE
        addCartLayout?.visibility = View.GONE
        nameText?.text = ""
        salePriceText?.text = ""
        originPriceText?.visibility = View.GONE
        originPriceText?.text = ""
        limitedText?.visibility = View.GONE
        colorThumbnails.forEach { it.visibility = View.GONE }
        setImageViewOnClickListener(null)
        setAddImageViewOnClickListener(null)
    }

    /**
     * The four bind methods share one shape. They choose the main image, load the colour swatches
     * that fit into existing thumbnails, set the name and prices, and store the URL that loadImage
     * will fetch later.
     */
    fun bindAll(productListItem: ProductListItemAll, showColors: Boolean) {
        productImage?.visibility = View.VISIBLE
        setLimitType(if (productListItem.isAppLimited) ScopeType.APP else ScopeType.NONE)
        // The first outfit picture is used as a cropped image when there are no details, or when
        // its path differs from the first detail's image. If it matches, the same picture (or null
        // when there are none) is used as a square image.
        if (productListItem.outfitPicInfos.isNotEmpty() && (productListItem.details.isEmpty() || (productListItem.details.isNotEmpty() && productListItem.outfitPicInfos[0].path != productListItem.details[0].image))) {
            mainImageInfo = productListItem.outfitPicInfos[0]
            isSquareImage = false
        } else {
            mainImageInfo = productListItem.outfitPicInfos.getOrNull(0)
            isSquareImage = true
        }
        if (showColors) {
            val hasColorOutfit = productListItem.hasColorOutfit
            var details = mutableListOf<ProductListDetailItemAll>()
            // With hasColorOutfit, only details whose sn shares its first seven characters with
            // the product's sn are kept. For example, "ABC1234-RD" matches a product sn of
            // "ABC1234-BL".
            if (hasColorOutfit) {
                productListItem.details.forEach {
                    val itemNumber7 = it.sn.substring(0, 7)
                    val productNumber7 = productListItem.sn.substring(0, 7)
                    if (itemNumber7 == productNumber7) {
                        details.add(it)
                    }
                }
            } else {
                details = productListItem.details
            }
            for (i in 0..details.size-1) {
                // Details beyond the number of thumbnails made by createColorThumbnails are
                // skipped, and thumbnails beyond the details keep their last state.
                if (i < colorThumbnails.size) {
                    Glide.with(context.applicationContext)
                        .asBitmap()
                        .load(AppUtils.toWebpUrl(DisplayConfig.imageBaseUrl+details[i].colorImage))
                        .format(if (AppUtils.hasEnoughMemory()) com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 else com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                        .priority(com.bumptech.glide.Priority.IMMEDIATE)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .override(thumbnailSize, thumbnailSize)
                        .into(colorThumbnails[i])
                    colorThumbnails[i].visibility = View.VISIBLE
                }
            }
        } else {
            colorLayout?.visibility = View.GONE
            // The name normally sits below colorLayout. With swatches hidden it is re-anchored
            // under the image directly, with the same 6dp gap.
            nameText?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, AppUtils.dpToPx(6F), 0, 0)
                addRule(BELOW, productImage?.id?:0)
            }
        }
        nameText?.text = productListItem.name
        setPriceText(productListItem.price, productListItem.originPrice)
        // The full-width image for this model is a relative path. The other bind methods store
        // their image field unchanged.
        imageUrl = DisplayConfig.imageBaseUrl + productListItem.image
    }

    fun bindAllDetail(productListItem: AllProductDetailItem, showColors: Boolean) {
        productImage?.visibility = View.VISIBLE
        setLimitType(if (productListItem.isAppLimited) ScopeType.APP else ScopeType.NONE)
        // There is no detail-image comparison here: any outfit picture becomes the cropped main
        // image. With none, mainImageInfo is null and isSquareImage keeps its old value, which
        // loadImage then never reads.
        if (productListItem.outfitPicInfos.size > 0) {
            mainImageInfo = productListItem.outfitPicInfos[0]
            isSquareImage = false
        } else {
            mainImageInfo = null
        }
        if (showColors) {
            val hasColorOutfit = productListItem.hasColorOutfit
            var details = mutableListOf<MiniHomeDetailItem>()
            if (hasColorOutfit) {
                productListItem.details.forEach {
                    // Detail items here are matched on productNo rather than sn, using the same
                    // seven-character prefix.
                    val itemNumber7 = it.productNo.substring(0, 7)
                    val productNumber7 = productListItem.sn.substring(0, 7)
                    if (itemNumber7 == productNumber7) {
                        details.add(it)
                    }
                }
            } else {
                details = productListItem.details
            }
            for (i in 0..details.size-1) {
                if (i < colorThumbnails.size) {
                    Glide.with(context.applicationContext)
                        .asBitmap()
                        .load(AppUtils.toWebpUrl(details[i].colorImage))
                        .format(if (AppUtils.hasEnoughMemory()) com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 else com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                        .priority(com.bumptech.glide.Priority.IMMEDIATE)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .override(thumbnailSize, thumbnailSize)
                        .into(colorThumbnails[i])
                    colorThumbnails[i].visibility = View.VISIBLE
                }
            }
        } else {
            colorLayout?.visibility = View.GONE
            nameText?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, AppUtils.dpToPx(6F), 0, 0)
                addRule(BELOW, productImage?.id?:0)
            }
        }
        nameText?.text = productListItem.name
        setPriceText(productListItem.price, productListItem.originPrice)
        imageUrl = productListItem.detailImage
    }

    fun bindListItem(productListItem: ProductListItem, showColors: Boolean) {
        productImage?.visibility = View.VISIBLE
        setLimitType(if (productListItem.isAppLimited) ScopeType.APP else ScopeType.NONE)
        // Without outfit pictures, a square ImagePathInfo is built from the product's own image at
        // DisplayConfig.defaultImageSize. loadImage therefore always has a main image for this
        // model.
        if (productListItem.outfitPicInfos.size > 0) {
            mainImageInfo = productListItem.outfitPicInfos[0]
            isSquareImage = false
        } else {
            mainImageInfo = ImagePathInfo().apply {
                path = productListItem.image
                width = DisplayConfig.defaultImageSize
                height = DisplayConfig.defaultImageSize
            }
            isSquareImage = true
        }
        if (showColors) {
            val hasColorOutfit = productListItem.hasColorOutfit
            var details = mutableListOf<ProductListDetailItem>()
            if (hasColorOutfit) {
                productListItem.details.forEach {
                    val itemNumber7 = it.productNo.substring(0, 7)
                    val productNumber7 = productListItem.sn.substring(0, 7)
                    if (itemNumber7 == productNumber7) {
                        details.add(it)
                    }
                }
            } else {
                details = productListItem.details
            }
            for (i in 0..details.size-1) {
                if (i < colorThumbnails.size) {
                    Glide.with(context.applicationContext)
                        .asBitmap()
                        .load(AppUtils.toWebpUrl(details[i].colorImage))
                        .format(if (AppUtils.hasEnoughMemory()) com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 else com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                        .priority(com.bumptech.glide.Priority.IMMEDIATE)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .override(thumbnailSize, thumbnailSize)
                        .into(colorThumbnails[i])
                    colorThumbnails[i].visibility = View.VISIBLE
                }
            }
        } else {
            colorLayout?.visibility = View.GONE
            nameText?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, AppUtils.dpToPx(6F), 0, 0)
                addRule(BELOW, productImage?.id?:0)
            }
        }
        nameText?.text = productListItem.name
        setPriceText(productListItem.price, productListItem.originPrice)
        imageUrl = productListItem.detailImage
    }

    fun bindListItemV2(productListItem: ProductListItemV2, showAddCart: Boolean, showColors: Boolean) {
        productImage?.visibility = View.VISIBLE
        setLimitType(if (productListItem.isAppLimited) ScopeType.APP else ScopeType.NONE)
        // Uses the same main-image choice as bindAll, comparing the first outfit path with
        // details[0].image via equals.
        if (productListItem.outfitPicInfos.isNotEmpty() && (productListItem.details.size == 0 || (productListItem.details.size > 0 && !productListItem.outfitPicInfos[0].path.equals(productListItem.details[0].image)))) {
            mainImageInfo = productListItem.outfitPicInfos[0]
            isSquareImage = false
        } else {
            mainImageInfo = productListItem.outfitPicInfos.getOrNull(0)
            isSquareImage = true
        }
        if (showColors) {
            val hasColorOutfit = productListItem.hasColorOutfit
            var details = mutableListOf<ProductListDetailItemV2>()
            if (hasColorOutfit) {
                productListItem.details.forEach {
                    val itemNumber7 = it.sn.substring(0, 7)
                    val productNumber7 = productListItem.sn.substring(0, 7)
                    if (itemNumber7 == productNumber7) {
                        details.add(it)
                    }
                }
            } else {
                details = productListItem.details
            }
            for (i in 0..details.size-1) {
                if (i < colorThumbnails.size) {
                    Glide.with(context.applicationContext)
                        .asBitmap()
                        .load(AppUtils.toWebpUrl(details[i].colorImage))
                        .format(if (AppUtils.hasEnoughMemory()) com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 else com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                        .priority(com.bumptech.glide.Priority.IMMEDIATE)
                        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                        .override(thumbnailSize, thumbnailSize)
                        .into(colorThumbnails[i])
                    colorThumbnails[i].visibility = View.VISIBLE
                }
            }
        } else {
            colorLayout?.visibility = View.GONE
            nameText?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(0, AppUtils.dpToPx(6F), 0, 0)
                addRule(BELOW, productImage?.id?:0)
            }
        }
        nameText?.text = productListItem.name
        setPriceText(productListItem.price, productListItem.originPrice)
        // With the add-cart layout, the name gains priceMargin dp on both sides. Both name and
        // prices get new params with CENTER_IN_PARENT. The name stays under the swatches or the
        // image, depending on showColors.
        if (showAddCart) {
            nameText?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                setMargins(AppUtils.dpToPx(priceMargin.toFloat()), AppUtils.dpToPx(6F), AppUtils.dpToPx(priceMargin.toFloat()), 0)
                addRule(CENTER_IN_PARENT)
                addRule(BELOW, (if (showColors) colorLayout?.id else productImage?.id)?:0)
            }
            priceLayout?.layoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
                addRule(CENTER_IN_PARENT)
                addRule(BELOW, nameText?.id?:0)
                setMargins(0, AppUtils.dpToPx(2F), 0, AppUtils.dpToPx(priceMargin.toFloat()))
            }
        }
        imageUrl = productListItem.image
    }

    /**
     * Shows the cart strip and hides the app-only tag, so the two never show together after this
     * call.
     */
    fun showAddCartState() {
        setAddRelativeLayoutShow(true)
        setLimitedTextViewDisplay(false)
    }

    /**
     * Swaps the icon's background between red and deep grey. Nothing else in the card depends on
     * this state.
     */
    fun setAddImageViewLight(isLight: Boolean) {
        if (isLight) {
            addCartIcon?.setBackgroundResource(R.drawable.ic_cart_red)
        } else {
            addCartIcon?.setBackgroundResource(R.drawable.ic_cart_deep_gray)
        }
    }

    /**
     * One listener is shared by everything below the image: swatches, name, prices and both cart
     * views. Passing null, as hideViews does, removes it from all five.
     */
    fun setAddImageViewOnClickListener(listener: OnClickListener?) {
        colorLayout?.setOnClickListener(listener)
        nameText?.setOnClickListener(listener)
        priceLayout?.setOnClickListener(listener)
        addCartLayout?.setOnClickListener(listener)
        addCartIcon?.setOnClickListener(listener)
    }

    /**
     * Set on the content container, so it receives clicks on areas that have no listener of their
     * own.
     */
    fun setGroundOnClickListener(listener: OnClickListener?) {
        contentLayout?.setOnClickListener(listener)
    }

    /**
     * Kept separate from the lower-area listener, so tapping the image can act differently from
     * tapping the text or cart.
     */
    fun setImageViewOnClickListener(listener: OnClickListener?) {
        productImage?.setOnClickListener(listener)
    }
}
