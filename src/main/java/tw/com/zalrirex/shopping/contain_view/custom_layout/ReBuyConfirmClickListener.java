/*
 * Confirm action for a reorder that needed the user's approval. It closes the dialog and sends the
 * same order again with true, handing the reply to ReBuyResultCallback.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.view.View;

class ReBuyConfirmClickListener implements View.OnClickListener {
    final ReBuyCallback callback;

    ReBuyConfirmClickListener(final ReBuyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.messageDialog.dismiss();
        callback.orderService.reorder(callback.orderSn, true, new ReBuyResultCallback(callback));
    }
}
