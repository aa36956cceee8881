/*
 * Reads and updates the member's profile and loads help-center data. getSimpleInfo and
 * getMemberInfo read two different views of the member, from v1/users/info and v1/users, while
 * updateMemberInfo sends a ModifyMemberInfo to v1/users with PUT.
 */
package app.api;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair;
import tw.com.zalrirex.shopping.api.model.MemberCustomerServiceInfoItem;
import tw.com.zalrirex.shopping.api.model.MemberInfo;
import tw.com.zalrirex.shopping.api.model.MemberSimpleInfo;
import tw.com.zalrirex.shopping.api.model.ModifyMemberInfo;

/**
 * getHelps decodes a list of key/value pairs, each pairing a String with its list of
 * CSQATemplateItem entries; a list keeps the server's order, which a HashMap would not.
 */
public interface MemberInfoService {

    /**
     * 取得基本會員資料
     *
     * @return 基本會員資料
     */
    @GET("v1/users/info")
    Call<MemberSimpleInfo> getSimpleInfo();

    /**
     * 取得會員資料
     *
     * @return 會員資料
     */
    @GET("v1/users")
    Call<MemberInfo> getMemberInfo();

    /**
     * 更新會員資料
     *
     * @param body 要修改會員資料
     * @return 是否完成
     */
    @PUT("v1/users")
    Call<ResponseBody> updateMemberInfo(
            @Body ModifyMemberInfo body
    );

    /**
     * 取得分類常見問題
     *
     * @return 分類常見問題
     */
    @GET("v1/users/helps")
    Call<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>> getHelps();

    /**
     * 取得客服資訊
     *
     * @return 客服資訊
     */
    @GET("v1/users/customerservice")
    Call<MemberCustomerServiceInfoItem> getCustomerService();
}
