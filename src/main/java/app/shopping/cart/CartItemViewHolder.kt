/*
 * Binds one shopping-cart entry to its row views and runs the row's quantity picker. bind fills
 * the image, title, prices, size, event and reminder text. It then records the stock limit through
 * setStock before refreshQuantity, which needs maxQuantity set to choose which minus and plus
 * icons look enabled. Touching the quantity text opens an AddCountDialog capped at stock, and the
 * chosen number goes through setQuantity and then to the listener given to setAddCountListener.
 * Click handlers for selection, deletion, size, event, image and the quantity buttons come in
 * through setter methods, and disableQuantityButtons clears the quantity ones.
 */
package app.shopping.cart

import android.graphics.Paint
import android.text.InputType
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import config.DisplayConfig
import app.dialog.AddCountDialog
import app.order.view.SelectionListener
import app.ui.view.BaseViewHolder
import app.util2.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView

class CartItemViewHolder(parent: ViewGroup, layoutResId: Int) :
    BaseViewHolder<ShoppingCartListDetailItem>(parent, layoutResId) {

    companion object {

        /**
         * Returns true for every touch, so the quantity text consumes them all, and acts only on
         * ACTION_UP. The dialog opens only once bind has set a limit (maxQuantity not -1) above 1,
         * so rows capped at 0 or 1 never show it. Each release builds a new dialog in
         * quantityDialog, capped at stock and starting from quantity.
         */
        private fun onQuantityTouch(self: CartItemViewHolder, itemView: View, event: MotionEvent?): Boolean {
            if (event == null || event.action != MotionEvent.ACTION_UP) {
                return true
            }

            if (self.hasMaxQuantity() && self.maxQuantity > 1) {
                self.quantityDialog = AddCountDialog(self.itemContext, R.style.FullHeightDialog)
                self.quantityDialog?.apply {
                    setMaxCount(self.stock)
                    showDialog(self.itemContext, self.quantity, false)
                    setListener { onQuantityPicked(self, it) }
                }
            }
            return true
        }

        /**
         * The listener receives the picked value as given, whether or not setQuantity stored it.
         */
        private fun onQuantityPicked(self: CartItemViewHolder, quantity: Int) {
            self.setQuantity(quantity)
            self.addCountListener?.onSelected(quantity)
        }
    }

    /**
     * Last bound entry, read later by showSatisfyEvent; null until the first bind.
     */
    private var item: ShoppingCartListDetailItem? = null

    // 18% of the content width
    private val imageSize = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 18)

    /**
     * Count shown in quantityText; starts at 1 before any bind.
     */
    private var quantity = 1
    /**
     * Upper limit for the count, set by setStock; -1 means no limit recorded yet, which makes
     * hasMaxQuantity false and refreshQuantity return early.
     */
    private var maxQuantity = -1
    /**
     * Cap handed to the quantity dialog; bind sets it to the inventory count, or to 1 for a
     * disabled entry.
     */
    private var stock = 1
    private var addCountListener: SelectionListener? = null
    private var quantityDialog: AddCountDialog? = null

    /**
     * Each lookup may yield null when the layout lacks that id, so all later access goes through
     * safe calls.
     */
    private val quantityLeftLayout: ConstraintLayout? =
        findItemView<View>(R.id.shopping_cart_quantity_left_constraintLayout) as ConstraintLayout?
    private val quantityLeftImage: ZalrirexImageView? =
        findItemView<View>(R.id.shopping_cart_quantity_left_image_view) as ZalrirexImageView?
    private val quantityText: ZalrirexTextView? =
        findItemView<View>(R.id.shopping_cart_quantity_text_view) as ZalrirexTextView?
    private val quantityRightLayout: ConstraintLayout? =
        findItemView<View>(R.id.shopping_cart_quantity_right_constraintLayout) as ConstraintLayout?
    private val quantityRightImage: ZalrirexImageView? =
        findItemView<View>(R.id.shopping_cart_quantity_right_image_view) as ZalrirexImageView?
    private val titleText: ZalrirexTextView? =
        findItemView<View>(R.id.shopping_cart_title_text_view) as ZalrirexTextView?
    private val deleteText: ZalrirexTextView? =
        findItemView<View>(R.id.shopping_cart_delete_text_view) as ZalrirexTextView?
    private val productImage: ZalrirexImageView? =
        findItemView<View>(R.id.shopping_cart_product_image_view) as ZalrirexImageView?
    private val selectImage: ZalrirexImageView? =
        findItemView<View>(R.id.shopping_cart_select_image_view) as ZalrirexImageView?
    private val selectLayout: ConstraintLayout? =
        findItemView<View>(R.id.shopping_cart_select_constraintLayout) as ConstraintLayout?
    private val sizeText: ZalrirexTextView? =
        findItemView<View>(R.id.shopping_cart_size_text_view) as ZalrirexTextView?
    private val sizeImage: ZalrirexImageView? =
        findItemView<View>(R.id.shopping_cart_size_image_view) as ZalrirexImageView?
    private val sizeLayout: ConstraintLayout? =
        findItemView<View>(R.id.shopping_cart_size_constraintLayout) as ConstraintLayout?
    private val eventText: ZalrirexTextView? =
        findItemView<View>(R.id.shopping_cart_event_text_view) as ZalrirexTextView?
    private val remindText: ZalrirexTextView? =
        findItemView<View>(R.id.shopping_cart_remind_text_view) as ZalrirexTextView?
    private val priceText: ZalrirexTextView? =
        findItemView<View>(R.id.shopping_cart_price_text_view) as ZalrirexTextView?
    private val originPriceText: ZalrirexTextView? =
        findItemView<View>(R.id.shopping_cart_origin_price_text_view) as ZalrirexTextView?

    init {

        // Styling is applied once per holder; bind later changes only text, visibility and the
        // quantity color.
        titleText?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            setTextColor(AppUtils.getColor(R.color.dark_black))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        deleteText?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            setTextColor(AppUtils.getColor(R.color.dark_black))
            text = AppUtils.getString(R.string.delete)
        }

        sizeText?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            setTextColor(AppUtils.getColor(R.color.deep_gray))
        }
        sizeImage?.setBackgroundResource(R.drawable.ic_arrow_bottom_gray)

        eventText?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            setTextColor(AppUtils.getColor(R.color.deep_gray))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        remindText?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            setTextColor(AppUtils.getColor(R.color.red))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        priceText?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large).toFloat())
            setTextColor(AppUtils.getColor(R.color.red))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }

        originPriceText?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small).toFloat())
            setTextColor(AppUtils.getColor(R.color.deep_gray))
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
            // Adds the strike-through flag to the existing flags so the original price reads as
            // crossed out.
            paintFlags = paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }

        quantityText?.apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large).toFloat())
            setTextColor(AppUtils.getColor(R.color.light_black))
            text = quantity.toString()
            inputType = InputType.TYPE_CLASS_NUMBER
            gravity = Gravity.CENTER
            // Because the handler consumes every event, the text view gets no touch handling of
            // its own.
            setOnTouchListener { v, event -> onQuantityTouch(this@CartItemViewHolder, v, event) }
        }
    }

    private fun hasMaxQuantity(): Boolean {
        return maxQuantity != -1
    }

    /**
     * The bitmap is sized to width x height. With too little memory it decodes as RGB_565 and
     * skips the memory cache, otherwise ARGB_8888 with caching; the disk cache keeps only the
     * source data. Going through the application context ties the request to the application
     * lifecycle. With no productImage the load targets a new view outside the layout.
     */
    private fun loadProductImage(imageUrl: String, width: Int, height: Int) {
        Glide.with(itemContext.applicationContext)
            .asBitmap()
            .load(AppUtils.toWebpUrl(imageUrl))
            .format(if (AppUtils.hasEnoughMemory()) DecodeFormat.PREFER_ARGB_8888 else DecodeFormat.PREFER_RGB_565)
            .override(width, height)
            .priority(Priority.IMMEDIATE)
            .skipMemoryCache(!AppUtils.hasEnoughMemory())
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .dontAnimate()
            .into(productImage ?: ZalrirexImageView(itemContext))
    }

    /**
     * Stores the value only when it does not exceed maxQuantity, then sets the icons from the
     * stored count. Example with limit 5: 3 enables both, 5 enables only minus, and 6 is rejected
     * so the icons follow the previous count. The limit branch is tested before the count-1
     * branch, so count 1 with limit 1 disables both.
     */
    private fun setQuantity(quantity: Int) {

        if (quantity <= maxQuantity) {
            this.quantity = quantity
        }

        // Resets any gray left from a zero limit before the branches below can gray it again.
        quantityText?.setTextColor(AppUtils.getColor(R.color.light_black))

        when {

            (2 <= this.quantity && this.quantity < maxQuantity) -> {
                updateQuantityButtons(leftEnabled = true, rightEnabled = true)
            }

            (this.quantity == maxQuantity) -> {
                // A count equal to a limit of 0 or 1 cannot move either way; 0 also grays the
                // number.
                when (this.quantity) {
                    1, 0 -> {
                        if (this.quantity == 0) {
                            quantityText?.setTextColor(AppUtils.getColor(R.color.gray))
                        }
                        updateQuantityButtons(leftEnabled = false, rightEnabled = false)
                    }
                    else -> {
                        updateQuantityButtons(leftEnabled = true, rightEnabled = false)
                    }
                }
            }

            (this.quantity == 1) -> {
                updateQuantityButtons(leftEnabled = false, rightEnabled = true)
            }
        }

        quantityText?.text = this.quantity.toString()
    }

    /**
     * Enabled and disabled looks are only swapped drawables; click handlers stay attached.
     */
    private fun updateQuantityButtons(leftEnabled: Boolean, rightEnabled: Boolean) {
        quantityLeftImage?.setBackgroundResource(if (leftEnabled) R.drawable.ic_minus else R.drawable.ic_minus_white)
        quantityRightImage?.setBackgroundResource(if (rightEnabled) R.drawable.ic_plus else R.drawable.ic_plus_white)
    }

    /**
     * Records the limit but sets icons only for limits 0 and 1, disabling both; for higher limits
     * refreshQuantity sets them afterwards. The stock field is left to bind.
     */
    private fun setStock(stock: Int) {
        quantityText?.setTextColor(AppUtils.getColor(R.color.light_black))
        this.maxQuantity = stock

        when (stock) {
            1, 0 -> {
                if (stock == 0) {
                    quantityText?.setTextColor(AppUtils.getColor(R.color.gray))
                }
                updateQuantityButtons(leftEnabled = false, rightEnabled = false)
            }
        }
    }

    /**
     * Grays the count and removes the click handlers from both quantity buttons. bind does not
     * restore them; only setQuantityLeftClickListener and setQuantityRightClickListener attach
     * them again.
     */
    private fun disableQuantityButtons() {
        quantityText?.setTextColor(AppUtils.getColor(R.color.gray))
        updateQuantityButtons(leftEnabled = false, rightEnabled = false)
        quantityRightLayout?.setOnClickListener(null)
        quantityRightImage?.setOnClickListener(null)
        quantityLeftLayout?.setOnClickListener(null)
        quantityLeftImage?.setOnClickListener(null)
    }

    /**
     * Unlike setQuantity, this stores counts above the limit, and it skips storing counts of 0 or
     * less while still setting icons. Branches are tried in order: 1, then 2 up to limit minus 1,
     * above the limit, equal to the limit. Example with limit 4: 1 gives plus only, 3 gives both,
     * 6 gives minus only and shows 6, and 4 gives minus only.
     */
    private fun refreshQuantity(quantity: Int) {

        quantityText?.setTextColor(AppUtils.getColor(R.color.light_black))

        // Depends on setStock having set the limit; bind calls it just before.
        if (maxQuantity == -1) {
            return // not yet initialized
        }

        if (quantity > 0) {
            this.quantity = quantity
            quantityText?.text = quantity.toString()
        }

        when {

            (quantity == 1) -> {
                // Count 1 with a limit of 0 or 1 locks both buttons, and a limit of 0 also grays
                // the number.
                when (maxQuantity) {
                    1, 0 -> {
                        if (maxQuantity == 0) {
                            quantityText?.setTextColor(AppUtils.getColor(R.color.gray))
                        }
                        updateQuantityButtons(leftEnabled = false, rightEnabled = false)
                    }
                    else -> {
                        updateQuantityButtons(leftEnabled = false, rightEnabled = true)
                    }
                }
            }

            (quantity in 2 until maxQuantity) -> {
                updateQuantityButtons(leftEnabled = true, rightEnabled = true)
            }

            (quantity > maxQuantity) -> {
                updateQuantityButtons(leftEnabled = true, rightEnabled = false)
            }

            (quantity == maxQuantity) -> {
                if (maxQuantity == 1) {
                    updateQuantityButtons(leftEnabled = false, rightEnabled = false)
                }
                else {
                    updateQuantityButtons(leftEnabled = true, rightEnabled = false)
                }
            }
        }
    }

    /**
     * Blanks the texts only; visibility, icons and listeners keep their state.
     */
    fun clearTexts() {
        titleText?.text = ""
        sizeText?.text = ""
        eventText?.text = ""
        remindText?.text = ""
        priceText?.text = ""
        originPriceText?.text = ""
    }

    /**
     * setStock must run before refreshQuantity so the limit is in place. The reminder block runs
     * last because disableQuantityButtons overrides the icons and color set before it.
     */
    override fun bind(data: ShoppingCartListDetailItem) {

        this.item = data

        loadProductImage(data.image, imageSize, imageSize)
        titleText?.text = data.name

        // Both totals are unit price times count. Example: unit 80, original 100 and count 2 show
        // 160 with 200 struck through. When the original total is 0 or equals the price, only the
        // price shows.
        val calculatePrice = data.calculatePrice * data.count
        val originPrice = data.originPrice * data.count

        if (originPrice != 0 && calculatePrice != originPrice) {
            priceText?.text = AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign), calculatePrice, AppUtils.getDimenPx(R.dimen.font_xs_small))
            originPriceText?.visibility = View.VISIBLE
            originPriceText?.text = AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign), originPrice, AppUtils.getDimenPx(R.dimen.font_xx_small))

        } else {
            priceText?.text = AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign), calculatePrice, AppUtils.getDimenPx(R.dimen.font_xs_small))
            originPriceText?.visibility = View.GONE
        }

        sizeText?.text = when {
            // The size counts only if something other than blanks and the ideographic space
            // remains. Then color and size are joined with " - "; otherwise the line is empty even
            // when a color exists.
            data.size?.replace("　", "")?.isNotBlank() == true -> data.color + " - " + data.size
            else -> ""
        }
        eventText?.text = data.eventName
        eventText?.visibility = if (data.eventName.isNullOrEmpty()) View.GONE else View.VISIBLE

        // A disabled entry is treated as one unit in stock, which caps both the dialog and the
        // icons at 1.
        if (!data.isEnable) {
            setStock(1)
            stock = 1
        } else {
            setStock(data.inventoryCount)
            stock = data.inventoryCount
        }

        refreshQuantity(data.count)

        // A reminder appears when the count exceeds inventory or the entry is disabled, and it
        // hides the event text. Example: inventory 3 and count 5 give the product_stock message
        // with 3, and the buttons stay usable.
        if (data.inventoryCount - data.count < 0 || !data.isEnable) {

            var remindMessage: String = String.format(AppUtils.getString(R.string.product_stock), data.inventoryCount)
            // With no inventory or a disabled entry the quantity buttons are switched off. The
            // message becomes stock_shortage when isEnable or otherIsEnable is true, else
            // item_will_be_discontinued.
            if (!data.isEnable || data.inventoryCount <= 0) {
                disableQuantityButtons()
                remindMessage = when (data.isEnable || data.otherIsEnable) {
                    true -> AppUtils.getString(R.string.stock_shortage)
                    else -> AppUtils.getString(R.string.item_will_be_discontinued)
                }
            }

            remindText?.text = remindMessage
            remindText?.visibility = View.VISIBLE
            eventText?.visibility = View.GONE
        }
        else {
            // Clears a reminder left by an earlier bind of this holder.
            remindText?.text = ""
            remindText?.visibility = View.GONE
        }
    }

    fun setAddCountListener(listener: SelectionListener) {
        this.addCountListener = listener
    }

    /**
     * The size area, its text and its arrow share one handler, so a tap on any of them fires it.
     */
    fun setSizeClickListener(listener: View.OnClickListener?) {
        sizeLayout?.setOnClickListener(listener)
        sizeText?.setOnClickListener(listener)
        sizeImage?.setOnClickListener(listener)
    }

    /**
     * Uses the entry from the last bind; it does nothing before a bind or when eventType.value is
     * 0 or less.
     */
    fun showSatisfyEvent() {

        item?.apply {
            if (eventType.value > 0) {
                eventText?.text = String.format(AppUtils.getString(R.string.satisfy_event), eventName)
            }
        }
    }

    /**
     * Takes a color resource id and resolves it, not a ready color value.
     */
    fun setEventTextColor(color: Int) {
        eventText?.setTextColor(AppUtils.getColor(color))
    }

    fun setEventClickListener(listener: View.OnClickListener?) {
        eventText?.setOnClickListener(listener)
    }

    fun showNotSatisfied() {
        eventText?.text = AppUtils.getString(R.string.not_satisfied)
    }

    fun setOriginPriceVisible(visible: Boolean) {
        originPriceText?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setProductImageClickListener(listener: View.OnClickListener?) {
        productImage?.setOnClickListener(listener)
    }

    /**
     * Attaches handlers again after disableQuantityButtons, but leaves the icon as it is.
     */
    fun setQuantityRightClickListener(listener: View.OnClickListener?) {
        quantityRightLayout?.setOnClickListener(listener)
        quantityRightImage?.setOnClickListener(listener)
    }

    fun setQuantityLeftClickListener(listener: View.OnClickListener?) {
        quantityLeftLayout?.setOnClickListener(listener)
        quantityLeftImage?.setOnClickListener(listener)
    }

    fun setDeleteClickListener(listener: View.OnClickListener?) {
        deleteText?.setOnClickListener(listener)
    }

    /**
     * The holder keeps no selected flag; it only swaps the icon.
     */
    fun setSelectedState(selected: Boolean) {
        selectImage?.setBackgroundResource(if (selected) R.drawable.ic_selecticon_zalrirex_brown else R.drawable.ic_unselecticon)
    }

    fun setSelectClickListener(listener: View.OnClickListener?) {
        selectLayout?.setOnClickListener(listener)
        selectImage?.setOnClickListener(listener)
    }
}
