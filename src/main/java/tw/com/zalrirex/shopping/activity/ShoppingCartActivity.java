/*
 * Shows the member shopping cart and requires a login. Each resume either opens the login page or
 * resets the layout and asks CartApi for the cart. Results arrive as EventBus events on the main
 * thread while the activity is started. A checkout event is shown through the layout, a ping event
 * shows the empty-cart state, and a plain event starts another load.
 */
package tw.com.zalrirex.shopping.activity;

import cart.CartApi;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.CheckOutCartEvent;
import app.event.PingEvent;
import app.event.PlainEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ShoppingCartLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.navigation.Navigator;

import app.util2.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class ShoppingCartActivity extends BaseActivity {

    private ShoppingCartLayout shoppingCartLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shopping_cart);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        getTitleView().setText(AppUtils.getString(R.string.member_shopping_cart));
        getTitleView().setVisibility(View.VISIBLE);
        getLeftLayout().setVisibility(View.VISIBLE);

        shoppingCartLayout = findViewById(R.id.shopping_cart_layout);
        shoppingCartLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs on every resume, so coming back from the login page while still logged out opens it
        // again.
        if (!AppUtils.isLoggedIn()) {
            new Navigator().openPage(this, PageType.LOGIN);
        } else {
            shoppingCartLayout.resetView();
            loadShoppingCart();
        }
    }

    // 載入購物車資料
    public void loadShoppingCart() {
        // The login check is repeated here because this method is also reached from the PlainEvent
        // handler, not only from onResume.
        if (AppUtils.isLoggedIn()) {
            new CartApi().loadCart(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCheckOutShoppingCartEventMessage(CheckOutCartEvent event) {
        shoppingCartLayout.showCartEvent(this, event, true);
    }

    // 購物車已無商品時
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartNoProductEventMessage(PingEvent event) {

        // Any exception from showNoProduct is caught and dropped, so the handler always returns
        // normally.
        try {
            shoppingCartLayout.showNoProduct();
        } catch (Exception ex) {
        }
    }

    // 重新載入購物車資訊
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShoppingCartPullEvent(PlainEvent event) {
        loadShoppingCart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so cart events posted after onStop never reach this
        // screen.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
