package app.util.validation

import android.view.View
import android.widget.TextView

/**
 * Reads the text a view shows, for the input checks in this package.
 */
object TextHelper {
    /**
     * The view's text as a String; "" for a view that shows no text or is not a TextView.
     */
    @JvmStatic
    fun textOf(view: View?): String = (view as? TextView)?.text?.toString() ?: ""
}
