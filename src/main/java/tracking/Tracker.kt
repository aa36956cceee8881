/*
 * Sends app events to Firebase Analytics and leaves Bugsnag breadcrumbs. The events cover screen
 * entries and exits, product views and favourites, searches, promotions, and cart, checkout,
 * payment and purchase steps. Each call gets the analytics instance from the application context
 * and builds a fresh bundle, so the class holds no state beyond the context. Product events go
 * through log and are keyed by product id. Cart events go through cartBundle, which turns every
 * cart line into an item bundle keyed by SKU id.
 */
package tracking

import android.content.Context
import android.os.Bundle
import com.bugsnag.android.Bugsnag
import com.google.firebase.analytics.FirebaseAnalytics
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import proto.Product
import proto.CreateOrderResponse
import proto.PaymentType
import proto.ProductMeta
import proto.ShoppingCart

/**
 * Screen tracking of the K screens: entering a screen logs a screen_view event and leaves an
 * error-report breadcrumb; leaving it leaves a breadcrumb.
 */
@Singleton
class Tracker @Inject constructor(@ApplicationContext private val context: Context) {

    fun trackScreenEntered(screenName: String) {
        FirebaseAnalytics.getInstance(context).logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            Bundle().apply { putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName) },
        )
        // Bugsnag attaches breadcrumbs to later error reports, so a report shows which screens
        // were entered and left just before it.
        Bugsnag.leaveBreadcrumb("enter $screenName")
    }

    fun trackScreenExited(screenName: String) {
        Bugsnag.leaveBreadcrumb("exit $screenName")
    }

    /** A product page seen, with the page it was opened from. */
    fun trackView(product: Product, source: String) {
        log(FirebaseAnalytics.Event.VIEW_ITEM, product.meta.productId, product.meta.name, source)
    }

    fun trackFavorite(product: Product) {
        log(FirebaseAnalytics.Event.ADD_TO_WISHLIST, product.meta.productId, product.meta.name, "")
    }

    /** A search, and whether it found products. */
    fun trackSearch(keyword: String, found: Boolean) {
        FirebaseAnalytics.getInstance(context).logEvent(
            FirebaseAnalytics.Event.SEARCH,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.SEARCH_TERM, keyword)
                // SUCCESS is sent as a long: 1 when the search found products, 0 otherwise.
                putLong(FirebaseAnalytics.Param.SUCCESS, if (found) 1L else 0L)
            },
        )
    }

    /** A promotion (a sales event) chosen. */
    fun track(id: String, title: String) {
        // Logged directly rather than through log, because promotions use the promotion id and
        // name instead of the item fields.
        FirebaseAnalytics.getInstance(context).logEvent(
            FirebaseAnalytics.Event.SELECT_PROMOTION,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.PROMOTION_ID, id)
                putString(FirebaseAnalytics.Param.PROMOTION_NAME, title)
            },
        )
    }

    private fun log(event: String, id: String, name: String, source: String) {
        FirebaseAnalytics.getInstance(context).logEvent(
            event,
            Bundle().apply {
                putString(FirebaseAnalytics.Param.ITEM_ID, id)
                putString(FirebaseAnalytics.Param.ITEM_NAME, name)
                // An empty source omits the list name, so trackFavorite, which passes "", logs
                // only the id and name.
                if (source.isNotEmpty()) putString(FirebaseAnalytics.Param.ITEM_LIST_NAME, source)
            },
        )
    }

    fun viewCart(cart: ShoppingCart) = logCart(FirebaseAnalytics.Event.VIEW_CART, cart, null)

    fun beginCheckout(cart: ShoppingCart, value: Double) = logCart(FirebaseAnalytics.Event.BEGIN_CHECKOUT, cart, value)

    fun removeFromCart(skuId: String, quantity: Int, meta: ProductMeta) {
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.REMOVE_FROM_CART, Bundle().apply {
            // Sends a single item with the removed quantity and no currency or value, unlike the
            // cart-wide events.
            putParcelableArray(FirebaseAnalytics.Param.ITEMS, arrayOf(item(skuId, meta.name, quantity)))
        })
    }

    fun logAddPaymentInfo(cart: ShoppingCart, value: Double, type: PaymentType) {
        // Starts from the cart bundle (currency, value and items) and adds the payment type's enum
        // name.
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.ADD_PAYMENT_INFO, cartBundle(cart, value).apply {
            putString(FirebaseAnalytics.Param.PAYMENT_TYPE, type.name)
        })
    }

    fun logPurchase(orderId: String, value: Double, quantity: Int, shipping: Double, cartInfo: CreateOrderResponse.CartInfo) {
        // Purchase carries totals only, with no item list, and the cart info's total goes only
        // into the breadcrumb.
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.PURCHASE, Bundle().apply {
            putString(FirebaseAnalytics.Param.TRANSACTION_ID, orderId)
            putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY)
            putDouble(FirebaseAnalytics.Param.VALUE, value)
            putDouble(FirebaseAnalytics.Param.SHIPPING, shipping)
            putLong(FirebaseAnalytics.Param.QUANTITY, quantity.toLong())
        })
        Bugsnag.leaveBreadcrumb("purchase $orderId ${cartInfo.total}")
    }

    private fun logCart(event: String, cart: ShoppingCart, value: Double?) {
        FirebaseAnalytics.getInstance(context).logEvent(event, cartBundle(cart, value))
    }

    private fun cartBundle(cart: ShoppingCart, value: Double?) = Bundle().apply {
        putString(FirebaseAnalytics.Param.CURRENCY, CURRENCY)
        // A null value is left out, which is how viewCart sends only currency and items.
        value?.let { putDouble(FirebaseAnalytics.Param.VALUE, it) }
        // A cart with lines a ×2 and b ×1 gives two item bundles, with ids a and b and quantities
        // 2 and 1.
        putParcelableArray(FirebaseAnalytics.Param.ITEMS, cart.itemsList.map { item(it.skuId, it.name, it.quantity) }.toTypedArray())
    }

    private fun item(skuId: String, name: String, quantity: Int) = Bundle().apply {
        putString(FirebaseAnalytics.Param.ITEM_ID, skuId)
        putString(FirebaseAnalytics.Param.ITEM_NAME, name)
        putLong(FirebaseAnalytics.Param.QUANTITY, quantity.toLong())
    }

    private companion object {
        /**
         * Currency code sent with every cart, payment and purchase event.
         */
        const val CURRENCY = "TWD"
    }
}
