/*
 * Opens a DataStore edit on PreferenceStore's context and adds the bulletin to the stored list
 * through appendBulletinAction.
 */
package app.util2

import androidx.datastore.preferences.core.edit
import tw.com.zalrirex.shopping.api.model.Bulletin

suspend fun setBulletinCoroutine(bulletin: Bulletin) {
    with(PreferenceStore) {
        context.dataStore.edit { prefs ->
            appendBulletinAction(prefs, bulletin)
        }
    }
}
