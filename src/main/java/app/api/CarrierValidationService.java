/*
 * Posts a carrier string as the request body and decodes the server's Boolean reply.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CarrierValidationService {
    /**
     * 驗證載具
     *
     * @return 是否有效
     */
    @POST("v1/validate/carrier")
    Call<Boolean> validateCarrier(
            @Body String body
    );
}
