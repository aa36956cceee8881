/*
 * Despite its class name this is a ViewBinding: it inflates fragment_main and holds the root, a
 * ViewPager2 and a BottomNavigationView.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_main.xml (MainFragment). */
class SearchViewModel private constructor(
    private val rootView: View,
    val pager: ViewPager2,
    val bottomNavigationView: BottomNavigationView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SearchViewModel {
            // Inflated detached so root stays the layout root.
            val root = inflater.inflate(R.layout.fragment_main, parent, false)
            // Skipped when parent is null.
            if (attachToParent) parent?.addView(root)
            // bottom_navigation_view fills bottomNavigationView; the layout must contain both ids.
            return SearchViewModel(root, root.findViewById(R.id.pager), root.findViewById(R.id.bottom_navigation_view))
        }
    }
}
