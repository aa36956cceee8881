package app.util2

import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.ProductListV2
import callback.ApiCallback

class ProductListV2Loader (private val callback: ApiCallback<ProductListV2>?, private val part1: String, private val part2: String, private val part3: String) {

    suspend operator fun invoke() {
        callback ?: return
        // part1, part2 and part3 are joined in this order into one preference key.
        val flow = ProductListV2Flow(with(PreferenceStore) { context.dataStore }.data, part1, part2, part3)

        // An empty product list is reported as onFailure with an empty message.
        if (flow.first().products.isEmpty()) {
            callback.onFailure("")

        } else {
            callback.onSuccess(flow.first())
        }

    }

}
