/*
 * Fetches sale comments for a code and lastId through a CommentService built on the guestClient,
 * and turns the outcome into a sticky CommentSaleEvent rather than calling back the caller. A
 * success posts the returned CommentSale with the flag false. A failure first shows the message as
 * an error toast. The request's code, lastId and enabled travel with the event on both paths.
 */
package app.comment;

import app.event.CommentSaleEvent;

import api.error.ApiErrorHandler;
import app.api.CommentService;
import callback.ProductCallback;
import app.network.ApiClientProvider;

import tw.com.zalrirex.shopping.api.model.CommentSale;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

import app.util2.ToastHelper;

public class CommentSubmitter extends ApiErrorHandler {
    private CommentService api;

    public CommentSubmitter() {
        api = new ApiClientProvider(ZalrirexApplication.getAppContext()).guestClient().create(CommentService.class);
    }

    public void submitComment(final String code, final int lastId, final boolean enabled) {
        bindCallbacks(api.getSaleComments(code, lastId), new ProductCallback<CommentSale>() {
            @Override
            public void onResult(CommentSale data) {
                new CommentSaleEvent(data,  false,  code,  lastId,  enabled).postStickyEvent();
            }

            @Override
            public void onFailure(String message) {
                ToastHelper.showError(message);
                // A failure still posts an event, with the flag true and no data, so listeners for
                // this code and lastId always get an answer.
                new CommentSaleEvent(true,  code,  lastId,  enabled).postStickyEvent();
            }
        });
    }
}
