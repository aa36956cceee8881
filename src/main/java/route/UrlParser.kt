package route

import android.net.Uri

/** What a link is about, as far as the customer service goes. */
enum class CustomerServiceType { CUSTOMER_SERVICE, OTHER }

/** Reads what a link (https, on any host) is about. */
object UrlParser {
    /** A link's [type], and the order it names ("" for none). */
    class Result(val type: CustomerServiceType, val orderNo: String)

    /** A link to the online service (/customerserviceonline[/{orderNo}]) is CUSTOMER_SERVICE. */
    fun parse(url: String): Result {
        val segments = Uri.parse(url).pathSegments
        return if (segments.firstOrNull().equals("customerserviceonline", ignoreCase = true)) {
            Result(CustomerServiceType.CUSTOMER_SERVICE, segments.getOrNull(1).orEmpty())
        } else {
            Result(CustomerServiceType.OTHER, "")
        }
    }
}
