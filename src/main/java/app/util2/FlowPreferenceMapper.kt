package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import r0.d_2
import r0.f
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair

/**
 * Emits exactly one list downstream for every upstream value, and never null.
 */
class FlowPreferenceMapper(
    private val downstream: FlowCollector<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>>
) : FlowCollector<d_2> {
    override suspend fun emit(value: d_2) {
        val gson: Gson = Gson()
        val json: String? = value.b(f("PRF_V1_3_FAQ"))
        val apiResponse: ApiResponse<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>?>? =
            gson.fromJson(json ?: "", CsqaTemplateListTypeToken().e())
        downstream.emit(
            if (apiResponse == null) {
                ArrayList()
            } else if (PreferenceStore.Companion.isWithinDateRange(apiResponse, 12, -60)) apiResponse.data as ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>> else ArrayList()
        )
    }
}
