/*
 * Shows the credit-card payment failure screen. The toolbar's left action and the system back
 * button both lead the same way: they set the shared current page to the shopping cart and close
 * every screen except Home.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.base2.BaseActivity;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.CreditCardPaymentFailLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

import config.DisplayConfig;

public class PaymentFailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_fail);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        backLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.credit_card_payment_fail));

        CreditCardPaymentFailLayout creditCardPaymentFailLayout = findViewById(R.id.credit_card_payment_fail_layout);
        setLeftClickListener(new PaymentFailCartClickListener());
    }

    private class PaymentFailCartClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            goToShoppingCart();
        }
    }

    /**
     * The current page is set before the other screens are closed, the same order that goHome uses
     * in PasswordSettingActivity.
     */
    private void goToShoppingCart() {
        DisplayConfig.currentPage = PageType.SHOPPING_CART.getValue();
        ZalrirexApplication.finishAllExceptHome();
    }

    @Override
    public void onBackPressed() {
        goToShoppingCart();
    }
}
