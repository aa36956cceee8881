package app.util2

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import androidx.datastore.preferences.core.Preferences
import tw.com.zalrirex.shopping.api.model.ProductListV2
import callback.ApiCallback

class ProductListV2Loader (private val callback: ApiCallback<ProductListV2>?, private val part1: String, private val part2: String, private val part3: String) {

    suspend operator fun invoke() {
        callback ?: return
        val context: Context = PreferenceStore.context
        val dataStore = with(PreferenceStore) { context.dataStore }
        val preferenceFlow: Flow<Preferences> = dataStore.data
        // part1, part2 and part3 are joined in this order into one preference key.
        val flow = ProductListV2Flow(preferenceFlow, part1, part2, part3)

        // An empty product list is reported as onFailure with an empty message.
        if (flow.first().products.isEmpty()) {
            callback.onFailure("")

        } else {
            callback.onSuccess(flow.first())
        }

    }

}
