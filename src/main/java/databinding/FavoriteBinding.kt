/*
 * Binds the favourites layout to its tab bar, its ViewPager2 and an action button, each found by
 * id once in inflate, so the screen needs no lookups of its own.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.zalrirex.shopping.R

/** View binding of res/layout/favorite.xml. */
class FavoriteBinding private constructor(
    private val rootView: View,
    val tabLayout: TabLayout,
    val pager: ViewPager2,
    val actionButton: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FavoriteBinding {
            val root = inflater.inflate(R.layout.favorite, parent, false)
            // Adding the root by hand rather than through the inflater keeps the returned view the
            // root itself. A null parent means no attachment.
            if (attachToParent) parent?.addView(root)
            return FavoriteBinding(
                root,
                root.findViewById(R.id.tab_layout),
                root.findViewById(R.id.pager),
                root.findViewById(R.id.action_button),
            )
        }
    }
}
