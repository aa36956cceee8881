/*
 * Receives the invoice detail fetched for the receipt screen and fills in the screen's layout.
 * When the invoice is not a winning one, it also sets the activity's downloadMode and turns the
 * toolbar's right text into a download button. The activity's flagQ chooses a discount button
 * (mode 0) or an invoice button (mode 1). The listener attached to the button reads the activity
 * and orderNo back from this callback.
 */
package tw.com.zalrirex.shopping.activity;

import android.view.View;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.InvoiceDetail;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

import app.util2.AppUtils;
import app.util2.ToastHelper;

class InvoiceDetailCallback implements ApiCallback<InvoiceDetail> {
    final ReceiptInfoActivity activity;
    final String orderNo;
    final String returnOrderNo;

    InvoiceDetailCallback(ReceiptInfoActivity activity, String orderNo, String returnOrderNo) {
        this.activity = activity;
        this.orderNo = orderNo;
        this.returnOrderNo = returnOrderNo;
    }

    @Override
    public void onFailure(String errorMsg) {
        ToastHelper.showError(errorMsg);
        // A failed fetch closes the whole receipt screen rather than leaving it empty.
        ZalrirexApplication.finishActivity(activity.context);
    }

    @Override
    public void onSuccess(InvoiceDetail result) {
        // A null result changes nothing, so the screen stays open with no download button.
        if(result != null){
            activity.receiptDetailLayout.loadInvoiceDetail(orderNo,returnOrderNo,result);
            // Winning invoices get no download button, and downloadMode keeps its default of 0.
            if(!result.isWinningInvoice){
                if (activity.intentModel.flagQ){
                    //tax
                    activity.downloadMode = 0;
                    activity.rightText.setVisibility(View.VISIBLE);
                    activity.rightText.setText(AppUtils.getString(R.string.download_discount));
                    activity.rightText.setOnClickListener(new DiscountClickListener(this));
                }else{
                    activity.downloadMode = 1;
                    activity.rightText.setVisibility(View.VISIBLE);
                    activity.rightText.setText(AppUtils.getString(R.string.download_invoice));
                    activity.rightText.setOnClickListener(new InvoiceClickListener(this));
                }
            }
        }
    }
}
