package app.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import tw.com.zalrirex.shopping.api.model.PushDto;

/**
 * Registration and deregistration post the same PushDto shape to mixed-case paths spelled exactly
 * as shown.
 */
public interface PushService {

    /**
     * 使推播失效
     *
     * @param body 推播資料
     * @return 是否成功
     */
    @POST("v1/apppush/UserDeregister")
    Call<ResponseBody> deregisterPush(
            @Body PushDto body
    );

    /**
     * 使推播生效
     *
     * @param body 推播資料
     * @return 是否成功
     */
    @POST("v1/apppush/UserRegister")
    Call<ResponseBody> registerPush(
            @Body PushDto body
    );
}
