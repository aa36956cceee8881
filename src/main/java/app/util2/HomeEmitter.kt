/*
 * Unwraps a cached Home response from each Preferences snapshot, emitting its data only when
 * PreferenceStore.isWithinDateRange accepts the response for a 15-minute window, and an empty Home
 * otherwise.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import response.ApiResponse
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import tw.com.zalrirex.shopping.api.model.Home
import java.util.Calendar

class HomeEmitter(private val collector: FlowCollector<Home>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val json = value[stringPreferencesKey("PRF_V1_1_HOME")].orEmpty()
        val response = Gson().fromJson<ApiResponse<Home>>(json, HomeTypeToken().type)
        val home = if (response == null) {
            Home()
        } else if (PreferenceStore.isWithinDateRange(response, Calendar.MINUTE, -15)) {
            response.data!!
        } else {
            Home()
        }
        collector.emit(home)
    }
}
