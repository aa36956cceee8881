package app.util2

import i7.a_2
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.SearchAll

/**
 * Subclassing fixes the type argument ApiResponse<SearchAll?>? in the class signature.
 */
class SearchAllType : a_2<ApiResponse<SearchAll?>?>()
