package app.util2

import com.google.gson.reflect.TypeToken
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.AllProductItem

/**
 * Subclassed so its getType() gives Gson the full ApiResponse<AllProductItem> target type.
 */
class AllProductItemTypeToken : TypeToken<ApiResponse<AllProductItem>>()
