package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/**
 * View binding of res/layout/fragment_tab_page.xml, the page layout of MainFragment's home,
 * catalog and member tabs: a title and a list of rows.
 */
class TabPageBinding private constructor(
    private val rootView: View,
    val title: TextView,
    val rows: LinearLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): TabPageBinding {
            val root = inflater.inflate(R.layout.fragment_tab_page, parent, false)
            if (attachToParent) parent?.addView(root)
            return TabPageBinding(root, root.findViewById(R.id.tab_page_title), root.findViewById(R.id.tab_page_rows))
        }
    }
}
