/*
 * Builds a screen with a WebView above a fixed contact-service bar and loads the account deletion
 * page into it during construction. Every http, https or app deep-link navigation goes back
 * through loadUrl, which turns the deep-link scheme into https and adds view=app to the query;
 * other schemes open outside the app. Page titles are trimmed and passed to the title callback,
 * and goBack walks web history, skipping fragment entries, before it closes the activity.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.AttributeSet
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import app.navigation.ClickThrottle
import app.navigation.Navigator
import app.navigation.SingleClickGate
import app.util2.AppUtils
import java.net.URL
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.application.ZalrirexApplication
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView

class DeleteAccountLayout(context: Context, attrs: AttributeSet) :
        RelativeLayout(context, attrs) {

    /**
     * Receives the cleaned page titles; it is set after construction, so any title that arrives
     * before then is not delivered.
     */
    interface TitleCallback {
        fun onTitleChanged(title: String)
    }

    private var webView: WebView? = null
    private var arrowListView: ZalrirexArrowListView? = null
    private var titleCallback: TitleCallback? = null

    private val webViewClient = DeleteAccountWebViewClient(this)
    private val webChromeClient: WebChromeClient = TitleChromeClient(this)


    /**
     * The two client fields are declared above this block, so they are already assigned when
     * init() gives them to the WebView; property initializers and init blocks run in source order.
     */
    init {
        init()
    }

    /**
     * The bar must be built before the WebView, because the WebView's ABOVE rule reads the bar's
     * generated id.
     */
    fun init() {
        initBackground()
        initArrowListView()
        initWebView()
        // load url
        loadUrl(AppUtils.getString(R.string.delete_account_url))
    }

    fun setTitleCallback(callback: TitleCallback) {
        titleCallback = callback
    }

    private fun loadUrl(url: String) {
        val query = "view=app"
        try {
            var checkUrl = url
            val deepLinkProtocol = "${AppUtils.getString(R.string.app_deep_link_protocol)}:"
            if (checkUrl.startsWith(deepLinkProtocol)) {
                checkUrl = checkUrl.replace(deepLinkProtocol, "https:")
            }
            val connectingUrl = URL(checkUrl)
            val host = connectingUrl.host
            // When the gate refuses, nothing is loaded at all.
            if (!SingleClickGate.tryPass()) {
                return
            }

            // This is a plain substring test, so a URL that holds view=app anywhere is loaded as
            // is.
            val contains = checkUrl.contains(query)
            val loadUrl =
                    if (contains) {
                        checkUrl
                    } else {
                        val protocol = connectingUrl.protocol
                        val port = if (connectingUrl.port == -1) "" else ":${connectingUrl.port}"
                        val path = connectingUrl.path
                        val urlQuery = connectingUrl.query
                        val newQuery = if (urlQuery.isNullOrEmpty()) query else "$urlQuery&$query"
                        val ref = connectingUrl.ref
                        val fragment = if (ref.isNullOrEmpty()) "" else "#$ref"
                        "$protocol://$host$port${path}?$newQuery$fragment"
                    }
            webView?.loadUrl(loadUrl)
        } catch (e: Exception) {
            (context as Activity).finish()
        }
    }

    private fun initBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line))
    }

    /**
     * The bar is pinned to the bottom at 52dp with a 10dp top margin, and its clicks open online
     * service only when ClickThrottle allows them.
     */
    private fun initArrowListView() {
        arrowListView = ZalrirexArrowListView(context).apply {
            id = generateViewId()
        }
        // 設定客服按鈕
        arrowListView?.hideArrowIcon()
        arrowListView?.setTextColor(R.color.deep_black)
        arrowListView?.setTextSize(R.dimen.font_xx_large)
        arrowListView?.setIconAndTextRes(R.drawable.ic_cs_contact, R.string.contact_service)
        val listLayoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(52f)).apply {
            setMargins(0, AppUtils.dpToPx(10f), 0, 0)
            addRule(ALIGN_PARENT_BOTTOM)
        }

        arrowListView?.layoutParams = listLayoutParams
        arrowListView?.setOnClickListener {
            if (ClickThrottle.allowSlowClick()) {
                Navigator().openOnlineService(context)
            }
        }

        addView(arrowListView)
    }

    private fun initWebView() {
        webView = WebView(context).apply {
            id = generateViewId()
        }
        webView?.webViewClient = webViewClient
        webView?.webChromeClient = webChromeClient
        // With this cache mode, cached copies are used even when expired, and the network is used
        // only when no copy exists.
        webView?.settings?.javaScriptEnabled = true
        webView?.settings?.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView?.setBackgroundColor(AppUtils.getColor(R.color.white))
        val webViewParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT).apply {
            // The WebView fills the space above the bar; 0 is the fallback when the bar is
            // missing.
            addRule(ABOVE, arrowListView?.id ?: 0)
        }

        webView?.layoutParams = webViewParams
        addView(webView)
    }


    internal class DeleteAccountWebViewClient(private val layout: DeleteAccountLayout) : WebViewClient() {
        /**
         * Web and deep links go through loadUrl so they get the same rewriting, other schemes are
         * handed to the system, and returning true cancels the WebView's own load.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            val scheme = Uri.parse(url).scheme?.lowercase()
            if (scheme == "http" || scheme == "https" ||
                    scheme == AppUtils.getString(R.string.app_deep_link_protocol).lowercase()) {
                layout.loadUrl(url)
            } else {
                try {
                    // Non-web schemes such as mailto go to the system, and when no app can handle
                    // the link it is ignored.
                    view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: ActivityNotFoundException) {
                }
            }

            return true
        }
    }

    /**
     * Counts the history steps to go back. Starting at the current entry, each entry whose URL has
     * a '#' is counted and skipped, and counting stops at the first entry without one. Reaching
     * index 0 finishes the activity instead. E.g. for [a, b, b#1] at index 2: b#1 counts 1 and b
     * counts 2, so it goes back 2 to a. For [a#1, b#2] at index 1 it reaches index 0 and finishes.
     */
    fun goBack() {
        webView?.run {
            val backForwardList = copyBackForwardList()
            var currentIndex = backForwardList.currentIndex
            var range = 0
            if (currentIndex >= 0) {
                do {
                    val previousIndex = currentIndex - 1
                    if (currentIndex == 0) {
                        ZalrirexApplication.finishActivity(this@DeleteAccountLayout.context)
                        return
                    }
                    range++
                    val item = backForwardList.getItemAtIndex(currentIndex)
                    val url = item.url
                    if (!url.contains("#") || previousIndex < 0) {
                        break
                    }
                    currentIndex = previousIndex
                } while (true)
            }
            val negRange = 0 - range
            if (canGoBackOrForward(negRange)) {
                goBackOrForward(negRange)
            }
        }
    }

    /**
     * Removes the site-name suffix and the blog prefix from each title, skips a title that is only
     * the bare site name, and maps two fixed page titles to localized strings before it notifies
     * the layout's callback.
     */
    internal class TitleChromeClient(private val layout: DeleteAccountLayout) : WebChromeClient() {
        override fun onReceivedTitle(view: WebView, title: String) {
            super.onReceivedTitle(view, title)
            var trimTitle = title.replace(" - Sample Store", "")
            val blogSub = "${AppUtils.getString(R.string.zalrirex_blog)} - "
            if (trimTitle.startsWith(blogSub)) {
                trimTitle = trimTitle.replace(blogSub, "")
            }
            if (trimTitle != "Sample Store") {
                val valTitle = when (trimTitle) {
                    "刪除會員帳號" -> AppUtils.getString(R.string.delete_account)
                    "服務條款" -> AppUtils.getString(R.string.zalrirex_service_agree)
                    else -> trimTitle
                }
                layout.titleCallback?.onTitleChanged(valTitle)
            }
        }
    }
}
