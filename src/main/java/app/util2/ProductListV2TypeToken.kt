/*
 * Carries the generic ApiResponse<ProductListV2> type that Gson needs to decode the stored JSON.
 */
package app.util2

import tw.com.zalrirex.shopping.api.model.ProductListV2
import response.ApiResponse

internal class ProductListV2TypeToken:  com.google.gson.reflect.TypeToken<ApiResponse<ProductListV2> >()
