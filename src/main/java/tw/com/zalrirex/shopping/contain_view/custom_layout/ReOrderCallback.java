/*
 * Handles the first reorder response, closing the loading dialog on either outcome. Success opens
 * the shopping cart. A refusal that needs no confirmation shows the server message in the prepared
 * dialog with one button that only closes it. A refusal that needs confirmation adds a cancel
 * button that closes the dialog and a confirm button that, through ReOrderForceConfirmListener,
 * resends the reorder with true. A failure shows the error message.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import callback.ApiCallback;

import api.OrderApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderReBuy;
import tw.com.zalrirex.shopping.enum_package.PageType;

class ReOrderCallback implements ApiCallback<OrderReBuy> {

    /**
     * The listener, dialogs and API are kept in package fields; the dismiss and force listeners
     * reach the dialog, the API and, through the listener's layout field, the context and
     * orderItem.
     */
    final OrderDetailLayout.ReOrderClickListener reOrderListener;
    final LoadingDialog loadingDialog;
    final MessageDialog messageDialog;
    final OrderApi orderApi;

    ReOrderCallback(OrderDetailLayout.ReOrderClickListener reOrderListener, LoadingDialog loadingDialog, MessageDialog messageDialog, OrderApi orderApi) {
        super();
        this.reOrderListener = reOrderListener;
        this.loadingDialog = loadingDialog;
        this.messageDialog = messageDialog;
        this.orderApi = orderApi;
    }

    @Override
    public void onSuccess(OrderReBuy orderReBuy) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        if (orderReBuy.success) {
            (new Navigator()).openPage(this.reOrderListener.layout.getContext(), PageType.SHOPPING_CART);
        } else if (!orderReBuy.needConfirm) {
            this.messageDialog.showSingleButton();
            this.messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), orderReBuy.message);
            this.messageDialog.showCentered(this.reOrderListener.layout.getContext());
            this.messageDialog.setConfirmListener(new ReOrderDismissListener(this));
        } else if (orderReBuy.needConfirm) {
            this.messageDialog.setCancelText(AppUtils.getString(R.string.cancel));
            this.messageDialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), orderReBuy.message);
            this.messageDialog.showCentered(this.reOrderListener.layout.getContext());
            this.messageDialog.setCancelListener(new ReOrderConfirmDismissListener(this));
            this.messageDialog.setConfirmListener(new ReOrderForceConfirmListener(this));
        }

    }

    @Override
    public void onFailure(String message) {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
        }

        ToastHelper.showError(message);
    }
}
