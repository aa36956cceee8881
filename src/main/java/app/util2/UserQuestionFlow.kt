/*
 * Exposes the preferences flow as a flow of user-question items, keyed by an optional suffix. Each
 * collection routes every preferences snapshot through UserQuestionFlowCollector, which emits one
 * item per snapshot.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import tw.com.zalrirex.shopping.api.model.UserQuestionItem

class UserQuestionFlow(
    private val flow: Flow<Preferences>,
    private val suffix: String?,
) : Flow<UserQuestionItem> {
    override suspend fun collect(collector: FlowCollector<UserQuestionItem>) {
        return flow.collect(
            UserQuestionFlowCollector(
                collector,
                suffix
            )
        )
    }
}
