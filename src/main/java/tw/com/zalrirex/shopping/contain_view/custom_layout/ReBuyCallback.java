/*
 * Handles the reply to a first reorder request. The loading dialog is closed; a successful reply
 * opens the shopping cart, and an unsuccessful one shows the server message in the message dialog.
 * If the reply asks for confirmation, the dialog gets cancel and confirm buttons, and confirm
 * sends the reorder again through ReBuyConfirmClickListener; otherwise a single button just closes
 * the dialog. The listener classes reach the dialog, the order service and the order number
 * through this object's fields.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;

import callback.ApiCallback;

import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;

import app.navigation.Navigator;

import api.OrderApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderReBuy;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;
import app.util2.ToastHelper;

class ReBuyCallback implements ApiCallback<OrderReBuy> {
    final Context context;
    final LoadingDialog loadingDialog;
    /**
     * The listeners this callback attaches all close this dialog.
     */
    final MessageDialog messageDialog;
    final OrderApi orderService;
    final String orderSn;

    ReBuyCallback(final Context context, final LoadingDialog loadingDialog, final MessageDialog messageDialog, final OrderApi orderService, final String orderSn) {
        this.context = context;
        this.loadingDialog = loadingDialog;
        this.messageDialog = messageDialog;
        this.orderService = orderService;
        this.orderSn = orderSn;
    }

    @Override
    public void onFailure(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        // A failed request closes the loading dialog and shows the failure message as an error
        // toast.
        ToastHelper.showError(message);
    }

    @Override
    public void onSuccess(OrderReBuy response) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        if (response.success) {
            new Navigator().openPage(context, PageType.SHOPPING_CART);
        } else {
            // needConfirm false means the user is only told why the reorder failed; needConfirm
            // true asks the user before the reorder is sent again.
            if (!response.needConfirm) {
                messageDialog.showSingleButton();
                messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), response.message);
                messageDialog.showCentered(context);
                messageDialog.setConfirmListener(new DismissClickListener(this));
            } else if (response.needConfirm) {
                messageDialog.setCancelText(AppUtils.getString(R.string.cancel));
                messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), response.message);
                messageDialog.showCentered(context);
                messageDialog.setCancelListener(new CancelDismissClickListener(this));
                messageDialog.setConfirmListener(new ReBuyConfirmClickListener(this));
            }
        }
    }
}
