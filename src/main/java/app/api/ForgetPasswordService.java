/*
 * Wraps the forgotten-password requests as four POST calls: checking an account name and phone,
 * sending the SMS, verifying its code, and resetting. verifyForgetPassword decodes a
 * ResetPasswordVerify, and resetPassword takes that same type as its body, so the verification
 * result can be sent on to the reset.
 */
package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import tw.com.zalrirex.shopping.api.model.ForgetPasswordDto;
import tw.com.zalrirex.shopping.api.model.ForgetpwDto;
import tw.com.zalrirex.shopping.api.model.IsVerifyDto;
import tw.com.zalrirex.shopping.api.model.ResetPasswordVerify;
import tw.com.zalrirex.shopping.api.model.VerifyForgetpwNameDto;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;

/**
 * Each method only builds an independent Call, so the order of the steps is kept by the caller,
 * and nothing here holds state between them.
 */
public interface ForgetPasswordService {

    /**
     * 重置密碼前驗證手機驗證碼
     *
     * @param body 手機門號驗證碼
     * @return 重置密碼驗證資料
     */
    @POST("v1/users/forgetpwverify")
    Call<ResetPasswordVerify> verifyForgetPassword(
            @Body VerifySmsCodeDto body
    );

    /**
     * 重置忘記密碼
     *
     * @param body 重置資料
     * @return 是否成功
     */
    @POST("v1/users/resetpw")
    Call<ResponseBody> resetPassword(
            @Body ResetPasswordVerify body
    );

    /**
     * 忘記密碼寄發簡訊
     *
     * @param body 忘記密碼資料
     * @return 是否成功
     */
    @POST("v2/users/forgetpw")
    Call<ForgetPasswordDto> forgetPassword(
            @Body ForgetpwDto body
    );

    /**
     * 驗證忘記密碼發送簡訊用戶名稱
     *
     * @param body 帳號與手機門號
     * @return 是否成功
     */
    @POST("v2/users/forgetpwverifyname")
    Call<IsVerifyDto> verifyForgetPasswordName(
            @Body VerifyForgetpwNameDto body
    );
}
