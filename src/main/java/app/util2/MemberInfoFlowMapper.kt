/*
 * Maps each Preferences emission to a MemberInfo decoded from the JSON under PRF_V1_3_MEMBER_INFO.
 * The value is forwarded only when isWithinDateRange passes with Calendar.MINUTE and -4320.
 */
package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.MemberInfo
import java.util.Calendar

class MemberInfoFlowMapper(private val downstream: FlowCollector<MemberInfo?>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val gson: Gson = Gson()
        val json: String? = value.get(stringPreferencesKey("PRF_V1_3_MEMBER_INFO"))
        val apiResponse: ApiResponse<MemberInfo?>? = gson.fromJson(json ?: "", MemberInfoTypeToken().type)
        // A null response, null data or a failed range check all yield a blank MemberInfo(), so
        // downstream never receives null from here.
        downstream.emit(
            if (apiResponse == null) {
                MemberInfo()
            } else if (PreferenceStore.Companion.isWithinDateRange(
                    apiResponse,
                    Calendar.MINUTE,
                    -4320
                )
            ) apiResponse.data ?: MemberInfo() else MemberInfo()
        )
    }
}
