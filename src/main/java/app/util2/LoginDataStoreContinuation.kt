/*
 * Reports success whenever a callback is given, with a LoginDataStore holding the remembered email
 * and phone, each taken from its flow's first value.
 */
package app.util2

import callback.ApiCallback
import kotlinx.coroutines.flow.first
import tw.com.zalrirex.shopping.api.model.LoginDataStore

suspend fun getLoginDataStore(callback: ApiCallback<LoginDataStore>?) {

    callback ?: return

    callback.onSuccess(LoginDataStore().apply {
        email = PreferenceStore.getLoginEmailMemory().first()
        phone = PreferenceStore.getLoginPhoneMemory().first()
    })
}
