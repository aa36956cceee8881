package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import tw.com.zalrirex.shopping.api.model.BindingCheckModel;
import tw.com.zalrirex.shopping.api.model.CertificateItem;
import tw.com.zalrirex.shopping.api.model.ChangePassword;
import tw.com.zalrirex.shopping.api.model.FBLoginDto;
import tw.com.zalrirex.shopping.api.model.LoginDto;
import tw.com.zalrirex.shopping.api.model.LoginInfoDto;
import tw.com.zalrirex.shopping.api.model.LoginModel;
import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.api.model.SetPasswordDto;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;

/**
 * Password login and Facebook login both post to v2/tokens, and only the body type tells them
 * apart. Logout deletes v1/tokens and refreshToken puts to it. refreshToken passes AUTHORIZATION
 * explicitly on each call. Every token call also sends the device id in the DEVICE_ID header. Each
 * method returns an unstarted Call: nothing is sent until execute or enqueue, and a Call runs only
 * once.
 */
public interface AccountService {
    /**
     * 取得綁定聯絡資訊資料
     *
     * @return 綁定聯絡資訊資料
     */
    @GET("v1/users/bindingcheck")
    Call<BindingCheckModel> checkBinding();

    /**
     * 修改密碼
     *
     * @param body 密碼
     * @return 是否成功
     */
    @PUT("v1/users/changepwd")
    Call<ResponseBody> changePassword(
            @Body ChangePassword body
    );

    /**
     * 登出
     *
     * @return 是否成功
     */
    @DELETE("v1/tokens")
    Call<ResponseBody> logout();

    /**
     * 註冊使用者
     *
     * @param body 使用者資料
     * @return 是否成功
     */
    @POST("v1/users/register")
    Call<ResponseBody> register(
            @Body SetPasswordDto body
    );

    /**
     * 註冊使用者手機驗證碼
     *
     * @param body 驗證碼
     * @return 使用者token資料
     */
    @POST("v1/users/registerverify")
    Call<Register> verifyRegister(
            @Body VerifySmsCodeDto body
    );

    /**
     * 註冊使用者手機號碼取得新手機驗證碼
     *
     * @param body 手機號碼
     * @return 是否成功
     */
    @POST("v2/sms/register")
    Call<Register> sendRegisterSms(
            @Body String body
    );

    /**
     * Facebook帳號登入
     *
     * @param uuid 裝置id
     * @param body fbtoken
     * @return 是否成功
     */
    @POST("v2/tokens")
    Call<LoginDto> loginWithFacebook(
            @Header("DEVICE_ID") String uuid,
            @Body FBLoginDto body
    );

    /**
     * 使用帳號登入
     *
     * @param uuid 裝置id
     * @param body 帳號密碼
     * @return 登入狀態
     */
    @POST("v2/tokens")
    Call<LoginDto> login(
            @Header("DEVICE_ID") String uuid,
            @Body LoginModel body
    );

    /**
     * 重新取得登入憑證
     *
     * @param uuid 裝置id
     * @param token 憑證資訊
     * @return 登入憑證
     */
    @PUT("v1/tokens")
    Call<CertificateItem> refreshToken(
            @Header("DEVICE_ID") String uuid,
            @Header("AUTHORIZATION") String token,
            @Body LoginInfoDto body
    );
}
