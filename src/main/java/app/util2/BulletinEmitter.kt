/*
 * Turns each Preferences snapshot into a bulletin list by parsing the stored JSON and emitting it
 * to the wrapped collector.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import tw.com.zalrirex.shopping.api.model.Bulletin

class BulletinEmitter(private val collector: FlowCollector<ArrayList<Bulletin>>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val json = value[stringPreferencesKey("PRF_V1_BULLETIN")].orEmpty()
        val response = Gson().fromJson<ArrayList<Bulletin>>(json, BulletinListType().type)
        // Absent or empty stored text yields an empty list rather than null.
        collector.emit(response ?: ArrayList())
    }
}
