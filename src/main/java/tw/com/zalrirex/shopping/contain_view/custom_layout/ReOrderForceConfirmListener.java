/*
 * Confirm button of ReOrderCallback's dialog: it closes the dialog and resends reorder for the
 * layout's current orderItem sn with true in place of false, reporting to ReOrderForceCallback.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.view.View;

class ReOrderForceConfirmListener implements View.OnClickListener {

    final ReOrderCallback callback;

    ReOrderForceConfirmListener(ReOrderCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void onClick(View v) {
        this.callback.messageDialog.dismiss();
        this.callback.orderApi.reorder(this.callback.reOrderListener.layout.orderItem.sn, true, new ReOrderForceCallback(this));
    }
}
