package util

import app.network.ApiClientProvider
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * The two plain calls around maintenance, made with the injected OkHttpClient on the caller's
 * (IO) thread against the shop's API host (or the `shop.api.base` setting).
 */
object RequestFactory {

    private fun get(okhttp: OkHttpClient, path: String): String {
        val request = Request.Builder().url(ApiClientProvider.baseUrlFor("https://api.shop.example/") + path).build()
        return okhttp.newCall(request).execute().use { response ->
            if (response.code != 200) "" else response.body?.string().orEmpty()
        }
    }

    /**
     * The page to show while the shop is under maintenance, blank when it is not (and when the
     * call fails).
     */
    fun fetchDeepLink(okhttp: OkHttpClient): String =
        runCatching { get(okhttp, "v1/systems/maintenance/page").trim().removeSurrounding("\"") }.getOrDefault("")

    /** "true" once the service is up again, "false" while it is not or cannot be reached. */
    fun fetchStatus(okhttp: OkHttpClient): String =
        runCatching { JSONObject(get(okhttp, "v1/systems/status")).optBoolean("up", false).toString() }.getOrDefault("false")
}
