/*
 * Builds the rows of a return form in code and keeps the form's choices in the row objects and in
 * selectedIds. Each row binds a check box keyed by the line's skuId, minus and plus buttons that
 * go through setQuantity, a reason label whose tap goes to the reason listener, and a note field
 * shown only when needNote is set. Edits are written back into the OrderItemUi objects themselves,
 * so the caller reads the chosen units and notes from the same objects it submitted.
 * updateSelectedIds replaces the whole selection, and rows pick it up when next bound.
 */
package feature

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import proto.OrderEvent.ProductSelected
import util.formatPrice

/**
 * A line of the return form: item.quantity is how many units may still go back, returnQuantity
 * how many go (1 to that), with the reason and, for the reasons that need one, a note.
 */
class OrderItemUi(
    val item: ProductSelected,
    var returnQuantity: Int,
    var reasonText: String,
    var returnNote: String,
    var needNote: Boolean,
)

/** The return form's lines: a check box to return a line, its units (- and +), reason and note. */
class MultipleReturnAdapter(private val context: Context) : ListAdapter<OrderItemUi, MultipleReturnAdapter.Holder>(DIFF) {
    /**
     * The selected lines, by skuId. The check listener adds or removes ids here and passes this
     * same mutable set to onSelectChanged, not a copy.
     */
    val selectedIds: MutableSet<String> = mutableSetOf()
    private var onSelectChanged: ((Set<String>, String) -> Unit)? = null
    private var onReasonClick: ((OrderItemUi) -> Unit)? = null

    fun updateSelectedIds(ids: Set<String>) {
        // The same set is cleared and refilled rather than replaced, so holders of a reference to
        // selectedIds see the new ids.
        selectedIds.clear()
        selectedIds.addAll(ids)
    }

    fun setOnSelectChangedListener(listener: (Set<String>, String) -> Unit) {
        onSelectChanged = listener
    }

    fun setOnReasonClickListener(listener: (OrderItemUi) -> Unit) {
        onReasonClick = listener
    }

    /** Sets the row's units to [quantity], kept from 1 to the units left; answers the units set. */
    fun setQuantity(position: Int, quantity: Int): Int {
        val row = getItem(position)
        // Example: with 3 units left, 0 becomes 1 and 5 becomes 3. With 0 units left, maxOf keeps
        // the upper bound at 1, so coerceIn gets a valid range and the result is 1.
        row.returnQuantity = quantity.coerceIn(1, maxOf(1, row.item.quantity))
        // Rebinding the row makes the count text show the new value.
        notifyItemChanged(position)
        return row.returnQuantity
    }

    class Holder(
        view: LinearLayout,
        val check: CheckBox,
        val minus: TextView,
        val count: TextView,
        val plus: TextView,
        val reason: TextView,
        val note: EditText,
    ) : RecyclerView.ViewHolder(view) {
        /**
         * The note watcher attached at the last bind, kept so the next bind can remove it before
         * attaching one for its own row.
         */
        var watcher: TextWatcher? = null
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // 8dp in pixels; at density 2.0 this is 16 px.
        val padding = (8 * context.resources.displayMetrics.density).toInt()
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val check = CheckBox(context).apply { id = R.id.return_check }
        val units = LinearLayout(context).apply { gravity = Gravity.CENTER_VERTICAL }
        // Minus and plus share this look: 20sp text with twice the base padding on the left and
        // right.
        fun button(text: String, viewId: Int) = TextView(context).apply {
            id = viewId
            this.text = text
            textSize = 20f
            setPadding(padding * 2, 0, padding * 2, 0)
        }
        val minus = button("-", R.id.return_minus)
        val count = TextView(context).apply { id = R.id.return_count }
        val plus = button("+", R.id.return_plus)
        listOf(minus, count, plus).forEach(units::addView)
        val reason = TextView(context).apply {
            id = R.id.return_reason
            setPadding(0, padding, 0, padding)
        }
        val note = EditText(context).apply {
            id = R.id.return_note
            hint = context.getString(R.string.return_note_hint)
        }
        listOf(check, units, reason, note).forEach(row::addView)
        return Holder(row, check, minus, count, plus, reason, note)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = getItem(position)
        val sku = row.item.skuId
        // The old listener is cleared before isChecked is set, so restoring a recycled row's check
        // state neither changes selectedIds nor calls onSelectChanged.
        holder.check.setOnCheckedChangeListener(null)
        holder.check.text = "${row.item.name} ${row.item.color} / ${row.item.size} ${formatPrice(row.item.subtotal)}"
        holder.check.isChecked = sku in selectedIds
        holder.check.setOnCheckedChangeListener { _, checked ->
            if (checked) selectedIds.add(sku) else selectedIds.remove(sku)
            onSelectChanged?.invoke(selectedIds, sku)
        }
        // return_units is formatted with the units going back and the units left, for example 2
        // and 3.
        holder.count.text = context.getString(R.string.return_units, row.returnQuantity, row.item.quantity)
        // bindingAdapterPosition is read at tap time, so the row's current position is used even
        // if it has moved since binding; the step of one is counted from the row bound here.
        holder.minus.setOnClickListener { setQuantity(holder.bindingAdapterPosition, row.returnQuantity - 1) }
        holder.plus.setOnClickListener { setQuantity(holder.bindingAdapterPosition, row.returnQuantity + 1) }
        holder.reason.text = row.reasonText.ifBlank { context.getString(R.string.return_reason_choose) }
        holder.reason.setOnClickListener { onReasonClick?.invoke(row) }
        // The previous watcher is removed before setText, otherwise setText would write this row's
        // note into the row the holder showed before.
        holder.watcher?.let { holder.note.removeTextChangedListener(it) }
        holder.note.setText(row.returnNote)
        holder.note.isVisible = row.needNote
        // The new watcher is attached after setText, so it records only later edits, writing each
        // into this row's returnNote.
        holder.watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                row.returnNote = s?.toString().orEmpty()
            }
        }.also { holder.note.addTextChangedListener(it) }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<OrderItemUi>() {
            override fun areItemsTheSame(oldItem: OrderItemUi, newItem: OrderItemUi) = oldItem.item.skuId == newItem.item.skuId
            // Contents never count as the same, so every row whose skuId matches is rebound
            // whenever a list is submitted, picking up quantities, reasons and notes changed in
            // place.
            override fun areContentsTheSame(oldItem: OrderItemUi, newItem: OrderItemUi) = false
        }
    }
}
