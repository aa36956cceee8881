/*
 * Binds the personal info layout: an avatar, name, card type and area code texts, two plain views,
 * two more text rows and a frame, all found once by id in inflate.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_personnel_info.xml. */
class FragmentPersonnelInfoBinding private constructor(
    private val rootView: View,
    val avatar: ImageView,
    val tvName: TextView,
    val cardTypeView: TextView,
    val areaCode: TextView,
    val personnelHeader: View,
    val userName: View,
    val tvOtherAddressBook: TextView,
    val tvHistoryOrder: TextView,
    val cvMyCard: FrameLayout,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPersonnelInfoBinding {
            val root = inflater.inflate(R.layout.fragment_personnel_info, parent, false)
            // The root joins parent only when asked and when parent is non-null.
            if (attachToParent) parent?.addView(root)
            // Ten values go in by position. personnelHeader and userName are typed as plain View,
            // so only View methods reach them, and swapping any two same-typed arguments would
            // still compile.
            return FragmentPersonnelInfoBinding(
                root,
                root.findViewById(R.id.avatar),
                root.findViewById(R.id.tv_name),
                root.findViewById(R.id.card_type_view),
                root.findViewById(R.id.area_code),
                root.findViewById(R.id.personnel_header),
                root.findViewById(R.id.user_name),
                root.findViewById(R.id.tv_other_address_book),
                root.findViewById(R.id.tv_history_order),
                root.findViewById(R.id.cv_my_card),
            )
        }
    }
}
