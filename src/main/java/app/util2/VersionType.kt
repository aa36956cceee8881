package app.util2

import i7.a_2
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.Version

/**
 * Subclassing fixes the type argument ApiResponse<Version?>? in the class signature.
 */
class VersionType : a_2<ApiResponse<Version?>?>()
