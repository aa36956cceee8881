/*
 * Hosts a WebView that enables JavaScript and DOM storage and loads a site page built from the
 * navigation argument URL, with app=true appended. onViewCreated sets up the settings, installs a
 * WebViewClient and then starts the first load. When a page finishes, the client hides the
 * progress view, sets the title and may show an action button. It also sends zalrirex.com links
 * either back into this WebView or out through UrlLauncher. onDestroyView destroys the WebView
 * before the base teardown runs.
 */
package com.zalrirex.shopping.ui.webview

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import auth.AuthManager
import common.BaseFragment
import base.WebViewModel
import databinding.WebViewBinding
import datastore.DataStoreRepository
import util.NavigationHelper
import util.UrlLauncher
import app.network.ApiClientProvider
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class WebViewFragment : Hilt_WebViewFragment<WebViewBinding>() {

    /**
     * Navigation arguments supply the url, title and showAction values that the client and the
     * first load read.
     */
    private val viewModel by navArgs<WebViewModel>()
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository
    @Inject
    lateinit var repositoryFactory: AuthManager

    override fun getScreenName(): String = "WebViewFragment"

    override fun onReload(savedInstanceState: Bundle?) {}

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): WebViewBinding =
        WebViewBinding.inflate(inflater, container, false)

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun onDestroyView() {
        binding.webView.destroy()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val webView = binding.webView
        val webSettings = webView.settings
        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        webView.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView, url: String) {
                // The UI is updated only when isViewAlive() is true, because a page can finish
                // loading after the view is torn down.
                if (isViewAlive()) {
                    binding.progressView.hide()
                    val title = viewModel.title
                    // A blank argument title, such as "" or "  ", falls back to the page's own
                    // title.
                    binding.titleBar.setText(if (title.isBlank()) view.title else title)
                    if (viewModel.showAction) {
                        binding.actionContainer.visibility = View.VISIBLE
                        // setOnClickListener replaces the earlier listener, so when several pages
                        // finish, the button still has only one click handler.
                        binding.actionButton.setOnClickListener {
                            NavigationHelper.navigate(
                                findNavController(),
                                WebViewDirections.openAction(),
                            )
                        }
                    }
                }
            }

            override fun shouldOverrideUrlLoading(
                wb: WebView,
                request: WebResourceRequest,
            ): Boolean {
                val url = request.url.toString()

                // Only links whose host is zalrirex.com or one of its subdomains are intercepted;
                // other URLs go to the default handling and load in this WebView.
                val host = request.url.host?.lowercase()
                // "shop.zalrirex.com" passes the suffix check and is intercepted, while
                // "xzalrirex.com" fails both checks. A URL with no host makes the endsWith result
                // null, and null != true, so it gets default handling.
                return if (host != "zalrirex.com" && host?.endsWith(".zalrirex.com") != true) {
                    super.shouldOverrideUrlLoading(wb, request)
                } else {
                    // Links under the starting URL stay in this WebView with app=true appended;
                    // other zalrirex.com links open through UrlLauncher.
                    if (url.contains(viewModel.url)) {
                        // そのページ内で遷移させるのでURL加工後読み込み
                        webView.loadUrl(
                            Uri.parse(url).buildUpon().appendQueryParameter("app", "true").build()
                                .toString(),
                        )
                    } else {
                        // URLを加工せずに開く
                        UrlLauncher.openUrl(view, url)
                    }
                    // Returning true marks the navigation as handled, so WebView does not load the
                    // original request itself.
                    true
                }
            }
        }

        // The first load swaps every "lativprod" in the argument for "https" and resolves the
        // result through siteUrlFor. It then appends app=true, the same marker that intercepted
        // links get.
        webView.loadUrl(
            Uri.parse(ApiClientProvider.siteUrlFor(viewModel.url.replace("lativprod", "https")))
                .buildUpon()
                .appendQueryParameter("app", "true")
                .build()
                .toString(),
        )
    }
}
