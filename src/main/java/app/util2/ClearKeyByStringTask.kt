/*
 * Removes one string-keyed preference by running a ClearKeyStoreEditor edit on the shared
 * DataStore.
 */
package app.util2

import androidx.datastore.preferences.core.edit
import kotlinx.coroutines.CoroutineScope

class ClearKeyByStringTask(private val key: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        with(PreferenceStore.Companion) { context.dataStore }.edit(ClearKeyStoreEditor(key))
    }
}
