/*
 * Reads the stored last login type as an int and reports it as success through LoginType.fromInt
 * whenever a callback is given.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.enum_package.LoginType

suspend fun getLastLoginType(callback: ApiCallback<LoginType>?) {

    callback ?: return

    val type = PreferenceStore.getLastLoginType().first()

    callback.onSuccess(LoginType.fromInt(type))
}
