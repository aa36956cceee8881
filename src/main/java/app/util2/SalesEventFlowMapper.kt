package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import r0.d_2
import r0.f
import response.ApiResponse

class SalesEventFlowMapper(private val downstream: FlowCollector<ApiResponse<Any?>?>) :
    FlowCollector<d_2> {
    override suspend fun emit(value: d_2) {
        val gson: Gson = Gson()
        val json: String? = value.b(f("PRF_V1_4_SALES_EVENT"))
        var apiResponse: ApiResponse<Any?>? = gson.fromJson(json ?: "", LimitSaleEventTypeToken().e())
        // Short-circuit keeps isWithinDateRange from ever receiving a null response.
        if (apiResponse == null || !PreferenceStore.Companion.isWithinDateRange(
                apiResponse,
                12,
                -1
            )
        ) {
            // Downstream always gets a non-null ApiResponse, empty when absent or out of range.
            apiResponse = ApiResponse()
        }
        downstream.emit(apiResponse)
    }
}
