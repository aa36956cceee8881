package app.util2

import android.content.Context
import o0.f_2
import r0.a
import r0.d_2
import x9.n0_2

class ClearKeyByStringTask(private val key: String) {
    suspend operator fun invoke(scope: n0_2) {
        val companion = PreferenceStore.Companion
        val context: Context = companion.context
        // The store comes from the context held by PreferenceStore.Companion, not from a
        // parameter.
        val dataStore: f_2<d_2> = with(companion) { context.dataStore }
        dataStore.a(ClearKeyStoreEditor(key))
    }
}
