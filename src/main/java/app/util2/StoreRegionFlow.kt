/*
 * Exposes the preferences flow as a flow of store-region lists for one store type and city. Each
 * collection wraps the downstream collector in StoreRegionFlowCollector, which turns every
 * preferences snapshot into a list.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tw.com.zalrirex.shopping.api.model.StoreRegion

class StoreRegionFlow(
    private val flow: Flow<Preferences>,
    private val storeType: String,
    private val city: String,
) : Flow<ArrayList<StoreRegion>> {
    override suspend fun collect(collector: FlowCollector<ArrayList<StoreRegion>>) {
        return flow.collect(
            StoreRegionFlowCollector(
                collector,
                storeType,
                city
            )
        )
    }
}
