package dialog

import androidx.fragment.app.FragmentManager
import com.zalrirex.shopping.R

/**
 * One-time notes of the K catalog's lists: each kind shows the first time its list is ready in a
 * run of the app, and not again.
 */
abstract class CatalogNotice(message: Int) : GuideDialog(message) {
    override fun markShown() {
        shown += javaClass.name
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (javaClass.name !in shown) super.show(manager, tag)
    }

    private companion object {
        val shown = HashSet<String>()
    }
}

/** A category's product list: swipe between its categories. */
class NoticeDialog : CatalogNotice(R.string.notice_swipe_categories)

/** Search results: swipe between the categories found. */
class PromptDialog : CatalogNotice(R.string.notice_swipe_categories)

/** A special issue: the heart keeps a product, the bar filters by category. */
class CoachMarkDialog : CatalogNotice(R.string.notice_special_issue)
