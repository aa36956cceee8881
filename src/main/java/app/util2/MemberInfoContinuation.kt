/*
 * Reports cached MemberInfo, or an error when its name is null; success reads the store a second
 * time.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.MemberInfo

suspend fun getMemberInfo(callback: ApiCallback<MemberInfo>?) {

    callback ?: return

    if (PreferenceStore.getMemberInfo().first().name == null)
        callback.onError("")
    else
        callback.onSuccess(PreferenceStore.getMemberInfo().first())
}
