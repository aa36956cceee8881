package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import r0.d_2
import r0.f
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.Version

/**
 * Emits one Version downstream per upstream value, never null.
 */
class VersionFlowMapper(private val downstream: FlowCollector<Version?>) : FlowCollector<d_2> {
    override suspend fun emit(value: d_2) {
        val gson: Gson = Gson()
        val json: String? = value.b(f("PRF_V1_CHECK_VERSION"))
        val apiResponse: ApiResponse<Version?>? = gson.fromJson(json ?: "", VersionType().e())
        // Missing entries and ones failing isWithinDateRange both become a fresh Version(), so
        // callers cannot tell them apart.
        downstream.emit(
            if (apiResponse == null) {
                Version()
            } else if (PreferenceStore.Companion.isWithinDateRange(
                    apiResponse,
                    12,
                    -30
                )
            ) apiResponse.data as Version else Version()
        )
    }
}
