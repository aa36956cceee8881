/*
 * Shows one receipt's invoice detail and lets the user save it as a PDF. onCreate starts the
 * fetch, and InvoiceDetailCallback fills the layout, sets downloadMode and wires the right toolbar
 * text. A tap on that text goes through a storage-permission check before showDownloadDialog runs.
 * Confirming the dialog calls the discount or invoice download endpoint, depending on
 * downloadMode. The returned body goes to MediaDownloader.savePdf, whose result is posted to
 * messageHandler, which shows a success or failure toast.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import callback.ApiCallback;

import app.dialog.MessageDialog;

import api.InvoiceApi;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ReceiptDetailLayout;

import app.util2.AppUtils;
import app.util2.MediaDownloader;
import app.util2.ToastHelper;

public class ReceiptInfoActivity extends BaseActivity {
    /**
     * Filled from the content view in onCreate; InvoiceDetailCallback writes the fetched detail
     * into it.
     */
    ReceiptDetailLayout receiptDetailLayout;

    /**
     * One instance per screen, shared by the click listeners and the permission result handler for
     * checking, requesting and saving.
     */
    MediaDownloader downloader = new MediaDownloader();

    /**
     * InvoiceDetailCallback overwrites this before the download button is shown, and it is read
     * only when the dialog's confirm is tapped.
     */
    int downloadMode = 0;//0 for discount 1 for download invoice

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_info);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        backLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.check_receipt));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        receiptDetailLayout = findViewById(R.id.receipt_detail_layout);
        receiptDetailLayout.setLayoutParams(layoutParams);
        // Both textG (used as the order number) and textD (passed on as the return order number)
        // must be present, or nothing is fetched and no download button ever appears.
        if (intentModel != null && intentModel.textG != null && intentModel.textD != null) {
            // Either flag switches both reminder texts to their tax wording before the detail
            // loads.
            if (intentModel.flagP || intentModel.flagQ){
                receiptDetailLayout.firstRemind.setContent(AppUtils.getString(R.string.receipt_first_remind_tax));
                receiptDetailLayout.secondRemind.setContent(AppUtils.getString(R.string.receipt_second_remind_tax));
            }
            loadReceiptDetail(intentModel.textG,intentModel.textD);
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Code 0 is the only code the two download click listeners request with.
        if(requestCode == 0){
            if(downloader.hasStoragePermission(context)){
                if(intentModel != null && intentModel.textG != null){
                    // textG is the same value that loadReceiptDetail passed to the callback as
                    // orderNo, so the dialog names the same order as a direct tap would.
                    String orderNo = intentModel.textG;
                    showDownloadDialog(orderNo);
                }
            }
        }
    }


    /**
     * Builds a yes/no confirmation whose content is the download_remind string with the order
     * number filled in. The download starts only on confirm, and downloadMode is read at that
     * moment.
     */
    final void showDownloadDialog(final String orderNo){
        final MessageDialog dialog = new MessageDialog(context,R.style.FullHeightDialog);
        dialog.setCancelText(AppUtils.getString(R.string.no));
        dialog.setConfirmText(AppUtils.getString(R.string.yes));
        dialog.setTitleAndContent(AppUtils.getString(R.string.love_remind),String.format(AppUtils.getString(R.string.download_remind),orderNo));
        dialog.show();
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the request starts, so a slow download leaves no
                // dialog on screen.
                dialog.dismiss();
                // Mode 0 fetches the discount document and mode 1 fetches the invoice; any other
                // value makes confirm only close the dialog.
                if(downloadMode == 0){
                    //download discount
                    new InvoiceApi().downloadDiscount(orderNo, new ApiCallback<ResponseBody>() {
                        @Override
                        public void onFailure(String errorMsg) {
                            // A failed request shows a fixed failure text instead of the server's
                            // message.
                            ToastHelper.show(AppUtils.getString(R.string.download_fail));
                        }

                        @Override
                        public void onSuccess(ResponseBody result) {
                            downloader.savePdf(context, orderNo, result, new MediaDownloader.SaveCallback() {
                                @Override
                                public void onResult(boolean success, Object result) {
                                    Message message = new Message();
                                    // 0 means the save succeeded and 1 means it failed; the
                                    // handler treats any non-zero value as failure.
                                    message.what = success ? 0 : 1;
                                    messageHandler.sendMessage(message);
                                }
                            });
                        }
                    });
                }else if(downloadMode == 1){
                    new InvoiceApi().downloadInvoice(orderNo, new ApiCallback<ResponseBody>() {
                        @Override
                        public void onFailure(String errorMsg) {
                            ToastHelper.show(AppUtils.getString(R.string.download_fail));
                        }

                        @Override
                        public void onSuccess(ResponseBody result) {
                            downloader.savePdf(context, orderNo, result, new MediaDownloader.SaveCallback() {
                                @Override
                                public void onResult(boolean success, Object result) {
                                    Message message = new Message();
                                    message.what = success ? 0 : 1;
                                    // Same encoding as the discount branch: 0 for success, 1 for
                                    // failure.
                                    messageHandler.sendMessage(message);
                                }
                            });
                        }
                    });
                }
            }
        });

    }

    /**
     * Created with the thread of the activity's construction, the main thread, so save results
     * sent from the callback are shown as toasts on that thread.
     */
    private Handler messageHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For example, what = 0 shows download_success, and what = 1 shows download_fail.
            ToastHelper.show(AppUtils.getString(msg.what == 0 ? R.string.download_success : R.string.download_fail));
        }
    };

    /**
     * textG is both the fetch key and the callback's orderNo; textD becomes the callback's
     * returnOrderNo.
     */
    private void loadReceiptDetail(String textG,String textD) {
        new InvoiceApi().fetchInvoiceDetail(textG, new InvoiceDetailCallback(this, textG, textD));
    }
}
