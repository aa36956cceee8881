package api;

import api.error.ApiErrorHandler;

import app.api.InvoiceService;
import app.api.MemberOrderService;
import app.network.ApiClientProvider;

import callback.ApiCallback;

import retrofit2.Retrofit;

import tw.com.zalrirex.shopping.api.model.ApplyInvoice;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;

/**
 * An order's invoice, through the auth client: apply for the paper invoice, read its detail, and
 * download it as PDF (the callback gets the ResponseBody to save).
 */
public class InvoiceApi extends ApiErrorHandler {
    private final InvoiceService invoiceService;
    private final MemberOrderService memberOrderService;

    public InvoiceApi() {
        Retrofit retrofit = new ApiClientProvider(ZalrirexApplication.getAppContext()).authClient();
        invoiceService = retrofit.create(InvoiceService.class);
        memberOrderService = retrofit.create(MemberOrderService.class);
    }

    public void applyInvoice(String orderNo, ApplyInvoice invoice, ApiCallback callback) {
        bindCallbacks(invoiceService.applyInvoice(orderNo, invoice), callback);
    }

    public void fetchInvoiceDetail(String orderNo, ApiCallback callback) {
        bindCallbacks(invoiceService.getInvoice(orderNo), callback);
    }

    /**
     * The invoice PDF with the discount (allowance) lines.
     */
    public void downloadDiscount(String orderNo, ApiCallback callback) {
        bindCallbacks(memberOrderService.downloadInvoice(orderNo), callback);
    }

    /**
     * The invoice PDF without the discount lines.
     */
    public void downloadInvoice(String orderNo, ApiCallback callback) {
        bindCallbacks(memberOrderService.downloadInvoiceNoDiscount(orderNo), callback);
    }
}
