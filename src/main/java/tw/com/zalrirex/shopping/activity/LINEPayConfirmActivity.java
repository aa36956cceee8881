/*
 * Confirms a LINE Pay payment for the order number in the intent model's textD. A confirmed order
 * opens the payment screen. An unconfirmed but repayable order shows LINEPayFailureLayout with a
 * payment-failed title. Any other order opens its detail page, while errors or a missing order
 * number open the order list with "4". Every restart also leaves for that list, and every stop
 * halts the failure view's countdown.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.navigation.Navigator;

import callback.ApiCallback;

import app.dialog.LoadingDialog;

import api.LinePayApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LINEPayFailureLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;

public class LINEPayConfirmActivity extends BaseActivity {

    private RelativeLayout.LayoutParams layoutParams;
    private LINEPayFailureLayout failureLayout;

    private LoadingDialog loadingDialog;

    /*
        ACTION
    */
    private void openOrderFailed() {
        ZalrirexApplication.finishActivity(context);
        new Navigator().openPageWithText(context, PageType.MY_ORDER, "4");
    }

    private void confirmPayment(String orderNo) {
        // The dialog is shown only while the activity is still alive.
        loadingDialog = new LoadingDialog(context, R.style.FullHeightDialog);
        loadingDialog.showIfActivityAlive(this);

        new LinePayApi().confirmOrder(orderNo, new ApiCallback<OrderItem>() {
            @Override
            public void onSuccess(OrderItem orderItem) {
                try {
                    // A successful confirmation closes this page and passes the whole order item
                    // on to the payment screen.
                    if (orderItem.isConfirmSuccess) {
                        ZalrirexApplication.finishActivity(context);
                        new Navigator().openPayment(context, orderItem);
                    } else {
                        // If the order can be repaid, the dialog is swapped for a fresh, unshown
                        // one, and the title and failure view are filled in. Otherwise the order's
                        // detail page opens.
                        if (orderItem.canRePay) {
                            loadingDialog.dismiss();
                            loadingDialog = new LoadingDialog(context, R.style.FullHeightDialog);
                            titleText.setText(AppUtils.getString(R.string.payment_fail));
                            failureLayout.setData(orderItem);
                            failureLayout.setVisibility(View.VISIBLE);
                        } else {
                            ZalrirexApplication.finishActivity(context);
                            new Navigator().openOrderDetail(context, orderItem.orderNo);
                        }
                    }
                } catch (Exception e) {
                    openOrderFailed();
                }
            }

            @Override
            public void onError(String message) {
                // An API error sends the user to the "4" order list. If that navigation throws,
                // the dialog is dismissed instead, and the user stays here.
                try {
                    openOrderFailed();
                } catch (Exception e) {
                    loadingDialog.dismiss();
                    loadingDialog = new LoadingDialog(context, R.style.FullHeightDialog);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_linepay_failed);

        backLayout.setVisibility(View.VISIBLE);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        // The title is made visible here, but its text is set only when the repayable failure case
        // is reached.
        titleText.setVisibility(View.VISIBLE);
        failureLayout = findViewById(R.id.linepay_failed_layout);

        failureLayout.setVisibility(View.GONE);

        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        failureLayout.setLayoutParams(layoutParams);

        // Without an order number, the page closes at once and no confirmation request is sent.
        if (intentModel != null && intentModel.textD != null) {
            confirmPayment(intentModel.textD);
        } else {
            openOrderFailed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    /**
     * Runs each time the activity comes back after being stopped, so returning here always leaves
     * for the "4" order list.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        openOrderFailed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Halts the failure view's countdown whenever the activity leaves the foreground.
        failureLayout.stopCountdown();
    }
}
