package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import r0.d_2
import r0.f
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.ProductCategories

class ProductCategoriesFlowMapper(private val downstream: FlowCollector<ProductCategories?>) :
    FlowCollector<d_2> {
    override suspend fun emit(value: d_2) {
        val gson: Gson = Gson()
        val json: String? =
            value.b(f("PRF_V1_7_PRODUCT_CATEGORY"))
        // Empty input parses to null under Gson, which takes the ProductCategories() fallback
        // below.
        val apiResponse: ApiResponse<ProductCategories?>? =
            gson.fromJson(json ?: "", ProductCategoriesTypeToken().e())
        // Only data passing isWithinDateRange with 12 and -1 is forwarded; otherwise a fresh
        // ProductCategories().
        downstream.emit(
            if (apiResponse == null) {
                ProductCategories()
            } else if (PreferenceStore.Companion.isWithinDateRange(
                    apiResponse,
                    12,
                    -1
                )
            ) apiResponse.data as ProductCategories else ProductCategories()
        )
    }
}
