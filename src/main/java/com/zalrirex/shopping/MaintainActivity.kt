package com.zalrirex.shopping

import Wb.o_2
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.addCallback
import androidx.lifecycle.lifecycleScope
import databinding.MaintainBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import utils.ClientReleaser
import utils.IntentLauncher
import utils.RequestFactory

class MaintainActivity : BaseActivity() {

    lateinit var okhttp: OkHttpClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = MaintainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val siteUrl = intent.getStringExtra("key_url")

        if (siteUrl != null) {
            binding.webView.apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        // A null request becomes the string "null", which has no host.
                        val url = request?.url.toString()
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
                                IntentLauncher.launch(this@MaintainActivity, Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            }
                        }
                        // Always true, so this WebView never follows a link unaltered.
                        return true
                    }
                }
                loadUrl(siteUrl)
            }
        }

        // Registered disabled, so back presses keep their default handling.
        onBackPressedDispatcher.addCallback(this, false) {}
    }

    private fun isSiteHost(host: String?): Boolean {
        // A missing host sends the link to an external app.
        val name = host?.lowercase() ?: return false
        // Matches the bare domain or a subdomain; the leading dot keeps hosts like "xlativ.com"
        // out.
        return name == "zalrirex.com" || name.endsWith(".zalrirex.com")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume; the screen closes once the status check reports up.
        lifecycleScope.launch(Dispatchers.IO) {
            val isUp = o_2.j0(RequestFactory.fetchStatus(okhttp))
            if (isUp) {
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
