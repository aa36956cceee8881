/*
 * Turns each Preferences snapshot into the stored FAQ list. It reads the JSON string under
 * PRF_V1_3_FAQ, decodes it with Gson into an ApiResponse, and forwards its data only when
 * isWithinDateRange accepts it with Calendar.MINUTE and -60. Every other case emits an empty list.
 */
package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair
import java.util.Calendar

class FlowPreferenceMapper(
    private val downstream: FlowCollector<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val gson: Gson = Gson()
        val json: String? = value.get(stringPreferencesKey("PRF_V1_3_FAQ"))
        val apiResponse: ApiResponse<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>?>? =
            gson.fromJson(json ?: "", CsqaTemplateListTypeToken().type)
        downstream.emit(
            if (apiResponse == null) {
                ArrayList()
            } else if (PreferenceStore.Companion.isWithinDateRange(apiResponse, Calendar.MINUTE, -60)) apiResponse.data ?: ArrayList() else ArrayList()
        )
    }
}
