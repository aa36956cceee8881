/*
 * Handles the reply to the confirmed reorder. Success opens the shopping cart and any other reply
 * shows a generic service error. A failed request closes the loading dialog and shows the failure
 * message.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import callback.ApiCallback;

import app.navigation.Navigator;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderReBuy;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;
import app.util2.ToastHelper;

class ReBuyResultCallback implements ApiCallback<OrderReBuy> {
    final ReBuyCallback callback;

    ReBuyResultCallback(final ReBuyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(String message) {
        // ReBuyCallback.onSuccess had already dismissed this dialog before the confirm prompt
        // appeared, and no new loading dialog is shown for this second request.
        if (callback.loadingDialog!=null)
            callback.loadingDialog.dismiss();
        ToastHelper.showError(message);
    }

    @Override
    public void onSuccess(OrderReBuy response) {
        if (response.success)
            new Navigator().openPage(callback.context, PageType.SHOPPING_CART);
        else
            ToastHelper.show(AppUtils.getString(R.string.service_error));
    }
}
