/*
 * Shows a maintenance screen that loads a site URL from the launching intent into a WebView. Links
 * on the site's host stay in that WebView, and all other links go to external apps. Each time the
 * screen resumes, it checks a status on a background dispatcher and closes itself when that status
 * reads as true.
 */
package com.zalrirex.shopping

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import databinding.MaintainBinding
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import util.ClientReleaser
import util.IntentLauncher
import util.RequestFactory

@AndroidEntryPoint(BaseActivity::class)
class MaintainActivity : Hilt_MaintainActivity() {

    @Inject
    lateinit var okhttp: OkHttpClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MaintainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // If the extra is absent, the WebView is left unconfigured and nothing loads.
        val siteUrl = intent.getStringExtra("key_url")

        if (siteUrl != null) {
            binding.webView.apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        val url = request?.url.toString()
                        // Site links are reloaded with app=true appended, so each one passes
                        // through this method again before it loads.
                        if (isSiteHost(Uri.parse(url).host)) {
                            // Append app=true to site links and keep them in this WebView
                            val appUrl = Uri.parse(url).buildUpon()
                                .appendQueryParameter("app", "true")
                                .build()
                                .toString()
                            loadUrl(appUrl)
                        } else {
                            // Hand other links to an external app
                            runCatching {
                                // runCatching drops any failure of the launch, such as no app
                                // being able to handle the link.
                                IntentLauncher.launch(this@MaintainActivity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            }
                        }
                        // Returning true for every request stops the WebView from navigating by
                        // itself, so only the explicit loadUrl or the external launch takes
                        // effect.
                        return true
                    }
                }
                loadUrl(siteUrl)
            }
        }

        onBackPressedDispatcher.addCallback(this, false) {}
    }

    private fun isSiteHost(host: String?): Boolean {
        val name = host?.lowercase() ?: return false
        // The check ignores case and needs a leading dot for subdomains: "Shop.Zalrirex.com"
        // passes, while "notzalrirex.com" fails.
        return name == "zalrirex.com" || name.endsWith(".zalrirex.com")
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch(Dispatchers.IO) {
            val isUp = RequestFactory.fetchStatus(okhttp).toBoolean()
            if (isUp) {
                // The activity finishes only when the status is true, and finish() is run on the
                // main dispatcher.
                withContext(Dispatchers.Main) { finish() }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        ClientReleaser.release(null)
    }

    companion object
}
