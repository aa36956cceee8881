/*
 * Closes the message dialog held by a ReBuyCallback. ReBuyCallback sets it as the cancel action
 * when a reorder reply asks the user to confirm.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.view.View;

class CancelDismissClickListener implements View.OnClickListener {
    final ReBuyCallback callback;

    CancelDismissClickListener(final ReBuyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.messageDialog.dismiss();
    }
}
