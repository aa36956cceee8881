package app.util2

import kotlinx.coroutines.flow.FlowCollector
import r0.d_2
import r0.f_2
import tw.com.zalrirex.shopping.api.model.ProductItem
import vc.ApiResponse
import java.util.Calendar

class ProductMappingCollector(private val collector: FlowCollector<ProductItem>, private val productId: String):
    FlowCollector<d_2> {

    override suspend fun emit(value: d_2) {
        val gson = com.google.gson.Gson()
        // A missing preference becomes "", which Gson parses to null, so the empty-item branch
        // runs.
        val jsonString = value.b(f_2.f("PRF_V1_5_PRODUCT_$productId")) ?: ""
        val apiResponse: ApiResponse<ProductItem>? = gson.fromJson(jsonString,
            ProductTypeToken()
                .e()
        )
        apiResponse?.run result@{
            // Cached data is emitted only when isWithinDateRange accepts the response; otherwise
            // an empty ProductItem goes downstream.
            val filter = PreferenceStore.instance.isWithinDateRange(this, Calendar.MINUTE, -1)
            val data = if (filter) {
                this.data as ProductItem
            } else {
                ProductItem()
            }

            collector.emit(data)

        } ?: kotlin.run {
            collector.emit(ProductItem())
        }

    }

}
