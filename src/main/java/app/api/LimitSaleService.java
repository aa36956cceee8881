/*
 * Fetches the current limited-time sale event with one GET to the v2 sales endpoint.
 */
package app.api;

import retrofit2.Call;
import retrofit2.http.GET;
import tw.com.zalrirex.shopping.api.model.LimitSaleEvent;

public interface LimitSaleService {

    /**
     * 取得限時特賣資料
     *
     * @return 限時特賣資料
     */
    @GET("v2/sales")
    Call<LimitSaleEvent> getLimitSales();
}
