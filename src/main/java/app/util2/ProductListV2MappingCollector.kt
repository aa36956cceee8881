/*
 * Decodes the cached product-list API response for one category triple from each Preferences
 * snapshot and forwards a ProductListV2, or an empty list when nothing usable is stored.
 */
package app.util2

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import tw.com.zalrirex.shopping.api.model.ProductListV2
import response.ApiResponse
import java.util.Calendar

class ProductListV2MappingCollector(private val collector: FlowCollector<ProductListV2>, private val mainCategory: String, private val subCategory: String, private val itemCategory: String):
    FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val gson = com.google.gson.Gson()
        // The key joins the three categories with no separator, so main "A", sub "B" and item "C"
        // give PRF_V1_5_PRODUCT_LIST_ABC.
        val jsonString = value.get(stringPreferencesKey("PRF_V1_5_PRODUCT_LIST_$mainCategory$subCategory$itemCategory")) ?: ""
        val apiResponse: ApiResponse<ProductListV2>? = gson.fromJson(jsonString, ProductListV2TypeToken().type)
        apiResponse?.run result@{
            // Stored data is used only when PreferenceStore.isWithinDateRange accepts the
            // response; otherwise an empty list is emitted.
            val isInRange = PreferenceStore.isWithinDateRange(this, Calendar.MINUTE, -1)
            val data = if (isInRange) {
                this.data ?: ProductListV2()
            } else {
                ProductListV2()
            }

            collector.emit(data)

        } ?: kotlin.run {
            collector.emit(ProductListV2())
        }

    }

}
