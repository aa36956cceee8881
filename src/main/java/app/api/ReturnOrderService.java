package app.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrderResult;
import tw.com.zalrirex.shopping.api.model.OrderReturn;
import tw.com.zalrirex.shopping.api.model.ReturnOrderInfoItem;

/**
 * getReturnOrderDetail fills the {id} segment from the returnId int, after the order number.
 * Creating a return posts CreateReturnOrder and decodes a CreateReturnOrderResult.
 */
public interface ReturnOrderService {

    /**
     * 取得退貨詳情
     *
     * @param orderNo 訂單編號
     * @return 退貨詳情
     */
    @GET("v1/returnorders/{orderNo}")
    Call<ReturnOrderInfoItem> getReturnOrder(
            @Path("orderNo") String orderNo
    );

    /**
     * 建立退貨單
     *
     * @param body 要新增的退貨資料
     * @return 新增結果
     */
    @POST("v1/returnorders")
    Call<CreateReturnOrderResult> createReturnOrder(
            @Body CreateReturnOrder body
    );

    /**
     * 取得退貨單明細
     *
     * @param orderNo 訂單編號
     * @param returnId 退貨序號
     * @return 退貨單明細
     */
    @GET("v1/returnorders/{orderNo}/details/{id}")
    Call<OrderReturn> getReturnOrderDetail(
            @Path("orderNo") String orderNo,
            @Path("id") int returnId
    );
}
