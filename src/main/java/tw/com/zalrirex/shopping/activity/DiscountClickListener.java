/*
 * Handles taps on the receipt screen's download-discount button. A throttled tap opens the
 * download confirmation for the callback's order number if storage permission is held, or
 * otherwise requests it with code 0, which the activity's permission result handler checks.
 */
package tw.com.zalrirex.shopping.activity;

import android.view.View;

import app.navigation.ClickThrottle;

class DiscountClickListener implements View.OnClickListener {
    final InvoiceDetailCallback callback;

    DiscountClickListener(InvoiceDetailCallback callback) {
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
