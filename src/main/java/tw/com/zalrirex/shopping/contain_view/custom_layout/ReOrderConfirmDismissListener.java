/*
 * Cancel button of ReOrderCallback's confirmation dialog: it closes the shared message dialog and
 * sends no request.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.view.View;

class ReOrderConfirmDismissListener implements View.OnClickListener {

    final ReOrderCallback callback;

    ReOrderConfirmDismissListener(ReOrderCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        this.callback.messageDialog.dismiss();
    }
}
