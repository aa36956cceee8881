package app.util2

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * The key string is wrapped with stringPreferencesKey only when the edit runs.
 */
class ClearKeyStoreEditor(private val key: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(mutablePreferences: MutablePreferences) {
        mutablePreferences.remove(stringPreferencesKey(key))
    }
}
