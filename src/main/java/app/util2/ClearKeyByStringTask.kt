package app.util2

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope

class ClearKeyByStringTask(private val key: String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val companion = PreferenceStore.Companion
        val context: Context = companion.context
        // The store comes from the context held by PreferenceStore.Companion, not from a
        // parameter.
        val dataStore: DataStore<Preferences> = with(companion) { context.dataStore }
        dataStore.edit(ClearKeyStoreEditor(key))
    }
}
