package app.util2

import android.content.Context
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import androidx.datastore.preferences.core.Preferences
import tw.com.zalrirex.shopping.api.model.ProductItem
import callback.ApiCallback

class ProductLoader (private val callback: ApiCallback<ProductItem>?, private val productId: String) {

    suspend operator fun invoke() {
        // A null callback means nothing is read.
        callback ?: return
        val context: Context = PreferenceStore.context
        val dataStore = with(PreferenceStore) { context.dataStore }
        val preferenceFlow: Flow<Preferences> = dataStore.data
        val flow = ProductFlow(preferenceFlow, productId)

        // An id of 0 counts as no usable cached product and is reported as onFailure.
        if (flow.first().id == 0) {
            callback.onFailure("")

        } else {
            callback.onSuccess(flow.first())
        }
    }

}
