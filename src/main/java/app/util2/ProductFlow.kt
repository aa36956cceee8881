/*
 * Turns the preference DataStore stream into a stream of one product, passing each Preferences
 * snapshot through ProductMappingCollector for productId.
 */
package app.util2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import tw.com.zalrirex.shopping.api.model.ProductItem

class ProductFlow(private val flow: Flow<Preferences>, private val productId: String): Flow<ProductItem> {

    override suspend fun collect(collector: FlowCollector<ProductItem>) {
        flow.collect(ProductMappingCollector(collector, productId))
    }

}
