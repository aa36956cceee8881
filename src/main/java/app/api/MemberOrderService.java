/*
 * Lists the member's orders, loads one order's detail, and downloads an order's e-invoice either
 * with or without discounts.
 */
package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Streaming;
import tw.com.zalrirex.shopping.api.model.MemberOrders;
import tw.com.zalrirex.shopping.api.model.UserOrderItem;

public interface MemberOrderService {
    /**
     * 取得會員訂單。
     *
     * @return 會員訂單
     */
    @GET("v1/users/orders")
    Call<MemberOrders> getOrders();

    /**
     * 取得會員訂單明細。
     *
     * @param orderId 訂單編號
     * @return 會員訂單明細
     */
    @GET("v1/users/orders/{orderId}")
    Call<UserOrderItem> getOrderDetail(
            @Path("orderId") String orderId
    );


    /**
     * 下載電子發票(含折扣)
     *
     * @param orderNo 訂單編號
     * @return 電子發票
     */
    @POST("v1/orders/{orderNo}/downloadInvoice?needDiscount=true")
    @Streaming
    Call<ResponseBody> downloadInvoice(
            @Path("orderNo") String orderNo
    );


    /**
     * 下載電子發票(不含折扣)
     *
     * @param orderNo 訂單編號
     * @return 電子發票
     */
    @POST("v1/orders/{orderNo}/downloadInvoice?needDiscount=false")
    @Streaming
    Call<ResponseBody> downloadInvoiceNoDiscount(
            @Path("orderNo") String orderNo
    );
}
