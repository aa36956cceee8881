/*
 * Shows a shipment's steps as rows built in code: each row is a vertical LinearLayout holding a
 * title, a note and a smaller time. setItems replaces the whole list and redraws every row. Each
 * item's latest flag decides whether its title is bold.
 */
package screen

import android.content.Context
import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.ui.logistics.LogisticsCompositeItem

/** The steps of a shipment, the newest first and in bold. */
class LogisticsDetailAdapter(private val context: Context) : RecyclerView.Adapter<LogisticsDetailAdapter.Holder>() {
    private var items: List<LogisticsCompositeItem> = emptyList()

    class Holder(val view: LinearLayout, val title: TextView, val note: TextView, val time: TextView) : RecyclerView.ViewHolder(view)

    /** Shows [list], then calls [onChanged]. */
    fun setItems(list: List<LogisticsCompositeItem>, onChanged: () -> Unit) {
        items = list
        // The list is swapped wholesale, so there is no diff to report and every row is rebound.
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
        // Runs only once the adapter holds the new list and has been told of it.
        onChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Turns 12dp into pixels: density 2.0 gives 24, and density 1.5 gives 18 (toInt
        // truncates).
        val padding = (12 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            // RecyclerView.LayoutParams make the row fill the width and wrap its height.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val title = TextView(context)
        val note = TextView(context)
        val time = TextView(context).apply { textSize = 12f }
        // The order in which the views are added is the order they show, top to bottom.
        listOf(title, note, time).forEach(row::addView)
        return Holder(row, title, note, time)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.title.text = item.title
        // Both typefaces are set because holders are reused; otherwise a row once bold would stay
        // bold.
        holder.title.setTypeface(null, if (item.latest) Typeface.BOLD else Typeface.NORMAL)
        holder.note.text = item.note
        holder.time.text = item.time
    }
}
