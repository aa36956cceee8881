/*
 * Shows a card payment page for an order in an embedded web view, and moves on to the result
 * screen once the page reaches a result address or five minutes pass. The page address is built
 * from the order ID and a meta query parameter, both taken from navigation arguments. Both web
 * client callbacks send each URL change to handleUrl. The back button is swallowed for as long as
 * the fragment lives.
 */
package com.zalrirex.shopping.ui.shoppingcart.payment.creditcard

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import auth.AuthManager
import common.BaseFragment
import creditcard.CreditCardFragmentArgs
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentCreditCardBinding
import datastore.DataStoreRepository
import util.NavigationHelper
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import util.UrlHelper

@AndroidEntryPoint(BaseFragment::class)
class CreditCardFragment : Hilt_CreditCardFragment<FragmentCreditCardBinding>() {

    @Inject
    @Suppress("unused")
    lateinit var lifecycleHelper: AuthManager

    /**
     * Handed to the base class through getRepository.
     */
    @Inject
    @Suppress("unused")
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Supplies orderId, used for the page URL and the result screen, and meta, appended as a query
     * parameter.
     */
    private val args by navArgs<CreditCardFragmentArgs>()

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentCreditCardBinding {
        return FragmentCreditCardBinding.inflate(inflater, container, false)
    }

    override fun getRepository(): DataStoreRepository {
        return dataStoreRepository
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 註冊返回鍵攔截器，防止使用者在信用卡付款過程中返回
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            // handleBackPressed has an empty body, so a back press is consumed and does nothing.
            handleBackPressed(this)
        }
    }

    /**
     * 處理返回鍵事件
     */
    private fun handleBackPressed(callback: OnBackPressedCallback) {
        // 覆寫預設行為，不允許使用者透過返回鍵離開付款頁面
    }

    override fun onDestroyView() {
        binding.c.destroy()
        super.onDestroyView()
    }

    override fun onReload(savedInstanceState: Bundle?) {
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 五分鐘逾時機制
        scheduleSessionTimeout()

        binding.c.apply {
            settings.apply {
                // These settings let the loaded page run scripts and use DOM and database storage.
                javaScriptEnabled = true
                domStorageEnabled = true
                databaseEnabled = true
            }
            webChromeClient = WebChromeClient()
            webViewClient =
                object : WebViewClient() {
                    override fun doUpdateVisitedHistory(
                        view: WebView?,
                        url: String?,
                        isReload: Boolean,
                    ) {
                        // This callback also fires for history changes made in the page itself,
                        // which do not reload the page, so handleUrl sees those URLs as well. It
                        // reads the view's current URL rather than the url parameter.
                        super.doUpdateVisitedHistory(view, url, isReload)
                        handleUrl(view?.url)
                    }

                    override fun onPageFinished(
                        view: WebView,
                        url: String,
                    ) {
                        // Page callbacks can arrive after the view is destroyed, so the binding is
                        // touched only while the view is alive.
                        if (!isViewAlive()) return
                        binding.b.hide()
                        handleUrl(view.url)
                    }
                }
            // The query parameter value is encoded by Uri.Builder, so a meta of "a b" is sent as
            // "a%20b".
            val url =
                UrlHelper.buildUrl(secure = true, orderId = args.orderId)
            loadUrl(
                Uri.parse(url).buildUpon()
                    .appendQueryParameter("meta", args.meta)
                    .build()
                    .toString(),
            )
        }
    }

    /**
     * 安排 session 逾時
     * 五分鐘後若頁面仍在則導航至結果頁
     */
    private fun scheduleSessionTimeout() {
        // The view lifecycle scope cancels this timer when the view is destroyed. The 300000 ms
        // equal five minutes.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(300000)
            if (isViewAlive()) {
                // Goes to the result screen with the same order ID whatever state the payment page
                // is in.
                NavigationHelper.navigate(
                    findNavController(),
                    CreditCardDirections.actionCreditCardToResult(args.orderId),
                )
            }
        }
    }

    /**
     * 監聽 URL 變化
     * 當偵測到付款結果頁面時關閉並導航至結果頁
     */
    private fun handleUrl(url: String?) {
        if (url != null &&
            url.contains("store.example") &&
            (url.contains("creditcard") || !url.contains("payment"))
        ) {
            NavigationHelper.navigate(
                findNavController(),
                CreditCardDirections.actionCreditCardToResult(args.orderId),
            )
        }
    }

    override fun getScreenName(): String {
        return "CreditCardFragment"
    }

    companion object
}
