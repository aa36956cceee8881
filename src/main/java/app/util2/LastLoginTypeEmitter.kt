/*
 * Maps each Preferences snapshot to the stored last login type integer and forwards it to the
 * wrapped collector.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class LastLoginTypeEmitter(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val response = value[intPreferencesKey("PRF_V1_LAST_LOGIN_TYPE")]
        // 0 is emitted when the key is unset.
        collector.emit(response ?: 0)
    }
}
