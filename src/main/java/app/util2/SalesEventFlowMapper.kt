/*
 * Reads the stored sales-event response from PRF_V1_4_SALES_EVENT and, on each Preferences update,
 * emits the whole ApiResponse downstream rather than just its data.
 */
package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import response.ApiResponse
import java.util.Calendar

class SalesEventFlowMapper(private val downstream: FlowCollector<ApiResponse<Any?>?>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val gson: Gson = Gson()
        val json: String? = value.get(stringPreferencesKey("PRF_V1_4_SALES_EVENT"))
        var apiResponse: ApiResponse<Any?>? = gson.fromJson(json ?: "", LimitSaleEventTypeToken().type)
        if (apiResponse == null || !PreferenceStore.Companion.isWithinDateRange(
                apiResponse,
                Calendar.MINUTE,
                -1
            )
        ) {
            // Null or rejected responses become an empty ApiResponse(), so the collector never
            // receives null from this mapper.
            apiResponse = ApiResponse()
        }
        downstream.emit(apiResponse)
    }
}
