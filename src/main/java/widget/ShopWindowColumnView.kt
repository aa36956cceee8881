/*
 * Lays out one shop window column as a vertical list of rows, each a picture above its title, and
 * opens a row's first product when it is tapped. Each bind call sets a new adapter that reads the
 * given column. The holder tints its own background while an attached column is scrolled, and
 * ignores any view that is not a RecyclerView.
 */
package widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.navigation.Navigation
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.ScreenName
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.product.ProductFragment
import proto.ShopWindow
import util.imageUrl
import util.loadImage

/** One column of a shop window: its pictures with their titles; a picture opens its first product. */
class ShopWindowColumnView(context: Context) : RecyclerView(context) {

    init {
        layoutManager = LinearLayoutManager(context)
    }

    fun bind(column: ShopWindow.Column, gap: Int, columnCount: Int) {
        // With several columns the gap is split over both sides of each one, so gap 24 gives 12
        // left and 12 right; a single column gets no side padding.
        val half = if (columnCount > 1) gap / 2 else 0
        setPadding(half, 0, half, paddingBottom)
        adapter = object : Adapter<ViewHolder>() {
            // Rows start as empty vertical layouts, and their children are built on each bind.
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : ViewHolder(
                LinearLayout(parent.context).apply {
                    orientation = LinearLayout.VERTICAL
                    layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    setPadding(0, 0, 0, gap)
                }
            ) {}

            override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val item = column.getItems(position)
                val layout = holder.itemView as LinearLayout
                // Clearing the old children first keeps a recycled row from stacking a second
                // picture and title.
                layout.removeAllViews()
                // The picture spans the full width at the item's own height in pixels.
                layout.addView(ImageView(layout.context).apply {
                    scaleType = ImageView.ScaleType.CENTER_CROP
                    setBackgroundResource(R.color.gray_light)
                    loadImage(this, imageUrl(item.image))
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, item.height))
                layout.addView(TextView(layout.context).apply {
                    text = item.title
                    setTextColor(context.getColor(R.color.black))
                })
                // A row with no products does nothing when tapped.
                layout.setOnClickListener { view ->
                    item.productsList.firstOrNull()?.let {
                        ProductFragment.navigate(Navigation.findNavController(view), it, it.productId, ScreenName.STAGGERED_SHOP_WINDOW.value)
                    }
                }
            }

            override fun getItemCount() = column.itemsCount
        }
    }
}

/** Over the shop window's columns: a line shows under the title once the first column is scrolled. */
class ShopWindowColumnHolder @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun attach(view: android.view.View) {
        val column = view as? RecyclerView ?: return
        column.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The background shows while the column is scrolled away from its top and turns
                // transparent again at offset 0.
                setBackgroundResource(if (recyclerView.computeVerticalScrollOffset() > 0) R.color.gray_line else android.R.color.transparent)
            }
        })
    }
}
