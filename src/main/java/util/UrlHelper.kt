package util

import android.net.Uri
import app.network.ApiClientProvider

/**
 * Pages of the shop's site (store.example) the checkout opens; with the `shop.api.base` setting
 * they come from the server it names.
 */
object UrlHelper {
    /** The card payment page of an order (https when [secure]). */
    fun buildUrl(secure: Boolean, orderId: String): String =
        site(secure) + "payment/card/" + Uri.encode(orderId)

    /** The terms an overseas order (of this country and payment type number) is placed under. */
    fun agreementUrl(country: String, paymentType: Int): String =
        Uri.parse(site(true) + "payment/agreement").buildUpon()
            .appendQueryParameter("country", country)
            .appendQueryParameter("type", paymentType.toString())
            .build().toString()

    private fun site(secure: Boolean): String =
        ApiClientProvider.baseUrlFor(if (secure) "https://store.example/" else "http://store.example/")
}
