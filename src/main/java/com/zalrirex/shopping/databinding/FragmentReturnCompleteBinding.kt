/*
 * Hand-written view binding for the return-complete layout. inflate builds the layout without
 * attaching it and adds it to the parent only when asked. It then looks up the compose and
 * progress views by id and wraps them, together with the root, in the binding.
 */
package com.zalrirex.shopping.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_return_complete.xml. */
class FragmentReturnCompleteBinding private constructor(
    private val rootView: View,
    val composeView: ComposeView,
    val progressView: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentReturnCompleteBinding {
            // Inflating with attachToParent false returns the layout's own root rather than the
            // parent.
            val root = inflater.inflate(R.layout.fragment_return_complete, parent, false)
            // When attaching is requested but parent is null, the add is simply skipped.
            if (attachToParent) parent?.addView(root)
            // The layout must contain views with both ids, of the declared types.
            return FragmentReturnCompleteBinding(root, root.findViewById(R.id.compose_view), root.findViewById(R.id.progress_view))
        }
    }
}
