package returns;

import api.error.ApiErrorHandler;

import app.api.ReturnOrderService;
import app.event.ReturnOrderEvent;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.api.model.ReturnOrderInfoItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * An order's returns, through the auth client: the returns of an order (posted as a
 * ReturnOrderEvent), one return to edit, and a new or edited return sent in.
 */
public class ReturnOrderApi extends ApiErrorHandler {
    private final ReturnOrderService service = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient().create(ReturnOrderService.class);

    /**
     * Reads the returns of the order and posts them as a ReturnOrderEvent with checked and page
     * (checked: a reload that opens the page at that index). A failure posts the silent event.
     */
    public void load(String orderNo, final boolean checked, final int page) {
        bindCallbacks(service.getReturnOrder(orderNo), new ApiCallback<ReturnOrderInfoItem>() {
            @Override
            public void onSuccess(ReturnOrderInfoItem data) {
                if (data == null) {
                    new ReturnOrderEvent(true).postEvent();
                    return;
                }
                new ReturnOrderEvent(data, checked, page).postEvent();
            }

            @Override
            public void onError(String message) {
                new ReturnOrderEvent(true).postEvent();
            }
        });
    }

    /**
     * One return of the order, by its id (as the text the page was opened with).
     */
    public void fetch(String orderNo, String returnId, ApiCallback callback) {
        int id;
        try {
            id = Integer.parseInt(returnId);
        } catch (NumberFormatException e) {
            callback.onError(e.toString());
            return;
        }
        bindCallbacks(service.getReturnOrderDetail(orderNo, id), callback);
    }

    public void submit(CreateReturnOrder returnOrder, ApiCallback callback) {
        bindCallbacks(service.createReturnOrder(returnOrder), callback);
    }
}
