/*
 * Holds ten bindings built the same way: each inflate calls inflateLayout to create and optionally
 * attach the root, then resolves its fields, routing every RecyclerView through the list extension
 * so it leaves with a layout manager set. Six bindings have such a list; the other four bind only
 * Compose hosts, a WebView, text views and plain views. Each class keeps a private constructor, so
 * its static inflate is the only way to get one.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.ScrollTopButton
import com.zalrirex.shopping.ui.view.TitleBar

// View bindings of the messages, customer-service and web-page screens; each list gets its
// vertical layout manager here, as the layouts give none.

private fun View.list(id: Int): RecyclerView =
    findViewById<RecyclerView>(id).apply { layoutManager = LinearLayoutManager(context) }

/**
 * Single inflation path for the classes below, so changing how roots are created or attached
 * happens here once.
 */
private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attachToParent: Boolean): View {
    // attachToRoot false makes inflate return the new root instead of the parent; the parent still
    // supplies LayoutParams.
    val v = inflater.inflate(layout, parent, false)
    // A null parent skips attaching even when attachToParent is true.
    if (attachToParent) parent?.addView(v)
    // Callers store this as rootView and search it for their children.
    return v
}

/** res/layout/notification.xml (NotificationFragment). */
class NotificationBinding private constructor(
    private val rootView: View,
    val loadingView: ContentLoadingProgressBar,
    val recycler: RecyclerView,
) : ViewBinding {
    /**
     * Returns the root made by inflateLayout, the same object on every call.
     */
    override fun getRoot(): View = rootView

    companion object {
        /**
         * JvmStatic exposes inflate as a static method for Java callers.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NotificationBinding {
            // inflateLayout returns the inflated root, attached to parent only when asked.
            val v = inflateLayout(inflater, R.layout.notification, parent, attachToParent)
            // v.list finds recycler and sets its layout manager; a plain findViewById would skip
            // that setup.
            return NotificationBinding(v, v.findViewById(R.id.loading_view), v.list(R.id.recycler))
        }
    }
}

/** res/layout/record.xml (NotificationRecordFragment). */
class RecordBinding private constructor(
    private val rootView: View,
    val loadingView: ContentLoadingProgressBar,
    val recycler: RecyclerView,
    val title: TextView,
    val scrollTop: ScrollTopButton,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * Holds the only way to build a RecordBinding, as its constructor is private.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): RecordBinding {
            val v = inflateLayout(inflater, R.layout.record, parent, attachToParent)
            // recycler goes through v.list; title and scroll_top are plain lookups.
            return RecordBinding(v, v.findViewById(R.id.loading_view), v.list(R.id.recycler), v.findViewById(R.id.title),
                v.findViewById(R.id.scroll_top))
        }
    }
}

/** res/layout/customer_news.xml (CustomerNewsFragment). */
class CustomerNewsBinding private constructor(
    private val rootView: View,
    val progressView: ContentLoadingProgressBar,
    val composeView: ComposeView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CustomerNewsBinding {
            val v = inflateLayout(inflater, R.layout.customer_news, parent, attachToParent)
            // No list here, so both views come from plain lookups.
            return CustomerNewsBinding(v, v.findViewById(R.id.progress_view), v.findViewById(R.id.compose_view))
        }
    }
}

/** res/layout/fragment_promotion_news.xml (PromotionNewsFragment). */
class FragmentPromotionNewsBinding private constructor(
    private val rootView: View,
    val list: RecyclerView,
    val scrollTop: ScrollTopButton,
    val loading: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPromotionNewsBinding {
            val v = inflateLayout(inflater, R.layout.fragment_promotion_news, parent, attachToParent)
            // The field named list is filled by the list extension, which configures it before the
            // constructor runs.
            return FragmentPromotionNewsBinding(v, v.list(R.id.list), v.findViewById(R.id.scroll_top), v.findViewById(R.id.loading))
        }
    }
}

/** res/layout/list_information.xml (ListInformationFragment). */
class ListInformationBinding private constructor(
    private val rootView: View,
    val tvTitle: TextView,
    val btnReturn: View,
    val tvContent: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ListInformationBinding {
            val v = inflateLayout(inflater, R.layout.list_information, parent, attachToParent)
            // btnReturn is typed as View, so any view class with id btn_return fits that field.
            return ListInformationBinding(v, v.findViewById(R.id.tv_title), v.findViewById(R.id.btn_return), v.findViewById(R.id.tv_content))
        }
    }
}

/** res/layout/cs_info_fragment.xml (CsInfoFragment). */
class CsInfoFragmentBinding private constructor(
    private val rootView: View,
    val loadingView: ContentLoadingProgressBar,
    val phoneText: TextView,
    val supportHoursText: TextView,
    val qaList: RecyclerView,
    val chatButton: View,
    val allQaButton: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CsInfoFragmentBinding {
            val v = inflateLayout(inflater, R.layout.cs_info_fragment, parent, attachToParent)
            // Only qa_list needs the list helper; chatButton and allQaButton are plain Views, so
            // any view class with those ids fits.
            return CsInfoFragmentBinding(v, v.findViewById(R.id.loading_view), v.findViewById(R.id.phone_text),
                v.findViewById(R.id.support_hours_text), v.list(R.id.qa_list), v.findViewById(R.id.chat_button),
                v.findViewById(R.id.all_qa_button))
        }
    }
}

/** res/layout/cs_qa_type_fragment.xml (CsQaTypeFragment). */
class CsQaTypeFragmentBinding private constructor(
    private val rootView: View,
    val loadingView: ContentLoadingProgressBar,
    val qaTypeList: RecyclerView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CsQaTypeFragmentBinding {
            val v = inflateLayout(inflater, R.layout.cs_qa_type_fragment, parent, attachToParent)
            // qa_type_list goes through v.list so it arrives with a layout manager.
            return CsQaTypeFragmentBinding(v, v.findViewById(R.id.loading_view), v.list(R.id.qa_type_list))
        }
    }
}

/** res/layout/cs_questions.xml (CsQuestionsFragment). */
class CsQuestionsBinding private constructor(
    private val rootView: View,
    val progressView: ContentLoadingProgressBar,
    val recyclerView: RecyclerView,
    val titleView: TextView,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): CsQuestionsBinding {
            val v = inflateLayout(inflater, R.layout.cs_questions, parent, attachToParent)
            // recycler_view is configured by v.list; the progress and title views are plain
            // lookups.
            return CsQuestionsBinding(v, v.findViewById(R.id.progress_view), v.list(R.id.recycler_view), v.findViewById(R.id.title_view))
        }
    }
}

/** res/layout/fragment_chat.xml (ChatFragment). */
class ChatBinding private constructor(
    private val rootView: View,
    val composeView: ComposeView,
    val progress: ContentLoadingProgressBar,
) : ViewBinding {
    override fun getRoot(): View = rootView

    /**
     * Holds the only way to build a ChatBinding, as its constructor is private.
     */
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ChatBinding {
            val v = inflateLayout(inflater, R.layout.fragment_chat, parent, attachToParent)
            // Compose host first, then progress, matching the constructor.
            return ChatBinding(v, v.findViewById(R.id.compose_view), v.findViewById(R.id.progress))
        }
    }
}

/** res/layout/fragment_web_view.xml (WebViewFragment). */
class WebViewBinding private constructor(
    private val rootView: View,
    val webView: WebView,
    val progressView: ContentLoadingProgressBar,
    val titleBar: TitleBar,
    val actionContainer: View,
    val actionButton: View,
) : ViewBinding {
    override fun getRoot(): View = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WebViewBinding {
            // Like every class here, inflating and optional attaching go through inflateLayout.
            val v = inflateLayout(inflater, R.layout.fragment_web_view, parent, attachToParent)
            // The web view, progress bar and title bar are typed lookups; action_container and
            // action_button are bound as plain Views.
            return WebViewBinding(v, v.findViewById(R.id.web_view), v.findViewById(R.id.progress_view), v.findViewById(R.id.title_bar),
                v.findViewById(R.id.action_container), v.findViewById(R.id.action_button))
        }
    }
}
