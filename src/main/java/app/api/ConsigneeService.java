package app.api;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.DeleteConsignee;
import tw.com.zalrirex.shopping.api.model.MemberConsignees;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.api.model.StoreTypeInfo;

public interface ConsigneeService {

    /**
     * 取得收件人
     *
     * @param type 收件人類型
     * @return 收件人
     */
    @GET("v1/users/consignees/{type}")
    Call<MemberConsignees> getConsignees(
            @Path("type") int type
    );

    /**
     * 新增收件人
     *
     * @param body 新增收件人
     * @return 收件人編號
     */
    @POST("v1/users/consignee")
    Call<Integer> addConsignee(
            @Body ConsigneeItem body
    );

    /**
     * 更新收件人
     *
     * @param body 收件人
     * @return 是否成功
     */
    @PUT("v1/users/consignee")
    Call<ResponseBody> updateConsignee(
            @Body ConsigneeItem body
    );

    /**
     * 刪除收件人
     *
     * @param consigneeId 收件人編號
     * @return 是否成功
     */
    @PUT("v1/users/consignee/{consigneeId}")
    Call<ResponseBody> deleteConsignee(
            @Path("consigneeId") int consigneeId
    );


    /**
     * 新增門市
     *
     * @param type 新增門市類型
     * @param body 收件人門市資料
     * @return 門市編號
     */
    @POST("v1/users/store/{type}")
    Call<Integer> addStore(
            @Path("type") int type,
            @Body StoreConsigneeItem body
    );


    /**
     * 取得註冊門市類型
     *
     * @return 註冊門市類型
     */
    @GET("v1/stores/storetype")
    Call<ArrayList<StoreTypeInfo>> getStoreTypes();


    /**
     * 更新門市
     *
     * @param type 類型
     * @param body 要更新門市
     * @return 是否成功
     */
    @PUT("v1/users/store/{type}")
    Call<ResponseBody> updateStore(
            @Path("type") int type,
            @Body StoreConsigneeItem body

    );

    /**
     * 刪除門市
     *
     * @param type  類型
     * @param storeId 要刪除門市
     * @return 是否成功
     */
    @PUT("v1/users/store/{type}/{storeId}")
    Call<ResponseBody> deleteStore(
            @Path("type") int type,
            @Path("storeId") int storeId
    );

    /**
     * 取得收件住址
     *
     * @return 取得收件住址
     */
    @GET("v1/addresses")
    Call<ArrayList<Address>> getAddresses();

    /**
     * 刪除任一收件人
     *
     * @param body 刪除的收件人
     * @return 剩餘收件人
     */
    @HTTP(
            method = "DELETE",
            path = "v1/users/anyConsignees",
            hasBody = true
    )
    Call<MemberConsignees> deleteConsignees(
            @Body ArrayList<DeleteConsignee> body
    );
}
