/*
 * Handles taps on the receipt screen's download-invoice button. A throttled tap either opens the
 * download confirmation for the callback's order number or asks for storage permission with
 * request code 0, so the confirmation can reopen once permission is granted.
 */
package tw.com.zalrirex.shopping.activity;

import android.view.View;

import app.navigation.ClickThrottle;

class InvoiceClickListener implements View.OnClickListener {
    final InvoiceDetailCallback callback;

    InvoiceClickListener(InvoiceDetailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        if(ClickThrottle.allowSlowClick()){
            if(callback.activity.downloader.hasStoragePermission(callback.activity.context)){
                callback.activity.showDownloadDialog(callback.orderNo);
            }else{
                callback.activity.downloader.requestStoragePermission(callback.activity.context,0);
            }
        }
    }
}
