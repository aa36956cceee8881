package app.util2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import r0.d_2
import tw.com.zalrirex.shopping.api.model.ProductListV2

/**
 * Each preference snapshot becomes one ProductListV2 for the key built from the three parts.
 */
class ProductListV2Flow(private val flow: Flow<d_2>, private val part1: String, private val part2: String, private val part3: String): Flow<ProductListV2> {

    override suspend fun collect(collector: FlowCollector<ProductListV2>) {
        flow.collect(ProductListV2MappingCollector(collector, part1, part2, part3))
    }

}
