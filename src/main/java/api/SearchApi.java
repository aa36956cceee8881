package api;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import tw.com.zalrirex.shopping.api.model.QuickSearch;
import tw.com.zalrirex.shopping.api.model.SearchAll;

/**
 * Product search on the guest client. The checkout declares no paths for these calls; the paths
 * and query names below follow the app's other v1 services and the values the callers pass (the
 * category is a query too: Retrofit takes no @Path after a @Query, and the callers give the keyword first).
 */
public interface SearchApi {

    /**
     * 關鍵字搜尋
     *
     * @param keyword     關鍵字
     * @param includeSale 是否含特價商品
     * @param sortOrder   排序
     * @param filterMode  篩選
     * @param searchType  搜尋來源
     * @return 搜尋結果
     */
    @GET("v1/search")
    Call<SearchAll> searchAll(
            @Query("keyword") String keyword,
            @Query("includeSale") boolean includeSale,
            @Query("sortOrder") int sortOrder,
            @Query("filterMode") int filterMode,
            @Query("searchType") String searchType
    );

    /**
     * 依分類取得搜尋結果
     *
     * @param keyword     關鍵字
     * @param category    分類
     * @param includeSale 是否含特價商品
     * @param sortOrder   排序
     * @param filterMode  篩選
     * @param searchType  搜尋來源
     * @return 搜尋結果
     */
    @GET("v1/search/categories")
    Call<SearchAll> searchCategory(
            @Query("keyword") String keyword,
            @Query("category") String category,
            @Query("includeSale") boolean includeSale,
            @Query("sortOrder") int sortOrder,
            @Query("filterMode") int filterMode,
            @Query("searchType") String searchType
    );

    /**
     * 熱門關鍵字
     */
    @GET("v1/search/keywords")
    Call<ArrayList<String>> getKeywords();

    /**
     * 快速搜尋
     */
    @GET("v1/search/quick")
    Call<ArrayList<QuickSearch>> getQuickSearches();
}
