/*
 * Confirm button of ReOrderCallback's single-button notice; it only closes the shared message
 * dialog.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.view.View;

class ReOrderDismissListener implements View.OnClickListener {

    final ReOrderCallback callback;

    ReOrderDismissListener(ReOrderCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        this.callback.messageDialog.dismiss();
    }
}
