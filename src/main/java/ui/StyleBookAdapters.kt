/*
 * The style book grids, built in code. StyleBookAdapter shows the submitted Style list as covers
 * until pictures or products are set. From then on it ignores that list and shows the pictures
 * first, then the products, as one run of positions. StyleBookPagerAdapter pages through an
 * outfit's item pictures, and GridSpacingDecoration gives grid cells equal gutters.
 */
package ui

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import proto.Outfit
import proto.ProductMeta
import proto.Style
import util.imageUrl
import util.loadImage

/**
 * The style book grids. As covers: the books (a tapped cover's view carries its Style as tag; the
 * chosen book is marked). With pictures set: a book's pages (a tap gives the page's picture) and
 * then its products (a tap on a product goes back to the product list).
 */
class StyleBookAdapter : ListAdapter<Style, RecyclerView.ViewHolder>(StyleDiff) {

    /**
     * The chosen style id is read only while binding, so a change shows only after the rows are
     * rebound.
     */
    private var selection: LiveData<String>? = null
    private var onItemClick: ((View) -> Unit)? = null
    private var onImageClick: ((String) -> Unit)? = null
    private var onProductClick: (() -> Unit)? = null
    private var images: List<String> = emptyList()
    private var products: List<ProductMeta> = emptyList()

    fun setSelection(selection: LiveData<String>) {
        this.selection = selection
    }

    fun setOnItemClickListener(listener: (View) -> Unit) {
        onItemClick = listener
    }

    /**
     * A non-empty list switches to picture mode. notifyDataSetChanged is needed because the item
     * count changes outside ListAdapter's diffing.
     */
    fun setImages(images: List<String>) {
        this.images = images
        notifyDataSetChanged()
    }

    fun setOnImageClickListener(listener: (String) -> Unit) {
        onImageClick = listener
    }

    fun submitProducts(products: List<ProductMeta>, onProductClick: () -> Unit) {
        this.onProductClick = onProductClick
        updateProducts(products)
    }

    /**
     * Unlike submitProducts, this keeps the click callback that is already set.
     */
    fun updateProducts(products: List<ProductMeta>) {
        this.products = products
        notifyDataSetChanged()
    }

    /**
     * True while either list has entries; emptying both brings back the covers.
     */
    private val pictureMode get() = images.isNotEmpty() || products.isNotEmpty()

    /**
     * In picture mode the count is pictures plus products, so 3 pictures and 2 products give 5
     * cells. Otherwise it is the number of submitted covers.
     */
    override fun getItemCount() = if (pictureMode) images.size + products.size else super.getItemCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val cell = holder.itemView as LinearLayout
        // Cells are reused across modes, so old children are cleared first.
        cell.removeAllViews()
        when {
            !pictureMode -> {
                val style = getItem(position)
                cell.tag = style
                cell.addView(picture(cell, imageUrl(style.image)))
                // The title takes the primary colour when its id equals the selection's current
                // value; with no selection set, every title is black.
                cell.addView(text(cell, style.title, if (selection?.value == style.id) R.color.color_primary else R.color.black))
                cell.setOnClickListener { onItemClick?.invoke(it) }
            }
            // Positions below images.size are pictures; with 3 pictures, position 4 maps to
            // products[1].
            position < images.size -> {
                val hash = images[position]
                cell.addView(picture(cell, imageUrl(hash)))
                cell.setOnClickListener { onImageClick?.invoke(hash) }
            }
            else -> {
                val product = products[position - images.size]
                cell.addView(picture(cell, imageUrl(product.image)))
                cell.addView(text(cell, product.name, R.color.black))
                // The callback takes no argument, so the tapped product is not passed on.
                cell.setOnClickListener { onProductClick?.invoke() }
            }
        }
    }

    private fun picture(parent: View, url: String) = ImageView(parent.context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setBackgroundResource(R.color.gray_light)
        // The minimum height gives a cell its height before its image arrives.
        minimumHeight = parent.resources.getDimensionPixelSize(R.dimen.product_grid_image_height)
        loadImage(this, url)
    }

    private fun text(parent: View, value: String, color: Int) = TextView(parent.context).apply {
        text = value
        setTextColor(parent.context.getColor(color))
    }

    private object StyleDiff : DiffUtil.ItemCallback<Style>() {
        override fun areItemsTheSame(oldItem: Style, newItem: Style) = oldItem.id == newItem.id

        override fun areContentsTheSame(oldItem: Style, newItem: Style) = oldItem == newItem
    }
}

/** A style book's pages, one picture each; a tap on a page goes to the frame listener. */
class StyleBookPagerAdapter(private val activity: Activity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<Outfit.Item> = emptyList()
    private var onFrameClick: (() -> Unit)? = null

    fun setOnFrameClickListener(listener: () -> Unit) {
        onFrameClick = listener
    }

    fun setItems(items: List<Outfit.Item>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            scaleType = ImageView.ScaleType.FIT_CENTER
            setBackgroundResource(R.color.gray_light)
        }
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as ImageView
        // Skips the load when the activity is destroyed; with a null activity the image still
        // loads.
        if (activity?.isDestroyed != true) loadImage(view, imageUrl(items[position].imageHash))
        view.setOnClickListener { onFrameClick?.invoke() }
    }

    override fun getItemCount() = items.size
}

/** Even space around the cells of a grid of [spanCount] columns. */
class GridSpacingDecoration(private val space: Int, private val spanCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view no longer in the adapter reports -1, which is raised to 0 here so the modulo
        // gives a valid column.
        val column = parent.getChildAdapterPosition(view).coerceAtLeast(0) % spanCount
        // Left and right insets shift with the column so every cell gets the same width. With
        // space 30 and 3 columns, the left/right insets are 30/10 for column 0, 20/20 for column 1
        // and 10/30 for column 2.
        outRect.left = space - column * space / spanCount
        outRect.right = (column + 1) * space / spanCount
        // Only bottom space is added, so the first row has no gap above it.
        outRect.bottom = space
    }
}
