/*
 * Runs a credit-card payment inside a WebView. onCreate closes every other activity, hides the
 * toolbar and builds the payment URL from the API base URL, DisplayConfig.orderId and the
 * URL-encoded order param. It then enables JavaScript and loads the page. Each page the WebView
 * starts loading is checked by handlePaymentUrl. The finish-order path closes this screen and
 * opens the payment screen, and the card-fail path opens the payment-fail screen. The back button
 * is ignored, so the user leaves through those two pages.
 */
package tw.com.zalrirex.shopping.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import java.net.URLEncoder;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

import app.navigation.Navigator;
import app.network.ApiClientProvider;

import config.DisplayConfig;

/**
 * 刷卡
 */
public class CreditCardWebViewActivity extends BaseActivity {
    private WebView webView;
    private RelativeLayout.LayoutParams layoutParams;

    @Override
    public void onBackPressed() {
        // 刷卡中不能取消交易
    }

    /**
     * Matching is a case-insensitive substring test on the lowercased URL. For example, a URL
     * containing "/Shopping/FinishOrder?x=1" takes the first branch. Any other URL changes nothing
     * and keeps loading.
     */
    private void handlePaymentUrl(String url) {
        String urlLower = url.toLowerCase();

        if (urlLower.contains("shopping/finishorder")) {
            // This screen is finished first, and the next screen is opened from the same context
            // only when intentModel.order is present.
            ZalrirexApplication.finishActivity(context);

            if (intentModel != null && intentModel.order != null)
                // 刷卡完成, 顯示支付完成畫面
                new Navigator().openPayment(context, intentModel.order);
        } else if (urlLower.contains("shopping/creditcardpayfail")) {
            ZalrirexApplication.finishActivity(context);

            if (intentModel != null && intentModel.order != null)
                // 刷卡失敗
                new Navigator().openPaymentFail(context, intentModel.order);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_card_web_view);

        webView = findViewById(R.id.credit_card_web_view);
        toolbar.setVisibility(View.GONE);

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        webView.setLayoutParams(layoutParams);

        // 刷卡時, 只保留最上層的 CreditCardWebViewActivity
        ZalrirexApplication.finishOtherActivities(context);

        // 開始刷卡
        if (intentModel != null && intentModel.order != null) {
            String encodedParam = "";

            // If encoding throws, encodedParam stays empty and the page still loads with an empty p
            // parameter.
            try {
                encodedParam = URLEncoder.encode(intentModel.order.param);
            } catch (Exception e) {

            }

            // For orderId 123 the URL becomes the base URL followed by
            // "Shopping/Payment/123?view=app&p=" and the encoded param.
            String url = ApiClientProvider.baseUrlFor("https://m.shop.example/") + "Shopping/Payment/" + DisplayConfig.orderId + "?view=app&p=" + encodedParam;

            webView.getSettings().setJavaScriptEnabled(true);
            // onPageStarted runs for each page the WebView starts loading, so a result page is
            // detected as soon as it begins to load.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    handlePaymentUrl(url);
                }
            });

            webView.loadUrl(url);
        }
    }
}
