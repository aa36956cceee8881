/*
 * Decodes the ProductCategories stored as JSON under PRF_V1_7_PRODUCT_CATEGORY from every
 * Preferences snapshot and emits it downstream. An empty ProductCategories() is substituted
 * whenever the value is absent, decodes to null or is rejected by the date check.
 */
package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.ProductCategories
import java.util.Calendar

class ProductCategoriesFlowMapper(private val downstream: FlowCollector<ProductCategories?>) :
    FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        val gson: Gson = Gson()
        val json: String? =
            value.get(stringPreferencesKey("PRF_V1_7_PRODUCT_CATEGORY"))
        // An absent key is read as "", which Gson turns into null rather than throwing. The as?
        // cast further down also falls back to an empty object when data is not a
        // ProductCategories at runtime.
        val apiResponse: ApiResponse<ProductCategories?>? =
            gson.fromJson(json ?: "", ProductCategoriesTypeToken().type)
        // Only data passing isWithinDateRange with Calendar.MINUTE and -1 is forwarded; otherwise a fresh
        // ProductCategories().
        downstream.emit(
            if (apiResponse == null) {
                ProductCategories()
            } else if (PreferenceStore.Companion.isWithinDateRange(
                    apiResponse,
                    Calendar.MINUTE,
                    -1
                )
            ) apiResponse.data as? ProductCategories ?: ProductCategories() else ProductCategories()
        )
    }
}
