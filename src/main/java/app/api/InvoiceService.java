package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.ApplyInvoice;
import tw.com.zalrirex.shopping.api.model.InvoiceDetail;

/**
 * applyInvoice and getInvoice share v1/orders/{orderNo}/invoice and differ only by verb. The order
 * number is URL-encoded into the path.
 */
public interface InvoiceService {
    /**
     * 申請發票
     *
     * @param orderNo 訂單編號
     * @param body    發票申請資料
     * @return 是否成功
     */
    @POST("v1/orders/{orderNo}/invoice")
    Call<ResponseBody> applyInvoice(
            @Path("orderNo") String orderNo,
            @Body ApplyInvoice body
    );

    /**
     * 取得發票詳細資料
     *
     * @param orderNo 訂單編號
     * @return 發票詳細資料
     */
    @GET("v1/orders/{orderNo}/invoice")
    Call<InvoiceDetail> getInvoice(
            @Path("orderNo") String orderNo
    );
}
