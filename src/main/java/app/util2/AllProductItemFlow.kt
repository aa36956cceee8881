/*
 * Turns a Preferences flow into an AllProductItem flow; each collect wraps the downstream
 * collector in AllProductItemMapCollector, which maps every emission using key.
 */
package app.util2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import tw.com.zalrirex.shopping.api.model.AllProductItem

class AllProductItemFlow(private val flow: Flow<Preferences>, private val key: String): Flow<AllProductItem> {

    override suspend fun collect(collector: FlowCollector<AllProductItem>) {

        flow.collect(AllProductItemMapCollector(collector, key))
    }
}
