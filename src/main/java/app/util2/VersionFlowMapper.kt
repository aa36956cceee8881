/*
 * Emits the Version stored as JSON under PRF_V1_CHECK_VERSION for each Preferences snapshot. The
 * value is kept only while isWithinDateRange accepts the response with Calendar.MINUTE and -30.
 */
package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.Version
import java.util.Calendar

class VersionFlowMapper(private val downstream: FlowCollector<Version?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val gson: Gson = Gson()
        val json: String? = value.get(stringPreferencesKey("PRF_V1_CHECK_VERSION"))
        // Without the key, Gson receives "" and returns null, so a blank Version() is emitted, as
        // also happens for null data.
        val apiResponse: ApiResponse<Version?>? = gson.fromJson(json ?: "", VersionType().type)
        downstream.emit(
            if (apiResponse == null) {
                Version()
            } else if (PreferenceStore.Companion.isWithinDateRange(
                    apiResponse,
                    Calendar.MINUTE,
                    -30
                )
            ) apiResponse.data ?: Version() else Version()
        )
    }
}
