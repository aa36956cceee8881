package api;

import android.content.Context;

import java.util.Date;

import api.error.ApiErrorHandler;

import app.api.LimitSaleService;
import app.event.LimitSaleResultEvent;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.api.model.LimitSaleEvent;

/**
 * Loads the limited-time sales (LimitSaleService, guest client) and posts them as a sticky
 * LimitSaleResultEvent whose code is the simple class name of the context that asked, so the screen
 * that made the request recognises its answer. A failure posts the silent event with the same code
 * and mode.
 */
public class MiniHomeApi extends ApiErrorHandler {
    private final LimitSaleService service;
    private final String code;

    public MiniHomeApi(Context context) {
        service = new ApiClientProvider(context.getApplicationContext()).guestClient().create(LimitSaleService.class);
        code = context.getClass().getSimpleName();
    }

    /**
     * First load of the page (mode INIT).
     */
    public void loadSalesEvents() {
        load(false, null, null);
    }

    /**
     * Reload, e.g. on pull-to-refresh (mode RELOAD when reload is true). eventCode and category
     * travel in the event's subject and body, so the page can return to the event and category it
     * showed.
     */
    public void loadEvents(boolean reload, String eventCode, String category) {
        load(reload, eventCode, category);
    }

    private void load(final boolean reload, final String eventCode, final String category) {
        bindCallbacks(service.getLimitSales(), new ApiCallback<LimitSaleEvent>() {
            @Override
            public void onSuccess(LimitSaleEvent data) {
                LimitSaleResultEvent event = new LimitSaleResultEvent(data, new Date(), code, reload);
                event.subject = eventCode;
                event.body = category;
                event.postStickyEvent();
            }

            @Override
            public void onError(String message) {
                LimitSaleResultEvent event = new LimitSaleResultEvent(true, reload);
                event.code = code;
                event.subject = eventCode;
                event.body = category;
                event.postStickyEvent();
            }
        });
    }
}
