/*
 * Closes the message dialog held by a ReBuyCallback. ReBuyCallback sets it as the single confirm
 * button when a reorder fails without asking for confirmation.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ReBuyCallback callback;

    DismissClickListener(final ReBuyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        callback.messageDialog.dismiss();
    }
}
