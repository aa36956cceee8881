package widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.zalrirex.shopping.R

/** The special issue's button that shows or hides its category bar; it shows once the list is scrolled. */
class HeaderToggleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    init {
        addView(TextView(context).apply {
            text = "\u2630"
            textSize = 18f
            setTextColor(context.getColor(R.color.black))
            gravity = Gravity.CENTER
            setPadding(16, 8, 16, 8)
        })
        isVisible = false
    }

    /** The list's first row shown: 0 is the top. */
    fun setScrollOffset(offset: Int) {
        isVisible = offset > 0
    }
}
