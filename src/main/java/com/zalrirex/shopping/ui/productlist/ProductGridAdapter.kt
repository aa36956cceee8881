/*
 * Shows products as grid cells of picture, name and price, building each cell's views once per
 * holder and only refilling them on bind. Items are matched by product id and redrawn when their
 * value changes. Taps call the constructor's callback with the bound product.
 */
package com.zalrirex.shopping.ui.productlist

import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import proto.ProductMeta
import util.imageUrl
import util.loadImage

/** Products in a grid: picture, name and price; a tap goes to the listener. */
class ProductGridAdapter(private val onClick: (ProductMeta) -> Unit) :
    ListAdapter<ProductMeta, ProductGridAdapter.Holder>(Diff) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val context = parent.context
        val cell = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(8, 8, 8, 16)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val image = ImageView(context).apply {
            scaleType = ImageView.ScaleType.CENTER_CROP
            setBackgroundResource(R.color.gray_light)
            // The picture keeps its aspect ratio across the cell's width. The minimum height
            // reserves space, on a grey background, before the picture loads.
            adjustViewBounds = true
            minimumHeight = context.resources.getDimensionPixelSize(R.dimen.product_grid_image_height)
        }
        val name = TextView(context).apply { setTextColor(context.getColor(R.color.black)) }
        val price = TextView(context).apply { setTextColor(context.getColor(R.color.deep_gray)) }
        cell.addView(image, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        cell.addView(name)
        cell.addView(price)
        return Holder(cell, image, name, price)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val meta = getItem(position)
        holder.name.text = meta.name
        // The price goes through the shared price string, with the product's price as its
        // argument.
        holder.price.text = holder.price.context.getString(R.string.product_price, meta.price)
        loadImage(holder.image, imageUrl(meta.image))
        // The listener is set again on every bind, so a reused cell reports the product now shown
        // in it.
        holder.itemView.setOnClickListener { onClick(meta) }
    }

    /**
     * Holds the cell's views so that binding needs no lookups.
     */
    class Holder(view: LinearLayout, val image: ImageView, val name: TextView, val price: TextView) : RecyclerView.ViewHolder(view)

    private object Diff : DiffUtil.ItemCallback<ProductMeta>() {
        override fun areItemsTheSame(oldItem: ProductMeta, newItem: ProductMeta) = oldItem.productId == newItem.productId

        override fun areContentsTheSame(oldItem: ProductMeta, newItem: ProductMeta) = oldItem == newItem
    }
}
