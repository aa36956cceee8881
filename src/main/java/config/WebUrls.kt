package config

import android.net.Uri
import app.util2.AppUtils
import com.zalrirex.shopping.R

/**
 * The pages of the shop's site the K screens open (the site's own addresses; the web view takes
 * them to the server the `shop.api.base` setting names). [isProd]: the production site, the only
 * one this build knows, so both give it.
 */
object WebUrls {
    fun termsUrl(isProd: Boolean): String = AppUtils.getString(R.string.login_service_agree_url)

    fun privacyUrl(isProd: Boolean): String = AppUtils.getString(R.string.privacy_policy_url)

    fun accountDeletionUrl(isProd: Boolean): String = AppUtils.getString(R.string.delete_account_url)

    /** Where the app is downloaded (shared with "share the app"). */
    fun downloadUrl(isProd: Boolean): String = "https://play.google.com/store/apps/details?id=tw.com.zalrirex.shopping"

    /** The support form, told the app's version and the device. */
    fun supportUrl(isProd: Boolean, version: String, deviceId: String): String =
        Uri.parse(AppUtils.getString(R.string.about_us_url).substringBeforeLast('/') + "/support").buildUpon()
            .appendQueryParameter("version", version)
            .appendQueryParameter("device", deviceId)
            .build().toString()
}
