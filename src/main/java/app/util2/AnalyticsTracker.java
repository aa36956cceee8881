/*
 * Reports shopping actions to two analytics back ends: Google Analytics hits through a Tracker
 * from AnalyticsTrackerHolder, and Facebook app events through one shared AppEventsLogger. Every
 * method that uses Google Analytics returns early when no tracker is available. That early return
 * also skips any Facebook event the same method would send. Facebook payloads share the product
 * content type and TWD currency. Their fb_content value is a JSON array string built from cart
 * detail items.
 */
package app.util2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

import analytics.AnalyticsTrackerHolder;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder;
import com.google.android.gms.analytics.Tracker;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import com.facebook.FacebookSdk;

import com.facebook.appevents.AppEventsLogger;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.enum_package.EventAction;
import tw.com.zalrirex.shopping.enum_package.EventCategory;
import tw.com.zalrirex.shopping.enum_package.PaymentFlowLabel;

public class AnalyticsTracker {

  /**
   * Set by init, or lazily by getFacebookLogger; static, so one logger serves every call.
   */
  private static AppEventsLogger facebookLogger;
  /**
   * Sent as fb_content_type in every Facebook event this class builds.
   */
  private static String contentType = "product";
  /**
   * Used for fb_currency and, in logPurchase, for Currency.getInstance, which throws if this is
   * not a valid ISO currency code.
   */
  private static String currency = "TWD";

  /**
   * Sets the Facebook application id from a string resource before activating the app, then
   * creates the shared logger from the given context.
   */
  public static void init(Context context, Application application) {
    FacebookSdk.setApplicationId(AppUtils.getString(R.string.app_id_for_facebook));
    AppEventsLogger.activateApp(application);
    facebookLogger = AppEventsLogger.newLogger(context);
  }


  public static void logAppStart(Context context) {
  }

  /**
   * Sends two Google Analytics hits: a product event labeled with the serial, then a screen-view
   * hit carrying a remove ProductAction for that product.
   */
  public static void logRemoveFromCart(Context context, String sn, String name) {
    Tracker tracker = getAnalyticsTracker(context);
    if (tracker == null) {
      return;
    }

    tracker.send(new EventBuilder().setCategory(EventCategory.PRODUCT.getValue())
        .setAction(EventAction.PRODUCT_REMOVE_FROM_SHOPPING_CART.getValue())
        .setLabel(sn)
        .build());

    ScreenViewBuilder builder = new ScreenViewBuilder();
    ProductAction action = new ProductAction("remove");
    Product product = new Product().setId(sn).setName(name);
    builder.addProduct(product);
    builder.setProductAction(action);
    tracker.send(builder.build());
  }

  /**
   * Sends the same two Google Analytics hits as a removal, with price and quantity on the product.
   * It then sends a Facebook add-to-cart event whose value is the unit price, not price times
   * count.
   */
  public static void logAddToCart(Context context, String sn, String name, int price, int count) {
    Tracker tracker = getAnalyticsTracker(context);
    if (tracker == null) {
      return;
    }
    tracker.send(new EventBuilder().setCategory(EventCategory.PRODUCT.getValue())
        .setAction(EventAction.PRODUCT_ADD_TO_SHOPPING_CART.getValue())
        .setLabel(sn)
        .build());

    ScreenViewBuilder builder = new ScreenViewBuilder();
    ProductAction action = new ProductAction("add");
    Product product = new Product().setId(sn).setName(name).setPrice(price).setQuantity(count);
    builder.addProduct(product);
    builder.setProductAction(action);
    tracker.send(builder.build());

    Bundle parameters = new Bundle();

    parameters.putString("fb_content_type", contentType);
    parameters.putString("fb_content_id", sn);
    parameters.putString("fb_currency", currency);

    // A temporary detail item lets buildItemJson produce the cart JSON shape. For example, serial
    // A1, count 2 and price 300 give [{"id":"A1","quantity":2,"item_price":300}].
    ShoppingCartListDetailItem item = new ShoppingCartListDetailItem();
    item.sn = sn;
    item.count = count;
    item.price = price;

    parameters.putString("fb_content", buildItemJson(item));

    getFacebookLogger(context).logEvent("fb_mobile_add_to_cart", price,
        parameters);
  }

  /**
   * Google Analytics only: one screen-view hit with a click ProductAction whose action list is
   * actionId, for a product built from id and value.
   */
  public static void logClick(Context context, String id, String value, String actionId) {
    Tracker tracker = getAnalyticsTracker(context);
    if (tracker == null) {
      return;
    }
    ScreenViewBuilder builder = new ScreenViewBuilder();
    ProductAction action = new ProductAction("click");
    action.setProductActionList(actionId);
    Product product = new Product().setId(id).setName(value);
    builder.addProduct(product);
    builder.setProductAction(action);
    tracker.send(builder.build());
  }

  /**
   * Facebook only, so it is sent even when no Google Analytics tracker exists. The content JSON
   * describes one unit at the given price, which is also the event value.
   */
  public static void logProductView(Context context, String sn, String name, int price) {
    Bundle parameters = new Bundle();

    parameters.putString("fb_content_type", contentType);
    parameters.putString("fb_content_id", sn);
    parameters.putString("fb_currency", currency);

    ShoppingCartListDetailItem item = new ShoppingCartListDetailItem();
    item.sn = sn;
    item.count = 1;
    item.price = price;

    parameters.putString("fb_content", buildItemJson(item));

    getFacebookLogger(context).logEvent("fb_mobile_content_view", price,
        parameters);
  }

  /**
   * Facebook only. fb_content lists only selected details, fb_num_items is the cart's totalCount,
   * and fb_payment_info_available is fixed at 1.
   */
  public static void logCheckoutStarted(Context context, ShoppingCartListItem shoppingCartListItem) {
    Bundle parameters = new Bundle();

    parameters.putString("fb_content_type", contentType);
    parameters.putString("fb_content", buildItemsJson(shoppingCartListItem.details));
    parameters.putInt("fb_num_items", shoppingCartListItem.totalCount);
    parameters.putInt("fb_payment_info_available", 1);
    parameters.putString("fb_currency", currency);

    getFacebookLogger(context).logEvent("fb_mobile_initiated_checkout", parameters);
  }

  public static void logPurchase(Context context, ShoppingCartListItem shoppingCartListItem, String orderNo) {
    Tracker tracker = getAnalyticsTracker(context);
    if (tracker == null) {
      return;
    }

    // A null cart or order number sends nothing to either back end.
    if (shoppingCartListItem == null || orderNo == null) {
      return;
    }

    // A completed payment-flow event precedes the purchase hit; logPaymentStart sends the matching
    // shopping-cart label at the start of the flow.
    tracker.send(new EventBuilder().setCategory(EventCategory.PAYMENT.getValue())
        .setAction(EventAction.PAYMENT_FLOW.getValue())
        .setLabel(PaymentFlowLabel.PAYMENT_FLOW_COMPLETED.getValue())
        .build());

    ScreenViewBuilder builder = new ScreenViewBuilder();
    ProductAction action = new ProductAction("purchase");

    action.setTransactionId(orderNo);
    action.setTransactionRevenue(shoppingCartListItem.totalPrice);
    action.setTransactionShipping(shoppingCartListItem.shippingFeeCalculation);
    // Only selected details become products, each with its event number as the coupon code.
    // Revenue and shipping come from the cart totals, not from summing these items.
    for (ShoppingCartListDetailItem product : shoppingCartListItem.details) {
      if (product.selected) {
        Product item = new Product().setId(product.getSn())
            .setName(product.getName())
            .setPrice(product.price)
            .setQuantity(product.count)
            .setCouponCode(product.eventNo);
        builder.addProduct(item);
      }
    }
    builder.setProductAction(action);
    tracker.send(builder.build());

    Bundle parameters = new Bundle();

    parameters.putInt("fb_success", 1);
    parameters.putInt("fb_num_items", shoppingCartListItem.totalCount);
    parameters.putString("fb_content_type", contentType);
    parameters.putString("fb_content_id", buildItemIdsJson(shoppingCartListItem.details));
    parameters.putString("fb_content", buildItemsJson(shoppingCartListItem.details));
    parameters.putString("fb_currency", currency);

    getFacebookLogger(context).logPurchase(
        BigDecimal.valueOf(shoppingCartListItem.totalPrice),
        Currency.getInstance(currency),
        parameters);
  }

  /**
   * Google Analytics only: marks entry into the payment flow with the shopping-cart label.
   */
  public static void logPaymentStart(Context c) {
    Tracker tracker = getAnalyticsTracker(c);
    if (tracker == null) {
      return;
    }

    EventBuilder builder =
        new EventBuilder().setCategory(EventCategory.PAYMENT.getValue())
            .setAction(EventAction.PAYMENT_FLOW.getValue())
            .setLabel(PaymentFlowLabel.PAYMENT_FLOW_SHOPPING_CART.getValue());
    tracker.send(builder.build());
  }

  /**
   * Facebook only; fb_success is always 1 for a search.
   */
  public static void logSearch(Context c, String searchString, boolean didUseSmartSearch) {
    Bundle parameters = new Bundle();

    parameters.putString("fb_content_type", contentType);
    parameters.putString("fb_search_string", searchString);
    parameters.putInt("fb_success", 1);

    getFacebookLogger(c).logEvent("fb_mobile_search", parameters);
  }

  /**
   * Builds one object with id, quantity and item_price per selected detail. Unselected entries are
   * skipped, so a cart with none selected yields [].
   */
  private static String buildItemsJson(ArrayList<ShoppingCartListDetailItem> shoppingCartListItems) {
    JSONArray array = new JSONArray();
    for(int i = 0 ; i < shoppingCartListItems.size( ) ; i++){
      if (!shoppingCartListItems.get(i).selected) {
        continue;
      }
      JSONObject itemObject = new JSONObject();
      try {
        itemObject.put("id", shoppingCartListItems.get(i).sn);
        itemObject.put("quantity", shoppingCartListItems.get(i).count);
        itemObject.put("item_price", shoppingCartListItems.get(i).price);
        array.put(itemObject);
      } catch (Exception ex) {
      }
    }

    return array.toString();
  }

  /**
   * Same selection rule as buildItemsJson, but emits bare serials. For example, selected A1 and B2
   * with C3 unselected give ["A1","B2"].
   */
  private static String buildItemIdsJson(ArrayList<ShoppingCartListDetailItem> shoppingCartListItems) {
    JSONArray array = new JSONArray();
    for(int i = 0 ; i < shoppingCartListItems.size( ) ; i++){
      if (!shoppingCartListItems.get(i).selected) {
        continue;
      }
      try {
        array.put(shoppingCartListItems.get(i).sn);
      } catch (Exception ex) {
      }
    }

    return array.toString();
  }

  /**
   * Wraps a single item in a one-element array so single-product events share the bulk format; the
   * selected flag is not checked here.
   */
  private static String buildItemJson(ShoppingCartListDetailItem shoppingCartListItem) {
    JSONArray array = new JSONArray();
    JSONObject itemObject = new JSONObject();
    try {
      itemObject.put("id", shoppingCartListItem.sn);
      itemObject.put("quantity", shoppingCartListItem.count);
      itemObject.put("item_price", shoppingCartListItem.price);
      array.put(itemObject);
    } catch (Exception ex) {
    }

    return array.toString();
  }

  public static void logScreenView(Context c) {
    Tracker tracker = getAnalyticsTracker(c);
    if (tracker == null) {
      return;
    }
    // The screen name is the simple class name of the passed context, so an Activity context names
    // the screen after its class. The name stays set on the tracker for hits sent afterwards.
    tracker.setScreenName(c.getClass().getSimpleName());
    tracker.send(new ScreenViewBuilder().build());
  }

  private static AppEventsLogger getFacebookLogger(Context c) {
    if (facebookLogger == null) {
      facebookLogger = AppEventsLogger.newLogger(c);
    }
    return facebookLogger;
  }

  /**
   * Callers treat a null tracker as unavailable and return early.
   */
  private static Tracker getAnalyticsTracker(Context c) {
    return AnalyticsTrackerHolder.getTracker(c);
  }
}
