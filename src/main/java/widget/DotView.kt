package widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.zalrirex.shopping.R
import proto.Placement
import proto.ProductMeta
import proto.SaleState

/**
 * A product's dot on a style book page: a round mark with the product's name on the side its
 * label points to; a product not on sale is greyed.
 */
class DotView(context: Context) : AppCompatTextView(context) {

    init {
        gravity = Gravity.CENTER_VERTICAL
        textSize = 12f
        compoundDrawablePadding = 8
        setTextColor(context.getColor(R.color.white))
    }

    /** Only the mark, pointing the label's way (the auto-play's first look). */
    fun bindDirection(direction: Placement.Direction) {
        text = arrow(direction)
        background = mark(R.color.color_primary)
    }

    fun bind(name: String, meta: ProductMeta, placement: Placement.Direction, saleState: SaleState) {
        text = if (placement == Placement.Direction.LEFT) "${arrow(placement)} $name" else "$name ${arrow(placement)}"
        contentDescription = meta.productId
        background = mark(if (saleState == SaleState.ON_SALE) R.color.color_primary else R.color.gray)
        setPadding(16, 0, 16, 0)
    }

    private fun arrow(direction: Placement.Direction) = when (direction) {
        Placement.Direction.UP -> "\u25B2"
        Placement.Direction.DOWN -> "\u25BC"
        Placement.Direction.LEFT -> "\u25C0"
        else -> "\u25B6"
    }

    private fun mark(color: Int) = GradientDrawable().apply {
        cornerRadius = 48f
        setColor(context.getColor(color))
    }
}

/** A loading spinner that can be told the content is fresh again (it hides). */
class RefreshLoader @JvmOverloads constructor(context: Context, attrs: android.util.AttributeSet? = null) :
    androidx.core.widget.ContentLoadingProgressBar(context, attrs) {
    fun refresh() {
        hide()
    }
}
