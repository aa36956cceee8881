/*
 * A title bar view that paints its own background, inflates its layout into itself, reads title
 * text, back padding and a hide flag from XML attributes, then handles back clicks. The activity
 * field chooses the back action: when it is set, back finishes that activity, and when it is null,
 * the navigation controller found from this view navigates up. The public setters change the
 * title, the back listener and its visibility after construction.
 */
package com.zalrirex.shopping.ui.view

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zalrirex.shopping.R
import androidx.navigation.Navigation

class TitleBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    //region properties

    var activity: Activity? = null

    private val back: View by lazy { findViewById<View>(R.id.back) }
    private val title: TextView by lazy { findViewById<TextView>(R.id.text) }

    //endregion

    init {
        initFromAttributes(attrs)
    }

    private fun initFromAttributes(attrs: AttributeSet?) {
        setBackgroundColor(ContextCompat.getColor(context, R.color.dark_1))
        inflate(context, R.layout.v__titlebar, this)
        back.setOnClickListener { onBackClicked(it) }
        // The TypedArray is recycled in finally, so it is released even if reading an attribute
        // throws.
        val atr: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar)
        try {
            // Without tb_backPadding, the padding falls back to l_title_margin; it is applied to
            // the left and right sides only.
            val pad = atr.getDimensionPixelSize(
                    R.styleable.TitleBar_tb_backPadding, resources.getDimensionPixelSize(R.dimen.l_title_margin))
            title.text = atr.getString(R.styleable.TitleBar_tb_title)
            back.setPadding(pad, 0, pad, 0)
            if (atr.getBoolean(R.styleable.TitleBar_tb_hideBack, false))
                back.visibility = View.GONE
        } finally {
            atr.recycle()
        }
    }

    /** Finishes the set activity when the back button is pressed, otherwise navigates up. */
    private fun onBackClicked(view: View) {
        // The elvis branch runs only when activity is null, because finish() returns a non-null
        // Unit.
        activity?.finish() ?: run {
            // This needs the view to sit inside a navigation host; otherwise the controller lookup
            // throws.
            Navigation.findNavController(this).navigateUp()
        }
    }

    /** Sets the text of the title bar to the given text. */
    fun setText(text: String?) {
        title.text = text
    }

    /** Replaces the click listener of the back button. */
    fun setBackListener(listener: View.OnClickListener) {
        // This replaces the default onBackClicked handler set during initialization.
        back.setOnClickListener(listener)
    }

    /** Sets the visibility of the back button. */
    fun setBackVisibility(visibility: Int) {
        back.visibility = visibility
    }
}
