package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.AiInfoModel;
import tw.com.zalrirex.shopping.api.model.IMCustomerModel;
import tw.com.zalrirex.shopping.api.model.IMLoginModel;
import tw.com.zalrirex.shopping.api.model.LeaveMessageDto;
import tw.com.zalrirex.shopping.api.model.LeaveQAMessageDto;

public interface CustomerServiceImService {

    /**
     * 取得知識庫
     *
     * @param orderNo 訂單編號
     * @return 知識庫
     */
    @GET("v3/users/arcs/{orderNo}")
    Call<AiInfoModel> getAiInfo(
            @Path("orderNo") String orderNo
    );

    /**
     * 客戶留言
     *
     * @param body 客戶留言
     * @return 留言結果
     */
    @POST("v3/users/im/leaveqamsg")
    Call<ResponseBody> leaveQaMessage(
            @Body LeaveQAMessageDto body
    );

    /**
     * 訂單留言
     *
     * @param orderNo 訂單編號
     * @return im連線資料
     */
    @POST("v3/users/im/{orderNo}")
    Call<IMLoginModel> getImLogin(
            @Path("orderNo") String orderNo
    );

    /**
     * 刪除im
     *
     * @param id 編號
     * @return 是否刪除
     */
    @DELETE("v1/users/im/{id}")
    Call<ResponseBody> deleteIm(
            @Path("id") int id
    );

    /**
     * 取得客服知識庫
     *
     * @return 知識庫
     */
    @GET("v3/users/customerservice")
    Call<AiInfoModel> getCustomerServiceInfo();

    /**
     * 更新im
     *
     * @param id 編號
     * @return 是否更新
     */
    @PUT("v2/users/im/{id}")
    Call<IMCustomerModel> updateIm(
            @Path("id") int id
    );

    /**
     * 取得預售商品知識庫
     *
     * @param productNo 預售商品編號
     * @return 知識庫
     */
    @GET("v1/products/presale/{productNo}")
    Call<AiInfoModel> getPresaleAiInfo(
            @Path("productNo") String productNo
    );

    /**
     * 取得預售im資料
     *
     * @param productNo 預售商品編號
     * @return im連線資料
     */
    @POST("v3/users/impresale/{productNo}")
    Call<IMLoginModel> getPresaleIm(
            @Path("productNo") String productNo
    );

    /**
     * 取得IM狀態
     *
     * @param id 編號
     * @return IM狀態
     */
    @GET("v1/users/im/{id}")
    Call<Integer> getImStatus(
            @Path("id") int id
    );

    /**
     * 會員留言
     *
     * @return im連線資料
     */
    @POST("v3/users/im/member")
    Call<IMLoginModel> getMemberIm();

    /**
     * 一般客戶留言
     *
     * @return 是否成功
     */
    @POST("v3/users/im/leavemsg")
    Call<ResponseBody> leaveMessage(
            @Body LeaveMessageDto body
    );
}
