/*
 * Reads the member's settings and the app version, toggles the newsletter and order-push flags,
 * and sets the member's language.
 */
package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import tw.com.zalrirex.shopping.api.model.MemberSettings;
import tw.com.zalrirex.shopping.api.model.Version;

/**
 * The two toggles send a bare boolean as the PUT body, whose encoding depends on the converter set
 * up with Retrofit; setLanguage posts with no body or parameter, so the language it sets is not
 * passed through this method.
 */
public interface UserSettingsService {

    /**
     * 取得會員設定狀態
     *
     * @return 會員設定狀態
     */
    @GET("v1/users/settings")
    Call<MemberSettings> getSettings();

    /**
     * 修改更新訂閱電子報狀態
     *
     * @param body 狀態
     * @return 是否成功
     */
    @PUT("v1/users/epaper")
    Call<ResponseBody> updateEpaper(
            @Body boolean body
    );

    /**
     * 修改訂單推播狀態
     *
     * @param body 狀態
     * @return 是否成功
     */
    @PUT("v1/users/push/order")
    Call<ResponseBody> updatePushOrder(
            @Body boolean body
    );


    /**
     * 取得APP版本
     *
     * @return APP版本
     */
    @GET("v1/systems/versions/2")
    Call<Version> getVersion();

    /**
     * 設定會員語系
     */
    @POST("v1/users/language")
    Call<ResponseBody> setLanguage();
}
