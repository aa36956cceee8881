/*
 * Handles the confirmed reorder sent by ReOrderForceConfirmListener. Success opens the shopping
 * cart; a response that is still unsuccessful shows the generic service_error toast, not the
 * server message. On failure it closes the loading dialog held by the first callback and shows the
 * error message.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderReBuy;
import tw.com.zalrirex.shopping.enum_package.PageType;

class ReOrderForceCallback implements ApiCallback<OrderReBuy> {

    final ReOrderForceConfirmListener confirmListener;

    ReOrderForceCallback(ReOrderForceConfirmListener confirmListener) {
        super();
        this.confirmListener = confirmListener;
    }

    @Override
    public void onSuccess(OrderReBuy orderReBuy) {
        if (orderReBuy.success) {
            (new Navigator()).openPage(this.confirmListener.callback.reOrderListener.layout.getContext(), PageType.SHOPPING_CART);
        } else {
            ToastHelper.show(AppUtils.getString(R.string.service_error));
        }
    }

    @Override
    public void onFailure(String message) {
        if (this.confirmListener.callback.loadingDialog != null) {
            this.confirmListener.callback.loadingDialog.dismiss();
        }

        ToastHelper.showError(message);
    }
}
