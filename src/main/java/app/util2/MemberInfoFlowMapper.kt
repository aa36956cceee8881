package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import r0.d_2
import r0.f
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.MemberInfo

class MemberInfoFlowMapper(private val downstream: FlowCollector<MemberInfo?>) : FlowCollector<d_2> {
    override suspend fun emit(value: d_2) {
        val gson: Gson = Gson()
        val json: String? = value.b(f("PRF_V1_3_MEMBER_INFO"))
        // An absent entry reads as "", which Gson turns into null rather than throwing.
        val apiResponse: ApiResponse<MemberInfo?>? = gson.fromJson(json ?: "", MemberInfoTypeToken().e())
        // Stale or absent data becomes an empty MemberInfo(), so downstream never receives null.
        downstream.emit(
            if (apiResponse == null) {
                MemberInfo()
            } else if (PreferenceStore.Companion.isWithinDateRange(
                    apiResponse,
                    12,
                    -4320
                )
            ) apiResponse.data as MemberInfo else MemberInfo()
        )
    }
}
