package auth

import app.util2.AppUtils
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import push.FcmTokenApi

/**
 * The member's session for the K screens. The shop has one login: this reads and ends the
 * session the app's sign-in stores (AppUtils), so both generations see the same member.
 */
@Singleton
class AuthManager @Inject constructor() {

    fun isLoggedIn(): Boolean = AppUtils.isLoggedIn()

    /** The token the K calls send as AUTHORIZATION; blank when logged out. */
    fun accessToken(): String = AppUtils.getCertificateItem()?.accessToken.orEmpty()

    fun deviceId(): String = AppUtils.getDeviceUuid()

    suspend fun logout() {
        AppUtils.logout()
    }

    /** Registers this device's push token for the member (POST v1/apppush/UserRegister). */
    suspend fun saveFcmToken(token: String) {
        suspendCancellableCoroutine { cont ->
            FcmTokenApi().execute(token, object : callback.ApiCallback<okhttp3.ResponseBody> {
                override fun onSuccess(data: okhttp3.ResponseBody?) {
                    cont.resume(Unit)
                }

                override fun onError(message: String?) {
                    cont.resumeWithException(IllegalStateException(message))
                }
            })
        }
    }
}
