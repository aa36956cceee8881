/*
 * Turns each preferences snapshot into a user-question item. When nothing is stored, or the stored
 * response fails the date check, it falls back to an empty item.
 */
package app.util2

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.UserQuestionItem
import java.util.Calendar

class UserQuestionFlowCollector(
    private val collector: FlowCollector<UserQuestionItem>,
    private val suffix: String?,
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // Kotlin joins a null suffix as the text "null", so a null suffix reads a different key
        // than an empty one.
        val json = value[stringPreferencesKey("PRF_V1_3_USER_QUESTION" + suffix)]
        val userQuestionApiResponse =
            Gson().fromJson(json ?: "", UserQuestionTypeToken().type) as ApiResponse<UserQuestionItem>?
        var userQuestionItem = UserQuestionItem()
        if (userQuestionApiResponse != null) {
            // The stored item is only used while it is still within the allowed date range
            if (PreferenceStore.isWithinDateRange(userQuestionApiResponse, Calendar.MINUTE, -30)) {
                userQuestionItem = userQuestionApiResponse.data ?: UserQuestionItem()
            }
        }
        collector.emit(userQuestionItem)
    }
}
