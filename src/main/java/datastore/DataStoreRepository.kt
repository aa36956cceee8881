/*
 * Stores typed settings, namely strings, longs, booleans and string sets, under string keys in one
 * Preferences DataStore that lives as long as the singleton. Each read takes the first snapshot of
 * store.data, looks the name up under the matching typed key and falls back to the caller's
 * default when it is absent. Writes go through edit.
 */
package datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.stringSetPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.runBlocking

/**
 * The K generation's key/value settings, kept in a Preferences DataStore (file k_settings).
 * The get* calls read the current value at once (they block briefly); the suspend calls write.
 */
@Singleton
class DataStoreRepository @Inject constructor(@ApplicationContext context: Context) {

    /**
     * The singleton keeps one store for this file, as DataStore allows only one active instance
     * per file; the IO dispatcher runs its disk work off the caller's thread.
     */
    private val store: DataStore<Preferences> = PreferenceDataStoreFactory.create(
        scope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    ) { context.preferencesDataStoreFile("k_settings") }

    /**
     * runBlocking waits for the first snapshot, so on the main thread this stalls until the file
     * has been read.
     */
    fun getString(key: String, default: String): String? =
        runBlocking { readString(key, default) }

    /**
     * first() takes the current snapshot and stops collecting, so this reads once rather than
     * observing changes.
     */
    suspend fun readString(key: String, default: String): String =
        store.data.first()[stringPreferencesKey(key)] ?: default

    suspend fun putString(key: String, value: String) {
        store.edit { it[stringPreferencesKey(key)] = value }
    }

    /** The value now and after every change, delivered in the given context. */
    fun observeString(key: String, default: String, context: CoroutineContext): LiveData<String> =
        store.data.map { it[stringPreferencesKey(key)] ?: default }.asLiveData(context)

    fun getLong(key: String, default: Long): Long =
        runBlocking { store.data.first()[longPreferencesKey(key)] ?: default }

    suspend fun putLong(key: String, value: Long) {
        store.edit { it[longPreferencesKey(key)] = value }
    }

    fun getBoolean(key: String, default: Boolean): Boolean =
        runBlocking { store.data.first()[booleanPreferencesKey(key)] ?: default }

    suspend fun setBoolean(key: String, value: Boolean) {
        store.edit { it[booleanPreferencesKey(key)] = value }
    }

    /**
     * An unset key reads as an empty set, not null.
     */
    suspend fun readStringSet(key: String): Set<String> =
        store.data.first()[stringSetPreferencesKey(key)] ?: emptySet()

    /**
     * Reading and writing the set inside one edit keeps the add from racing another edit; adding a
     * value already there, e.g. "a" to {"a"}, leaves {"a"}.
     */
    suspend fun addToStringSet(key: String, value: String) {
        store.edit { it[stringSetPreferencesKey(key)] = (it[stringSetPreferencesKey(key)] ?: emptySet()) + value }
    }
}
