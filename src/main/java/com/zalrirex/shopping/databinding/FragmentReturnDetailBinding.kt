/*
 * Hand-written view binding for the return-detail layout. inflate builds the layout without
 * attaching it and adds it to the parent only when asked. It then looks up the compose, progress
 * and status views by id and wraps them, together with the root, in the binding.
 */
package com.zalrirex.shopping.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/fragment_return_detail.xml. */
class FragmentReturnDetailBinding private constructor(
    private val rootView: View,
    val composeView: ComposeView,
    val progressView: ContentLoadingProgressBar,
    val statusView: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentReturnDetailBinding {
            // Inflating with attachToParent false returns the layout's own root, not the parent.
            val root = inflater.inflate(R.layout.fragment_return_detail, parent, false)
            if (attachToParent) parent?.addView(root)
            // statusView is typed as a plain View, so any view type with that id fits.
            return FragmentReturnDetailBinding(root, root.findViewById(R.id.compose_view), root.findViewById(R.id.progress_view), root.findViewById(R.id.status_view))
        }
    }
}
