/*
 * Looks up the search result stored for one keyword and emits it. It falls back to an empty
 * SearchAll() when the entry is missing, decodes to null or is rejected by isWithinDateRange with
 * Calendar.MINUTE and -1.
 */
package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.SearchAll
import java.util.Calendar

class SearchAllFlowMapper(
    private val downstream: FlowCollector<SearchAll?>,
    private val keyword: String
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val gson: Gson = Gson()
        // The key appends AppUtils.md5Hex(keyword) to a fixed prefix, so the keyword given at
        // construction decides which stored entry is read.
        val json: String? =
            value.get(stringPreferencesKey("PRF_V1_SEARCH_ALL_" + AppUtils.md5Hex(keyword)))
        val apiResponse: ApiResponse<SearchAll?>? = gson.fromJson(json ?: "", SearchAllType().type)
        downstream.emit(
            if (apiResponse == null) {
                SearchAll()
            } else if (PreferenceStore.Companion.isWithinDateRange(
                    apiResponse,
                    Calendar.MINUTE,
                    -1
                )
            ) apiResponse.data ?: SearchAll() else SearchAll()
        )
    }
}
