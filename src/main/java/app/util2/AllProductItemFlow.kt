package app.util2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import r0.d_2
import tw.com.zalrirex.shopping.api.model.AllProductItem

/**
 * Each collect maps every upstream snapshot to one AllProductItem for this key.
 */
class AllProductItemFlow(private val flow: Flow<d_2>, private val key: String): Flow<AllProductItem> {

    override suspend fun collect(collector: FlowCollector<AllProductItem>) {

        flow.collect(AllProductItemMapCollector(collector, key))
    }
}
