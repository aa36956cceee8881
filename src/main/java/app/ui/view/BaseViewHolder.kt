package app.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Inflates with attachToRoot false, so the RecyclerView, not the parent, attaches the item view.
 */
abstract class BaseViewHolder<M>(parent: ViewGroup, layoutRes: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layoutRes, parent, false)) {
    protected val itemContext: Context
        get() = itemView.context

    protected fun <T : View> findItemView(id: Int): T = itemView.findViewById(id)

    /**
     * Shows one item in this row; rows that show no item keep this empty default.
     */
    open fun bind(data: M) {
    }
}
