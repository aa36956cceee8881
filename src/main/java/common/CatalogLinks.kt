package common

/** The page a product view is counted for (the tracker's source of a product view). */
enum class PageView(val value: String) {
    HOME("home"),
    PRODUCT("product"),
    CART("cart"),
    CATEGORY_LIST("category_list"),
    SEARCH_RESULT("search_result"),
    SPECIAL("special"),
    RATING("rating"),
    OUTFIT_DETAIL("outfit_detail"),
}

/** The shop's web host: the links the K screens share open the app (its deep links) or the site. */
const val SHOP_LINK_HOST = "store.example"

/** A product's link; [secure] picks https. */
fun productLink(productId: String, secure: Boolean): String = link(secure, "detail/$productId")

/** Shared links of the K catalog pages. */
object ShopWindowLinks {
    fun build(id: String, secure: Boolean): String = link(secure, "shopwindow/$id")
}

object LinkBuilder {
    fun buildOutfitStyleLink(id: String, secure: Boolean): String = link(secure, if (id.isBlank()) "stylebook" else "stylebook/$id")
}

private fun link(secure: Boolean, path: String) = (if (secure) "https://" else "http://") + SHOP_LINK_HOST + "/" + path
