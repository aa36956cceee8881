/*
 * Gson TypeToken for ApiResponse<SearchAll?>?, used by SearchAllFlowMapper when decoding stored
 * JSON.
 */
package app.util2

import com.google.gson.reflect.TypeToken
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.SearchAll

class SearchAllType : TypeToken<ApiResponse<SearchAll?>?>()
