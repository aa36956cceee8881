/*
 * Three typed view holders for the style-book screens: a refreshable cover list, a style book's
 * list with a title, and a detail pager with its controls. Each follows one pattern: a private
 * constructor takes the root and its children, and a companion inflate builds the layout detached,
 * adds it to the parent only when asked and a parent is given, then looks up every child by id.
 * Callers reach views only through the returned binding's fields, so each lookup runs once per
 * inflation.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView
import widget.RefreshLoader

/** View binding of res/layout/fragment_style_book_cover.xml (StyleBookCoverFragment). */
class FragmentStyleBookCoverBinding private constructor(
    private val rootView: View,
    val swipeRefresh: SwipeRefreshLayout,
    val progress: ContentLoadingProgressBar,
    val recycler: RecyclerView,
    val shareButton: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentStyleBookCoverBinding {
            // The parent, when given, only supplies layout params here; attaching happens on the
            // next line.
            val v = inflater.inflate(R.layout.fragment_style_book_cover, parent, false)
            if (attachToParent) parent?.addView(v)
            // Lookups follow the constructor's parameter order and search only inside the new
            // root, so each id must exist in fragment_style_book_cover.
            return FragmentStyleBookCoverBinding(v, v.findViewById(R.id.swipe_refresh), v.findViewById(R.id.progress),
                v.findViewById(R.id.recycler), v.findViewById(R.id.share_button))
        }
    }
}

/** View binding of res/layout/fragment_style_book.xml (StyleBookFragment). */
class FragmentStyleBookBinding private constructor(
    private val rootView: View,
    val recyclerView: ZalrirexRecyclerView,
    val loadingView: ContentLoadingProgressBar,
    val titleText: TextView,
    val shareButton: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentStyleBookBinding {
            val v = inflater.inflate(R.layout.fragment_style_book, parent, false)
            if (attachToParent) parent?.addView(v)
            // recyclerView is looked up as the project's own recycler type, so the layout must
            // declare that view at this id.
            return FragmentStyleBookBinding(v, v.findViewById(R.id.recycler_view), v.findViewById(R.id.loading_view),
                v.findViewById(R.id.title_text), v.findViewById(R.id.share_button))
        }
    }
}

/** View binding of res/layout/style_book_detail.xml (StyleBookDetailFragment). */
class StyleBookDetailBinding private constructor(
    private val rootView: View,
    val indicator: LinearLayout,
    val frame: FrameLayout,
    val counter: TextView,
    val progress: ProgressBar,
    val pager: ViewPager2,
    val loader: RefreshLoader,
    val backButton: View,
    val closeButton: View,
    val cartButton: View,
    val panel: View,
    val image: ImageView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): StyleBookDetailBinding {
            val v = inflater.inflate(R.layout.style_book_detail, parent, false)
            if (attachToParent) parent?.addView(v)
            // Eleven children are resolved in constructor order; back, close, cart and panel are
            // held as plain View, so any view type at those ids fits.
            return StyleBookDetailBinding(v, v.findViewById(R.id.indicator), v.findViewById(R.id.frame), v.findViewById(R.id.counter),
                v.findViewById(R.id.progress), v.findViewById(R.id.pager), v.findViewById(R.id.loader), v.findViewById(R.id.back_button),
                v.findViewById(R.id.close_button), v.findViewById(R.id.cart_button), v.findViewById(R.id.panel), v.findViewById(R.id.image))
        }
    }
}
