/*
 * Review list adapters. RatingsAdapter shows the first page from a plain list, FooterAdapter shows
 * the paged reviews after it, and ProgressAdapter shows a load spinner. Both review adapters build
 * rows with ReviewHolder and compare items with ReviewDiff. A tap anywhere on a review passes its
 * product meta to the listener set on that adapter.
 */
package ui

import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.paging.LoadState
import androidx.paging.LoadStateAdapter
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import proto.ProductMeta
import proto.Review

/** A tap on a review's product. */
fun interface MetaClickListener {
    fun onMetaClick(meta: ProductMeta)
}

/** The first page of reviews. */
class RatingsAdapter : ListAdapter<Review, ReviewHolder>(ReviewDiff) {
    /**
     * The listener is handed over at bind time, so setting it later only reaches rows bound
     * afterwards.
     */
    private var onMetaClick: MetaClickListener? = null

    fun setOnMetaClick(listener: MetaClickListener) {
        onMetaClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ReviewHolder.create(parent)

    override fun onBindViewHolder(holder: ReviewHolder, position: Int) = holder.bind(getItem(position), onMetaClick)
}

/** The pages of reviews after the first, loaded as the list reaches its end. */
class FooterAdapter : PagingDataAdapter<Review, ReviewHolder>(ReviewDiff) {
    private var onMetaClick: MetaClickListener? = null

    fun setOnMetaClick(listener: MetaClickListener) {
        onMetaClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ReviewHolder.create(parent)

    override fun onBindViewHolder(holder: ReviewHolder, position: Int) {
        // getItem is null only for placeholders, which RatingViewModel's PagingConfig turns off.
        getItem(position)?.let { holder.bind(it, onMetaClick) }
    }
}

/** A spinner under the reviews while a page loads. */
class ProgressAdapter : LoadStateAdapter<RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, loadState: LoadState) =
        object : RecyclerView.ViewHolder(ProgressBar(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, loadState: LoadState) {
        // LoadStateAdapter creates this row for Loading and Error states by default; in an Error
        // state the bar is hidden and the row is empty.
        holder.itemView.isVisible = loadState is LoadState.Loading
    }
}

class ReviewHolder private constructor(private val layout: LinearLayout) : RecyclerView.ViewHolder(layout) {
    fun bind(review: Review, onMetaClick: MetaClickListener?) {
        // Holders are reused, so the previous review's lines are removed before the new ones are
        // added.
        layout.removeAllViews()
        val context = layout.context
        // Adds one TextView per non-blank text, so a blank field leaves no empty line; size is in
        // sp.
        fun line(text: String, color: Int, size: Float = 14f) {
            if (text.isNotBlank()) layout.addView(TextView(context).apply {
                this.text = text
                textSize = size
                setTextColor(context.getColor(color))
            })
        }
        line(review.meta.name, R.color.link_blue, 15f)
        // Author, info and date share one gray line, joined by two spaces with blanks dropped. For
        // example, "A", "" and "B" give "A  B".
        line(listOf(review.author, review.info, review.createdAt).filter { it.isNotBlank() }.joinToString("  "), R.color.gray)
        line(review.content, R.color.black, 15f)
        line(review.reply, R.color.deep_gray)
        layout.setOnClickListener { onMetaClick?.onMetaClick(review.meta) }
    }

    companion object {
        fun create(parent: ViewGroup) = ReviewHolder(LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            // These paddings are raw pixels, not dp.
            setPadding(32, 24, 32, 24)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }
}

private object ReviewDiff : DiffUtil.ItemCallback<Review>() {
    /**
     * A matching id marks the same review; if any other field differs, the row is rebound.
     */
    override fun areItemsTheSame(oldItem: Review, newItem: Review) = oldItem.id == newItem.id

    override fun areContentsTheSame(oldItem: Review, newItem: Review) = oldItem == newItem
}
