/*
 * Forwards the stored instance ID string from each Preferences snapshot to the wrapped collector.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class FcmInstanceIdEmitter(private val collector: FlowCollector<String?>) : FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        // A missing key emits an empty string, not null.
        collector.emit(value[stringPreferencesKey("FCM_INSTANCE_ID")].orEmpty())
    }
}
