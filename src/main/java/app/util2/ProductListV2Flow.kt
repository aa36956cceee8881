/*
 * Turns a stream of preference snapshots into a ProductListV2 stream for one main, sub and item
 * category, and hands the decoding of each snapshot to ProductListV2MappingCollector.
 */
package app.util2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import tw.com.zalrirex.shopping.api.model.ProductListV2

class ProductListV2Flow(private val flow: Flow<Preferences>, private val mainCategory: String, private val subCategory: String, private val itemCategory: String): Flow<ProductListV2> {

    override suspend fun collect(collector: FlowCollector<ProductListV2>) {
        flow.collect(ProductListV2MappingCollector(collector, mainCategory, subCategory, itemCategory))
    }

}
