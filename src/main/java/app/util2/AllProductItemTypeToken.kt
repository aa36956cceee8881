package app.util2

import i7.a_2
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.AllProductItem

/**
 * Subclassed so its e() gives Gson the full ApiResponse<AllProductItem> target type.
 */
class AllProductItemTypeToken : a_2<ApiResponse<AllProductItem>>()
