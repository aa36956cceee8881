/*
 * Emits cached quick-search keywords from each Preferences snapshot; the stored JSON wraps the
 * list in an ApiResponse, and its data is used only when PreferenceStore.isWithinDateRange accepts
 * it for a 720-minute window.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import response.ApiResponse
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import tw.com.zalrirex.shopping.api.model.QuickSearch
import java.util.Calendar

class QuickSearchEmitter(private val collector: FlowCollector<ArrayList<QuickSearch>>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val json = value[stringPreferencesKey("PRF_V1_3_QUICK_SEARCH_KEYWORDS")].orEmpty()
        val response = Gson().fromJson<ApiResponse<ArrayList<QuickSearch>>>(json, QuickSearchListTypeToken().type)
        val emit = if (response == null) {
            ArrayList()
        } else if (PreferenceStore.isWithinDateRange(response, Calendar.MINUTE, -720)) {
            response.data!!
        } else {
            ArrayList()
        }
        collector.emit(emit)
    }
}
