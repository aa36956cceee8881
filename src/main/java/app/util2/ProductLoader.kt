/*
 * Reads one cached product by id through ProductFlow and passes it to the callback, treating an id
 * of 0 as no stored product.
 */
package app.util2

import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.ProductItem
import callback.ApiCallback

class ProductLoader (private val callback: ApiCallback<ProductItem>?, private val productId: String) {

    suspend operator fun invoke() {
        callback ?: return
        val flow = ProductFlow(with(PreferenceStore) { context.dataStore }.data, productId)

        if (flow.first().id == 0) {
            callback.onFailure("")

        } else {
            callback.onSuccess(flow.first())
        }
    }

}
