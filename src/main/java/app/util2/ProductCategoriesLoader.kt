/*
 * Passes the cached ProductCategories from PreferenceStore to the callback, or calls onFailure
 * with an empty message when it has no main categories.
 */
package app.util2

import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.ProductCategories
import callback.ApiCallback

class ProductCategoriesLoader (private val callback: ApiCallback<ProductCategories>?) {

    suspend operator fun invoke() {
        callback ?: return
        if (PreferenceStore.getProductCategories().first().mainCategories.isEmpty()) {
            callback.onFailure("")
        } else {
            callback.onSuccess(PreferenceStore.getProductCategories().first())
        }
    }

}
