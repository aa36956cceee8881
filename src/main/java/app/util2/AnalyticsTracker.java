package app.util2;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;

import analytics.AnalyticsTrackerHolder;

import com.google.android.gms.analytics.e_2;
import com.google.android.gms.analytics.h_2;
import com.google.android.gms.analytics.k_2;

import e4.a_2;
import e4.b_2;

import k2.a0_2;

import l2.o_2;

import org.json.JSONArray;
import org.json.JSONObject;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;
import tw.com.zalrirex.shopping.enum_package.EventAction;
import tw.com.zalrirex.shopping.enum_package.EventCategory;
import tw.com.zalrirex.shopping.enum_package.PaymentFlowLabel;

public class AnalyticsTracker {

  private static o_2 facebookLogger;
  private static String contentType = "product";
  private static String currency = "TWD";

  public static void init(Context context, Application application) {
    a0_2.V(AppUtils.getString2(R.string.app_id_for_facebook));
    o_2.a(application);
    facebookLogger = o_2.g(context);
  }


  public static void logAppStart(Context context) {
  }

  public static void logRemoveFromCart(Context context, String sn, String name) {
    k_2 tracker = getAnalyticsTracker(context);
    if (tracker == null) {
      return;
    }

    tracker.f(new e_2().f(EventCategory.PRODUCT.getValue())
        .e(EventAction.PRODUCT_REMOVE_FROM_SHOPPING_CART.getValue())
        .g(sn)
        .b());

    h_2 builder = new h_2();
    b_2 action = new b_2("remove");
    a_2 product = new a_2().b(sn).c(name);
    builder.a(product);
    builder.d(action);
    tracker.f(builder.b());
  }

  public static void logAddToCart(Context context, String sn, String name, int price, int count) {
    k_2 tracker = getAnalyticsTracker(context);
    if (tracker == null) {
      return;
    }
    tracker.f(new e_2().f(EventCategory.PRODUCT.getValue())
        .e(EventAction.PRODUCT_ADD_TO_SHOPPING_CART.getValue())
        .g(sn)
        .b());

    h_2 builder = new h_2();
    b_2 action = new b_2("add");
    a_2 product = new a_2().b(sn).c(name).d((double) price).e(count);
    builder.a(product);
    builder.d(action);
    tracker.f(builder.b());

    Bundle parameters = new Bundle();

    parameters.putString("fb_content_type", contentType);
    parameters.putString("fb_content_id", sn);
    parameters.putString("fb_currency", currency);

    ShoppingCartListDetailItem item = new ShoppingCartListDetailItem();
    item.sn = sn;
    item.count = count;
    item.price = price;

    parameters.putString("fb_content", buildItemJson(item));

    getFacebookLogger(context).d("fb_mobile_add_to_cart", price,
        parameters);
  }

  public static void logClick(Context context, String id, String value, String actionId) {
    k_2 tracker = getAnalyticsTracker(context);
    h_2 builder = new h_2();
    b_2 action = new b_2("click");
    action.a(actionId);
    a_2 product = new a_2().b(id).c(value);
    builder.a(product);
    builder.d(action);
    tracker.f(builder.b());
  }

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

    getFacebookLogger(context).d("fb_mobile_content_view", price,
        parameters);
  }

  public static void logCheckoutStarted(Context context, ShoppingCartListItem shoppingCartListItem) {
    Bundle parameters = new Bundle();

    parameters.putString("fb_content_type", contentType);
    parameters.putString("fb_content", buildItemsJson(shoppingCartListItem.details));
    parameters.putInt("fb_num_items", shoppingCartListItem.totalCount);
    parameters.putInt("fb_payment_info_available", 1);
    parameters.putString("fb_currency", currency);

    getFacebookLogger(context).e("fb_mobile_initiated_checkout", parameters);
  }

  public static void logPurchase(Context context, ShoppingCartListItem shoppingCartListItem, String orderNo) {
    k_2 tracker = getAnalyticsTracker(context);
    if (tracker == null) {
      return;
    }

    if (shoppingCartListItem == null || orderNo == null) {
      return;
    }

    tracker.f(new e_2().f(EventCategory.PAYMENT.getValue())
        .e(EventAction.PAYMENT_FLOW.getValue())
        .g(PaymentFlowLabel.PAYMENT_FLOW_COMPLETED.getValue())
        .b());

    h_2 builder = new h_2();
    b_2 action = new b_2("purchase");

    action.b(orderNo);
    action.c((double) shoppingCartListItem.totalPrice);
    action.d((double) shoppingCartListItem.shippingFeeCalculation);
    for (ShoppingCartListDetailItem product : shoppingCartListItem.details) {
      if (product.selected) {
        a_2 item = new a_2().b(product.getSn())
            .c(product.getName())
            .d((double) product.price)
            .e(product.count)
            .a(product.eventNo);
        builder.a(item);
      }
    }
    builder.d(action);
    tracker.f(builder.b());

    Bundle parameters = new Bundle();

    parameters.putInt("fb_success", 1);
    parameters.putInt("fb_num_items", shoppingCartListItem.totalCount);
    parameters.putString("fb_content_type", contentType);
    parameters.putString("fb_content_id", buildItemIdsJson(shoppingCartListItem.details));
    parameters.putString("fb_content", buildItemsJson(shoppingCartListItem.details));
    parameters.putString("fb_currency", currency);

    getFacebookLogger(context).f(
        BigDecimal.valueOf(shoppingCartListItem.totalPrice),
        Currency.getInstance(currency),
        parameters);
  }

  public static void logPaymentStart(Context c) {
    k_2 tracker = getAnalyticsTracker(c);
    if (tracker == null) {
      return;
    }

    e_2 builder =
        new e_2().f(EventCategory.PAYMENT.getValue())
            .e(EventAction.PAYMENT_FLOW.getValue())
            .g(PaymentFlowLabel.PAYMENT_FLOW_SHOPPING_CART.getValue());
    tracker.f(builder.b());
  }

  public static void logSearch(Context c, String searchString, boolean didUseSmartSearch) {
    Bundle parameters = new Bundle();

    parameters.putString("fb_content_type", contentType);
    parameters.putString("fb_search_string", searchString);
    parameters.putInt("fb_success", 1);

    getFacebookLogger(c).e("fb_mobile_search", parameters);
  }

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
    k_2 tracker = getAnalyticsTracker(c);
    if (tracker == null) {
      return;
    }
    tracker.k(c.getClass().getSimpleName());
    h_2 builder = new h_2();
    tracker.f(builder.b());
  }

  private static o_2 getFacebookLogger(Context c) {
    if (facebookLogger == null) {
      facebookLogger = o_2.g(c);
    }
    return facebookLogger;
  }

  private static k_2 getAnalyticsTracker(Context c) {
    return AnalyticsTrackerHolder.getTracker(c);
  }
}
