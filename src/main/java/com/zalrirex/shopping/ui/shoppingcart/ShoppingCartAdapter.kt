/*
 * Shows cart rows with two view types. A row whose item has an empty sku id becomes the summary
 * row, which reads the adapter's stored summary, and every other row is a cart line. Line taps go
 * to the ShoppingCartItemListener. A stepper change rebuilds the line with its new quantity,
 * rebinds it, then reports onItemChanged. setSummary and setProhibitedItems only store values, and
 * rows show them the next time they are bound.
 */
package com.zalrirex.shopping.ui.shoppingcart

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.Stepper
import core.CartItem
import core.ShoppingCartItemListener
import listener.StepperListener
import model.CartSummary
import proto.ShoppingCart
import util.formatPrice

/**
 * The cart's lines, then one summary row (the row whose line has no sku id). A line shows its
 * selection, picture, name, colour and size, price, a stepper for the quantity (up to the stock)
 * and what keeps it from being bought: not for sale, short of stock, or not shipped overseas.
 */
class ShoppingCartAdapter(private val context: Context) : ListAdapter<CartItem, RecyclerView.ViewHolder>(DIFF) {

    private var listener: ShoppingCartItemListener? = null
    private var summary: CartSummary? = null
    /**
     * Sku ids that cannot ship overseas. Starts empty, so no line shows that notice until the ids
     * are set.
     */
    private var prohibited: Set<String> = emptySet()

    fun setListener(listener: ShoppingCartItemListener) {
        this.listener = listener
    }

    fun setSummary(summary: CartSummary) {
        // Does not notify the adapter, so the summary row shows the new total only when it is next
        // bound.
        this.summary = summary
    }

    /** Marks these sku ids as not shipped overseas. */
    fun setProhibitedItems(skuIds: List<String>) {
        // Kept as a set for lookup during bind, and duplicate ids collapse into one.
        prohibited = skuIds.toSet()
    }

    override fun getItemViewType(position: Int): Int =
        if (getItem(position).child.skuId.isEmpty()) TYPE_SUMMARY else TYPE_LINE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_SUMMARY) {
            SummaryHolder(inflater.inflate(R.layout.item_cart_summary, parent, false))
        } else {
            LineHolder(inflater.inflate(R.layout.item_cart_line, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is LineHolder -> holder.bind(getItem(position))
            is SummaryHolder -> holder.bind()
        }
    }

    private inner class SummaryHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val text: TextView = view.findViewById(R.id.cart_summary)

        fun bind() {
            // With no summary set, the text keeps whatever it held before.
            val total = summary?.total ?: return
            text.text = context.getString(R.string.cart_summary, total.count, formatPrice(total.price))
        }
    }

    private inner class LineHolder(view: View) : RecyclerView.ViewHolder(view), StepperListener {
        private val select: ImageView = view.findViewById(R.id.cart_line_select)
        private val image: ImageView = view.findViewById(R.id.cart_line_image)
        private val name: TextView = view.findViewById(R.id.cart_line_name)
        private val option: TextView = view.findViewById(R.id.cart_line_option)
        private val price: TextView = view.findViewById(R.id.cart_line_price)
        private val notice: TextView = view.findViewById(R.id.cart_line_notice)
        private val stepper: Stepper = view.findViewById(R.id.cart_line_stepper)
        /**
         * Click listeners are set once in init and read this field at tap time, so they always act
         * on the line bound last.
         */
        private var item: CartItem? = null

        init {
            select.setOnClickListener { item?.let { listener?.onItemSelectToggled(it) } }
            image.setOnClickListener { item?.let { listener?.onProductClick(it) } }
            name.setOnClickListener { item?.let { listener?.onProductClick(it) } }
            view.findViewById<View>(R.id.cart_line_edit).setOnClickListener { item?.let { listener?.onEditItemClick(it) } }
            view.findViewById<View>(R.id.cart_line_delete).setOnClickListener { item?.let { listener?.onItemDeleteRequested(it) } }
        }

        fun bind(item: CartItem) {
            this.item = item
            val line = item.child
            select.setImageResource(if (line.selected) R.drawable.ic_select_all_checked else R.drawable.ic_select_all_unchecked)
            name.text = line.name
            option.text = context.getString(R.string.cart_line_option, line.color, line.size)
            price.text = formatPrice(line.price)
            if (line.image.isNotEmpty()) Glide.with(image).load(line.image).into(image) else image.setImageDrawable(null)
            // The first reason that applies wins. For example, a purchasable line with quantity 5
            // and stock 3 shows the stock notice with 3, even if it is also prohibited.
            notice.text = when {
                !line.purchasable -> context.getString(R.string.sold_out)
                line.quantity > line.stock -> context.getString(R.string.cart_line_stock, line.stock)
                line.skuId in prohibited -> context.getString(R.string.prohibit_oversea)
                else -> ""
            }
            // Hiding the empty notice removes its space from the row.
            notice.visibility = if (notice.text.isEmpty()) View.GONE else View.VISIBLE
            // The listener is detached while the stepper is configured and reattached at the end.
            // This keeps any callback from these setters away from onCountChanged.
            stepper.listener = null
            // The maximum never falls below the current quantity, so a line with stock 3 and
            // quantity 5 gets a maximum of 5. A line that is not purchasable gets 0.
            stepper.maxValue = if (line.purchasable) maxOf(line.stock, line.quantity) else 0
            stepper.isEnabled = line.purchasable
            stepper.count = line.quantity
            stepper.listener = this
        }

        override fun onCountChanged(view: Stepper, count: Int) {
            val item = item ?: return
            // The protobuf line cannot be changed, so a copy with the new quantity replaces the
            // CartItem's child in place.
            item.child = ShoppingCart.Item.newBuilder(item.child).setQuantity(count).build()
            // Rebinding refreshes the notice and stepper limits for the new quantity before the
            // change is reported.
            bind(item)
            listener?.onItemChanged(item)
        }

        override fun onMaxExceeded(view: Stepper, value: Int) {
        }

        override fun onDisabledClick(view: Stepper) {
        }

        override fun onMaxReached(view: Stepper) {
        }
    }

    private companion object {
        const val TYPE_LINE = 0
        const val TYPE_SUMMARY = 1

        /**
         * Rows are matched by sku id, so the summary row's empty id only matches another empty id.
         */
        val DIFF = object : DiffUtil.ItemCallback<CartItem>() {
            override fun areItemsTheSame(oldItem: CartItem, newItem: CartItem) = oldItem.child.skuId == newItem.child.skuId

            // Contents compare by protobuf equality of the whole line.
            override fun areContentsTheSame(oldItem: CartItem, newItem: CartItem) = oldItem.child == newItem.child
        }
    }
}
