/*
 * Sends shopping events to Firebase Analytics. Each public method builds a Bundle of parameters
 * and logs it under the event name taken from an AnalyticsEventType value. Every method wraps its
 * work in a catch-all, so a failure while building or logging an event is dropped and never
 * reaches the caller.
 */
package app.util2;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.enum_package.AnalyticsEventType;

/**
 * Firebase Analytics event logging helpers.
 */
public class AnalyticsEvents {

    /**
     * Looks up the analytics instance for the given context on every call. Nothing is cached in
     * this class.
     */
    private static FirebaseAnalytics getAnalytics(Context context) {
        return FirebaseAnalytics.getInstance(context);
    }

    /**
     * The int price is stored as a double and the quantity is widened to a long. For example, a
     * price of 250 is logged as 250.0.
     */
    public static void logAddToCart(Context context, String itemId, String itemName, int price, int quantity) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", itemId);
            bundle.putString("item_name", itemName);
            bundle.putString("currency", "TWD");
            bundle.putDouble("price", price);
            bundle.putLong("quantity", quantity);
            getAnalytics(context).logEvent(AnalyticsEventType.ADD_TO_SHOPPING_CART.getValue(), bundle);
        } catch (Exception e) {
        }
    }

    public static void logOpenCart(Context context) {
        try {
            Bundle bundle = new Bundle();
            // The open-cart event always carries a fixed quantity of 1 and no other parameters.
            bundle.putLong("quantity", 1);
            getAnalytics(context).logEvent(AnalyticsEventType.OPEN_SHOPPING_CART.getValue(), bundle);
        } catch (Exception e) {
        }
    }

    public static void logProductClick(Context context, String transactionId, String source) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("transaction_id", transactionId);
            bundle.putString("source", source);
            getAnalytics(context).logEvent(AnalyticsEventType.PRODUCT_CLICK.getValue(), bundle);
        } catch (Exception e) {
        }
    }

    public static void logPurchase(Context context, ShoppingCartListItem cart, String transactionId) {
        try {
            // The payment event is skipped when the cart is null or the transaction id is null or
            // empty.
            if (cart != null && transactionId != null && !transactionId.isEmpty()) {
                Bundle bundle = new Bundle();
                bundle.putString("transaction_id", transactionId);
                bundle.putString("currency", "TWD");
                bundle.putDouble("price", cart.totalPrice);
                // Quantity is the number of entries in cart.details, whatever quantity each entry
                // holds. A cart with two lines of three units each reports 2.
                bundle.putLong("quantity", cart.details.size());
                bundle.putLong("shippingFee", cart.shippingFeeCalculation);
                getAnalytics(context).logEvent(AnalyticsEventType.PAYMENT_COMPLETED.getValue(), bundle);
            }
        } catch (Exception e) {
        }
    }

    public static void logRemoveFromCart(Context context, String itemId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("item_id", itemId);
            // Removal reports a quantity of 1 because the method takes no quantity argument.
            bundle.putLong("quantity", 1);
            getAnalytics(context).logEvent(AnalyticsEventType.REMOVE_FROM_SHOPPING_CART.getValue(), bundle);
        } catch (Exception e) {
        }
    }
}
