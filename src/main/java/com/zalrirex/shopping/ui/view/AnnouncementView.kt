package com.zalrirex.shopping.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalrirex.shopping.R
import proto.Announcement

/**
 * A notice above a list (the cart, the orders) with a close button; a notice the member closed
 * (its id is among the read ones) is not shown again.
 */
class AnnouncementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private val message = TextView(context)
    private val close = TextView(context)
    private var shownId = ""
    private var onClose: (() -> Unit)? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        visibility = GONE
        setBackgroundColor(ContextCompat.getColor(context, R.color.light_gray_line))
        val padding = (12 * resources.displayMetrics.density).toInt()
        message.setPadding(padding, padding, padding, padding)
        message.setTextColor(ContextCompat.getColor(context, R.color.strong))
        close.setPadding(padding, padding, padding, padding)
        close.setTextColor(ContextCompat.getColor(context, R.color.strong))
        close.text = context.getString(R.string.announcement_close)
        close.setOnClickListener {
            visibility = GONE
            onClose?.invoke()
        }
        addView(message, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(close, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setMessage(text: String) {
        message.text = text
    }

    /** Hides the notice if it is the one with this id. */
    fun hideById(id: String) {
        if (id.isNotEmpty() && id == shownId) visibility = GONE
    }

    companion object {
        /** Shows [announcement] on [view] unless it has no id or its id is in [readIds]; closing it calls [onClose]. */
        fun show(view: AnnouncementView, announcement: Announcement, readIds: Set<String>, onClose: () -> Unit) {
            if (announcement.id.isEmpty() || announcement.id in readIds) {
                view.visibility = GONE
                return
            }
            view.shownId = announcement.id
            view.onClose = onClose
            view.setMessage(announcement.message)
            view.visibility = VISIBLE
        }
    }
}
