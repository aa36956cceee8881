/*
 * Cold Flow that adapts a Preferences flow into SearchAll values for one keyword. Each collect
 * subscribes to upstream anew through a fresh SearchAllFlowMapper.
 */
package app.util2

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import tw.com.zalrirex.shopping.api.model.SearchAll

class SearchAllFlow(private val upstream: Flow<Preferences>, keyword: String) : Flow<SearchAll?> {
    private val keyword: String

    init {
        this.keyword = keyword
    }

    override suspend fun collect(collector: FlowCollector<SearchAll?>) {
        upstream.collect(SearchAllFlowMapper(collector, keyword))
    }
}
