/*
 * Carries the generic ApiResponse<ProductItem> type that Gson needs to decode the stored JSON.
 */
package app.util2

import tw.com.zalrirex.shopping.api.model.ProductItem
import response.ApiResponse

internal class ProductTypeToken:  com.google.gson.reflect.TypeToken<ApiResponse<ProductItem> >()
