package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import tw.com.zalrirex.shopping.api.model.ChangePhoneModel;
import tw.com.zalrirex.shopping.api.model.Register;
import tw.com.zalrirex.shopping.api.model.SetPasswordDto;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;

/**
 * sendBindingSms sends a raw phone string as the body plus an isLogin query flag. Because isLogin
 * is a primitive boolean, it is never omitted from the query. Modify and binding each have their
 * own separate verify endpoint.
 */
public interface PhoneBindingService {

    /**
     * 修改手機號碼(身分證字號)
     *
     * @param body 修改資訊
     * @return Token資料
     */
    @POST("v1/sms/modify")
    Call<Register> modifyPhone(
            @Body ChangePhoneModel body
    );

    /**
     * 綁定手機號碼(身分證字號)
     *
     * @param phone   手機號碼(身分證字號)
     * @param isLogin 是否登入
     * @return Token資料
     */
    @POST("v2/sms/binding")
    Call<Register> sendBindingSms(
            @Body String phone,
            @Query("isLogin") boolean isLogin
    );

    /**
     * 驗證綁定手機號碼
     *
     * @param body 驗證資訊
     * @return Token資料
     */
    @POST("v1/users/bindingverify")
    Call<Register> verifyBinding(
            @Body VerifySmsCodeDto body
    );

    /**
     * 綁定手機密碼
     *
     * @param body 綁定資訊
     * @return 是否成功
     */
    @POST("v1/users/binding")
    Call<ResponseBody> bindAccount(
            @Body SetPasswordDto body
    );

    /**
     * 驗證修改手機號碼
     *
     * @param body 驗證資訊
     * @return Token資料
     */
    @POST("v1/users/modifyverify")
    Call<Register> verifyModify(
            @Body VerifySmsCodeDto body
    );
}
