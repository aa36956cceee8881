package app.util2

import r0.a_2
import r0.f

/**
 * The key string is wrapped with f only when the edit runs.
 */
class ClearKeyStoreEditor(private val key: String) : suspend (a_2) -> Unit {
    override suspend fun invoke(mutablePreferences: a_2) {
        mutablePreferences.h(f(key))
    }
}
