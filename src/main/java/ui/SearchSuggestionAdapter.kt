/*
 * Shows suggestion strings as TextViews built in code. The bound text is also stored as the view's
 * tag, because the click listener receives only the View.
 */
package ui

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R

/** The search screen's suggestions, one line each; a tapped line's view carries its text as tag. */
class SearchSuggestionAdapter : ListAdapter<String, RecyclerView.ViewHolder>(Diff) {

    private var onItemClick: ((android.view.View) -> Unit)? = null

    fun setOnItemClickListener(listener: (android.view.View) -> Unit) {
        onItemClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setPadding(32, 24, 32, 24)
            textSize = 15f
            setTextColor(context.getColor(R.color.black))
        }
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView as TextView
        view.text = getItem(position)
        view.tag = getItem(position)
        // The listener field is read at click time, so one set after binding still reaches
        // existing rows.
        view.setOnClickListener { onItemClick?.invoke(it) }
    }

    private object Diff : DiffUtil.ItemCallback<String>() {
        /**
         * Strings compare by value, so equal suggestions count as the same item; each duplicate in
         * the list still gets its own row.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem

        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}
