package app.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.CreateOrder;
import tw.com.zalrirex.shopping.api.model.LINEPayPaymentUrl;
import tw.com.zalrirex.shopping.api.model.LogisticsDetail;
import tw.com.zalrirex.shopping.api.model.MemberOrders;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.api.model.OrderReBuy;
import tw.com.zalrirex.shopping.api.model.OrderRefundTrackingItem;

public interface OrderService {

    /**
     * 建立訂單
     *
     * @param body 要新增訂單資料
     * @return 是否新增成功
     */
    @POST("v1/orders")
    Call<OrderItem> createOrder(
            @Body CreateOrder body
    );

    /**
     * 取消訂單
     *
     * @param orderNo          訂單編號
     * @param checkTransaction 是否確認訂單
     * @return 是否修改成功
     */
    @HTTP(
            method = "DELETE",
            path = "v1/orders/{orderNo}",
            hasBody = true
    )
    Call<MemberOrders> deleteOrder(
            @Path("orderNo") String orderNo,
            @Body boolean checkTransaction
    );

    /**
     * 修改貨單
     *
     * @param orderNo          訂單編號
     * @param checkTransaction 是否確認訂單
     * @return 是否修改成功
     */
    @PUT("v1/orders/{orderNo}")
    Call<MemberOrders> updateOrder(
            @Path("orderNo") String orderNo,
            @Body boolean checkTransaction
    );

    /**
     * 確認訂單付款
     *
     * @param transactionId 交易編號
     * @return 訂單資料
     */
    @POST("v1/orders/{transactionId}/confirm")
    Call<OrderItem> confirmOrder(
            @Path("transactionId") String transactionId
    );

    /**
     * 將訂單資料送往LINE介面,以取得LINE Pay的驗證相關資訊
     *
     * @param orderNo 訂單編號
     * @return LINE付款網址
     */
    @POST("v1/orders/{orderNo}/reserve")
    Call<LINEPayPaymentUrl> reserveLinePay(
            @Path("orderNo") String orderNo
    );


    /**
     * 重新購買
     *
     * @param orderNo          訂單編號
     * @param checkTransaction 是否檢查交易
     * @return 是否成功
     */
    @HTTP(
            method = "POST",
            path = "v1/orders/{orderNo}/rebuy",
            hasBody = true
    )
    Call<OrderReBuy> rebuyOrder(
            @Path("orderNo") String orderNo,
            @Body boolean checkTransaction
    );

    /**
     * 退貨進度
     *
     * @param orderNo 訂單編號
     * @return 退貨進度
     */
    @GET("v1/orders/{orderNo}/refundtracking")
    Call<OrderRefundTrackingItem> getRefundTracking(
            @Path("orderNo") String orderNo
    );

    /**
     * 訂單資訊
     *
     * @param orderNo 訂單編號
     * @return 訂單資訊
     */
    @POST("v1/orders/{orderNo}/info")
    Call<OrderItem> getOrderInfo(
            @Path("orderNo") String orderNo
    );

    /**
     * 物流進度
     *
     * @param orderNo 訂單編號
     * @return 物流進度
     */
    @GET("v1/orders/{orderNo}/tracking")
    Call<LogisticsDetail> getTracking(
            @Path("orderNo") String orderNo
    );
}
