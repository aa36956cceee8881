/*
 * Maps each Preferences snapshot to one AllProductItem by parsing a cached JSON ApiResponse, and
 * emits an empty AllProductItem when nothing usable is cached.
 */
package app.util2

import com.google.gson.Gson
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import response.ApiResponse
import tw.com.zalrirex.shopping.api.model.AllProductItem
import java.util.Calendar

class AllProductItemMapCollector(
        private val downstream: FlowCollector<AllProductItem>,
        private val key: String): FlowCollector<Preferences> {

    override suspend fun emit(value: Preferences) {

        // Key example: key "abc" reads PRF_V1_7_MINI_HOMEABC.
        val allProductItemString = value.get(stringPreferencesKey("PRF_V1_7_MINI_HOME" + key.uppercase()))

        // A missing value becomes empty input, so parsing yields null and the null branch below is
        // taken.
        val allProductItemApiResponse: ApiResponse<AllProductItem>? = Gson().fromJson(allProductItemString ?: "", AllProductItemTypeToken().type)

        val allProductItem = when(allProductItemApiResponse) {

            null -> AllProductItem()

            else -> {

                //快取資料不在有效範圍內時，回傳空的 AllProductItem
                if (PreferenceStore.isWithinDateRange(allProductItemApiResponse, Calendar.MINUTE, -15))
                    // Throws if the cached response passes the date check but its data is null.
                    allProductItemApiResponse.data!!
                else
                    AllProductItem()
            }
        }

        downstream.emit(allProductItem)
    }
}
