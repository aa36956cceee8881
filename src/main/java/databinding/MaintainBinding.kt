/*
 * Binds the maintenance layout, whose one bound child is a WebView.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.webkit.WebView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R

/** View binding of res/layout/activity_maintain.xml (MaintainActivity). */
class MaintainBinding private constructor(private val rootView: View, val webView: WebView) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): MaintainBinding {
            // No parent is passed, so the root's layout attributes are not turned into
            // LayoutParams here; the container it is later added to decides them.
            val root = inflater.inflate(R.layout.activity_maintain, null, false)
            return MaintainBinding(root, root.findViewById(R.id.web_view))
        }
    }
}
