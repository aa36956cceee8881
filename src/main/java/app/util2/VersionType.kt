/*
 * Gson TypeToken for ApiResponse<Version?>?, used by VersionFlowMapper to decode stored JSON.
 */
package app.util2

import com.google.gson.reflect.TypeToken
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.Version

class VersionType : TypeToken<ApiResponse<Version?>?>()
