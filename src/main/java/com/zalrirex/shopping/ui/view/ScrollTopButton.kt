package com.zalrirex.shopping.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R

/**
 * A button that shows once its list is scrolled down and takes the list back to the top; the
 * listener hears each such tap.
 */
class ScrollTopButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    private var listener: (() -> Unit)? = null

    init {
        text = "\u25B2"
        gravity = android.view.Gravity.CENTER
        setBackgroundResource(R.drawable.scroll_top_background)
        isVisible = false
    }

    fun setListener(listener: () -> Unit) {
        this.listener = listener
    }

    fun attachTo(recycler: RecyclerView) {
        setOnClickListener {
            recycler.scrollToPosition(0)
            isVisible = false
            listener?.invoke()
        }
        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                isVisible = recyclerView.computeVerticalScrollOffset() > 0
            }
        })
    }
}
