/*
 * Looks up the cached product list for a category triple through ProductListV2Flow and passes it
 * to the callback; a null callback skips the lookup.
 */
package app.util2

import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.ProductListV2
import callback.ApiCallback

class ProductListV2Loader (private val callback: ApiCallback<ProductListV2>?, private val mainCategory: String, private val subCategory: String, private val itemCategory: String) {

    suspend operator fun invoke() {
        callback ?: return
        // mainCategory, subCategory and itemCategory are joined in this order into one preference key.
        val flow = ProductListV2Flow(with(PreferenceStore) { context.dataStore }.data, mainCategory, subCategory, itemCategory)

        // An empty products list counts as failure, and the mapping collector also yields one for
        // missing or date-rejected entries.
        if (flow.first().products.isEmpty()) {
            callback.onFailure("")

        } else {
            callback.onSuccess(flow.first())
        }

    }

}
