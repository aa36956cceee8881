/*
 * Reports cached Home data, treating a null systemMaintenance as missing; the value delivered
 * comes from a second read of the store.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.Home

suspend fun getHomeData(callback: ApiCallback<Home>?) {

    callback ?: return

    if (PreferenceStore.getHome().first().systemMaintenance == null)
        callback.onError("")
    else
        callback.onSuccess(PreferenceStore.getHome().first())
}
