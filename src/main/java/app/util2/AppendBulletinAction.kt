/*
 * Adds one bulletin to the stored bulletin list and writes the whole list back as one Gson JSON
 * string. The caller's DataStore edit commits the write.
 */
package app.util2

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.Bulletin

suspend fun appendBulletinAction(prefs: MutablePreferences, bulletin: Bulletin) {
    // The current list comes from the flow's first value, and the new bulletin is added to it. No
    // id check happens here, so the same id can be stored twice.
    val exist = PreferenceStore.bulletins.first()
    exist.add(bulletin)

    val key = stringPreferencesKey("PRF_V1_BULLETIN")
    val json = Gson().toJson(exist)

    prefs[key] = json
}
