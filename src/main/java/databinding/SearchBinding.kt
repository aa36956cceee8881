/*
 * Inflates the search layout and binds eleven views whose field names equal their layout ids,
 * letter for letter.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/**
 * View binding of res/layout/search.xml (SearchFragment), whose fields keep the one-letter names
 * the screen uses (see the layout for what each is).
 */
class SearchBinding private constructor(
    private val rootView: View,
    val o: EditText,
    val f: View,
    val r: View,
    val k: View,
    val n: View,
    val m: RecyclerView,
    val e: ViewGroup,
    val d: ViewGroup,
    val c: View,
    val i: View,
    val j: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): SearchBinding {
            // attachToRoot false returns the layout root, which every lookup below searches.
            val v = inflater.inflate(R.layout.search, parent, false)
            // With no parent the view stays detached even if attaching was asked.
            if (attachToParent) parent?.addView(v)
            // Lookups must follow the constructor's parameter order; because names and ids match,
            // any mismatch shows as a field and id of different letters.
            return SearchBinding(
                v, v.findViewById(R.id.o), v.findViewById(R.id.f), v.findViewById(R.id.r), v.findViewById(R.id.k),
                v.findViewById(R.id.n), v.findViewById(R.id.m), v.findViewById(R.id.e), v.findViewById(R.id.d),
                v.findViewById(R.id.c), v.findViewById(R.id.i), v.findViewById(R.id.j),
            )
        }
    }
}
