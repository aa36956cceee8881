/*
 * Shows an order's lines for review as rows built in code, each with the line's name, its colour
 * and size, and a text box for the review. Each edit of a box goes to the OnRatingChangedListener
 * set on the adapter, with the line's product id and the box's whole text. The adapter doesn't
 * write that text into the RatingItem; updateRating is how the caller keeps it. DiffUtil matches
 * rows by product id and redraws a row when its rated flag or its Rating differ.
 */
package common

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import proto.OrderEvent
import proto.Rating

/** A line of an order with its review; a line already reviewed shows it and can't be changed. */
class RatingItem(val product: OrderEvent.ProductSelected, rating: Rating, val rated: Boolean) {
    /**
     * Only updateRating can replace the review from outside, so the text the screen keeps per line
     * goes through that one method.
     */
    var rating: Rating = rating
        private set

    fun updateRating(rating: Rating) {
        this.rating = rating
    }
}

/**
 * Called after every change to a box's text, with the full current text rather than the change.
 */
fun interface OnRatingChangedListener {
    fun onRatingChanged(productId: String, content: String)
}

/** The lines to review: name, colour and size, and the review's text box. */
class RatingAdapter(private val context: Context) : ListAdapter<RatingItem, RatingAdapter.Holder>(DIFF) {
    private var listener: OnRatingChangedListener? = null

    fun setOnRatingChangedListener(listener: OnRatingChangedListener) {
        this.listener = listener
    }

    /**
     * watcher is the listener this row's box has now, kept so a rebind can take it off before the
     * row shows another line.
     */
    class Holder(view: LinearLayout, val name: TextView, val info: TextView, val content: EditText) : RecyclerView.ViewHolder(view) {
        var watcher: TextWatcher? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // 12 dp turned into pixels, e.g. a density of 2.0 gives 24 px on each side.
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val name = TextView(context)
        val info = TextView(context)
        val content = EditText(context).apply {
            // A fixed id on every row's box, so other code can find a review box by id.
            id = R.id.rating_content
            hint = context.getString(R.string.rating_hint)
        }
        listOf(name, info, content).forEach(row::addView)
        return Holder(row, name, info, content)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.product.name
        holder.info.text = "${item.product.color} / ${item.product.size}"
        // A recycled holder still has the watcher of the line it showed before; without removing
        // it, typing here would also report under that line's product id.
        holder.watcher?.let { holder.content.removeTextChangedListener(it) }
        // The old watcher is removed and the new one not yet added, so loading the saved text
        // reports no edit.
        holder.content.setText(item.rating.content)
        // A line already reviewed keeps its text but can't be edited.
        holder.content.isEnabled = !item.rated
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                listener?.onRatingChanged(item.product.id, s?.toString().orEmpty())
            }
        }.also { holder.content.addTextChangedListener(it) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<RatingItem>() {
            override fun areItemsTheSame(oldItem: RatingItem, newItem: RatingItem) = oldItem.product.id == newItem.product.id
            // Compares the Rating with equals, so a review whose content changed counts as changed
            // content.
            override fun areContentsTheSame(oldItem: RatingItem, newItem: RatingItem) = oldItem.rated == newItem.rated && oldItem.rating == newItem.rating
        }
    }
}
