/*
 * Renders a product page as a list of rows, where each row's view type picks what it shows. Every
 * bind rebuilds the row's children from the item's product plus the adapter's selected colour and
 * size. All rows share one empty vertical container. The click callback, the variant listener and
 * the selections are set from outside and read at bind time, so changing them affects a row only
 * when it is next bound.
 */
package com.zalrirex.shopping.ui.product

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import proto.Product
import shop.ProductAdapterListener
import shop.ProductItem
import util.imageUrl
import util.loadImage

/**
 * The product page's rows (see [ProductItem] for the types). A tap on a row goes to the item
 * click listener with the row's type; a colour of the colours row goes to the listener.
 */
class ProductAdapter(
    private val width: Int,
    private val topPadding: Int,
    private val imageHeight: Int,
) : ListAdapter<ProductItem, ProductAdapter.Holder>(Diff) {

    private var onItemClick: ((Int, ProductItem?) -> Unit)? = null
    private var listener: ProductAdapterListener? = null
    /**
     * Null means nothing is chosen yet; the summary row then shows the first colour and an empty
     * size.
     */
    private var selectedColor: Product.Color? = null
    private var selectedSize: Product.Size? = null

    fun setOnItemClick(onItemClick: (Int, ProductItem?) -> Unit) {
        this.onItemClick = onItemClick
    }

    fun setListener(listener: ProductAdapterListener) {
        this.listener = listener
    }

    fun setSelectedColor(color: Product.Color?) {
        selectedColor = color
    }

    fun setSelectedSize(size: Product.Size?) {
        selectedSize = size
    }

    /**
     * Each distinct type gets its own holder pool, so the padding and id set for one type are
     * never seen by rows of another.
     */
    override fun getItemViewType(position: Int) = getItem(position).viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val layout = LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val pad = resources.getDimensionPixelSize(R.dimen.product_row_padding)
            setPadding(pad, pad, pad, pad)
        }
        return Holder(layout)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        val layout = holder.layout
        val context = layout.context
        // A row without a product draws from the empty default product, giving blank names and
        // default numbers instead of a crash.
        val product = item.product ?: Product.getDefaultInstance()
        // Holders are reused, so the previous row's children are cleared before this row's are
        // added.
        layout.removeAllViews()
        // Every row, of any type, reports taps with its type and item; unknown types show nothing
        // but still report.
        layout.setOnClickListener { onItemClick?.invoke(item.viewType, item) }
        when (item.viewType) {
            0 -> {
                layout.id = R.id.product_content_layout
                // Overrides the shared padding, putting only topPadding above the picture.
                layout.setPadding(0, topPadding, 0, 0)
                // The hero picture is the first SKU's variant image when one exists, otherwise the
                // product's main image, drawn at the given width and image height.
                val picture = item.skus?.firstOrNull()?.variant?.image ?: product.meta.image
                layout.addView(image(layout, imageUrl(picture)), LinearLayout.LayoutParams(width, imageHeight))
                layout.addView(text(layout, context.getString(R.string.share), R.color.link_blue))
            }
            1 -> {
                layout.addView(text(layout, product.meta.name, R.color.black, 18f))
                layout.addView(text(layout, context.getString(R.string.product_price, product.price.price), R.color.deep_gray))
                // Example: with no selected colour and colours Red and Blue, the selection line
                // shows "Red" with an empty size.
                val color = selectedColor?.name ?: product.colors.itemsList.firstOrNull()?.name.orEmpty()
                val size = selectedSize?.name.orEmpty()
                layout.addView(text(layout, context.getString(R.string.product_selection, color, size), R.color.deep_gray))
                layout.addView(text(layout, context.getString(R.string.add_to_cart), R.color.link_blue))
            }
            2 -> {
                layout.addView(text(layout, context.getString(R.string.product_colors), R.color.black))
                val row = LinearLayout(context)
                // The names sit side by side in the default horizontal row. Each name's own click
                // listener takes its taps, so they go to onVariantClick with that variant's detail
                // rather than to the row click.
                product.variantsList.forEach { variant ->
                    row.addView(text(layout, variant.color.name, R.color.link_blue).apply {
                        setPadding(0, 0, 24, 0)
                        setOnClickListener { listener?.onVariantClick(variant.detail) }
                    })
                }
                layout.addView(row)
            }
            3 -> layout.addView(text(layout, context.getString(R.string.product_reviews, product.reviewCount.toInt()), R.color.black))
            4 -> {
                // The colour picture row finds the variant whose colour id matches the item; with
                // no match it shows the product's main image and no name.
                val variant = product.variantsList.firstOrNull { it.color.id == item.colorId }
                layout.addView(image(layout, imageUrl(variant?.image ?: product.meta.image)), LinearLayout.LayoutParams(width, imageHeight))
                layout.addView(text(layout, variant?.color?.name.orEmpty(), R.color.deep_gray))
            }
            5 -> layout.addView(text(layout, context.getString(R.string.add_cart_product_detail), R.color.black))
            // A blank preorder title falls back to the generic preorder text.
            6 -> layout.addView(text(layout, product.preorderNotice.title.ifBlank { context.getString(R.string.product_preorder) }, R.color.black))
            7 -> layout.addView(text(layout, context.getString(R.string.product_size_chart), R.color.black))
            8 -> layout.addView(text(layout, context.getString(R.string.product_collection), R.color.link_blue))
            9 -> layout.addView(text(layout, context.getString(R.string.product_material), R.color.black))
            10 -> layout.addView(text(layout, context.getString(R.string.product_care), R.color.black))
        }
    }

    /**
     * The size is in scale-independent pixels; the parent is used only for its context.
     */
    private fun text(parent: View, value: String, color: Int, size: Float = 15f) = TextView(parent.context).apply {
        text = value
        textSize = size
        setTextColor(ContextCompat.getColor(parent.context, color))
        gravity = Gravity.START
        setPadding(0, 8, 0, 8)
    }

    private fun image(parent: View, url: String) = ImageView(parent.context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setBackgroundResource(R.color.gray_light)
        loadImage(this, url)
    }

    class Holder(val layout: LinearLayout) : RecyclerView.ViewHolder(layout)

    private object Diff : DiffUtil.ItemCallback<ProductItem>() {
        override fun areItemsTheSame(oldItem: ProductItem, newItem: ProductItem) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: ProductItem, newItem: ProductItem) = oldItem == newItem
    }
}
