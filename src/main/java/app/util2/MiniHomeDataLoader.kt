package app.util2

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import androidx.datastore.preferences.core.Preferences
import tw.com.zalrirex.shopping.api.model.AllProductItem
import callback.ApiCallback

/**
 * 小首頁資料
 */
class MiniHomeDataLoader (private val callback: ApiCallback<AllProductItem>?, private val key: String) {

    /**
     * A null callback skips all work. Reports failure with an empty message when the cached entry
     * under key has no products.
     */
    suspend operator fun invoke() {
        callback ?: return
        val context: Context = PreferenceStore.context
        val dataStore = with(PreferenceStore) { context.dataStore }
        val preferenceFlow: Flow<Preferences> = dataStore.data
        val flow = AllProductItemFlow(preferenceFlow, key)

        if (flow.first().products.isEmpty()) {
            callback.onFailure("")

        } else {
            callback.onSuccess(flow.first())
        }
    }

}
