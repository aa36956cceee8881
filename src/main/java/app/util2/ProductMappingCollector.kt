/*
 * Maps each Preferences snapshot to the cached ProductItem for productId, and emits an empty
 * ProductItem whenever nothing usable is stored.
 */
package app.util2

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import tw.com.zalrirex.shopping.api.model.ProductItem
import response.ApiResponse
import java.util.Calendar

class ProductMappingCollector(private val collector: FlowCollector<ProductItem>, private val productId: String):
    FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {
        val gson = com.google.gson.Gson()
        // A missing key falls back to an empty string, which Gson decodes to null, so the
        // kotlin.run branch emits an empty item.
        val jsonString = value.get(stringPreferencesKey("PRF_V1_5_PRODUCT_$productId")) ?: ""
        val apiResponse: ApiResponse<ProductItem>? = gson.fromJson(jsonString,
            ProductTypeToken()
                .type
        )
        apiResponse?.run result@{
            // Stored data is used only when PreferenceStore.isWithinDateRange accepts the
            // response.
            val filter = PreferenceStore.isWithinDateRange(this, Calendar.MINUTE, -1)
            val data = if (filter) {
                this.data ?: ProductItem()
            } else {
                ProductItem()
            }

            collector.emit(data)

        } ?: kotlin.run {
            collector.emit(ProductItem())
        }

    }

}
