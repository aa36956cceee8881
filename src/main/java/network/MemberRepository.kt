/*
 * Wraps the member's K calls over KApi and carries the resulting login into the app's stores. A
 * code log-in runs signUp to post the phone, optionally resendCode, then verifyLogin, which hands
 * the answer's session to keepLogin. A phone change runs bindPhone or modifyPhone, then
 * verifyPhone. The phone goes to DataStore under LOGIN_PHONE and to PreferenceStore on the main
 * thread. logout clears the DataStore entry before AppUtils.logout runs, also on the main thread.
 */
package network

import android.content.Context
import app.api.AccountService
import app.network.ApiClientProvider
import app.util2.AppUtils
import app.util2.PreferenceStore
import dagger.hilt.android.qualifiers.ApplicationContext
import datastore.DataStoreRepository
import java.io.IOException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import proto.BindPhoneRequest
import proto.DeleteAccountRequest
import proto.DeleteAccountResponse
import proto.MemberCardRequest
import proto.MemberCardResponse
import proto.MemberSession
import proto.ModifyPhoneRequest
import proto.Profile
import proto.ProfileRequest
import proto.ResendCodeRequest
import proto.SignUpRequest
import proto.SignUpResponse
import proto.VerificationResponse
import proto.VerifyRequest
import proto.VerifyResponse
import tw.com.zalrirex.shopping.api.model.LoginDto
import tw.com.zalrirex.shopping.enum_package.LoginType

/**
 * The K member calls (log-in and phone codes, profile, member card, account deletion) and the
 * member's login as the app keeps it: a code log-in is stored as the app's own login path stores
 * one (AppUtils.onLoginSuccess), the phone also under DataStore [LOGIN_PHONE].
 */
@Singleton
class MemberRepository @Inject constructor(
    private val api: KApi,
    private val dataStore: DataStoreRepository,
    @ApplicationContext private val context: Context,
) {
    /**
     * Only the phone is posted and nothing is stored here. The login is kept only once verifyLogin
     * succeeds with the code.
     */
    suspend fun signUp(phone: String): SignUpResponse =
        api.call("k/v1/auth/code", SignUpRequest.newBuilder().setPhone(phone).build(), SignUpResponse.parser())

    /**
     * voice is passed through as the request's flag. The answer is parsed as the same
     * VerificationResponse that the phone-binding calls use.
     */
    suspend fun resendCode(phone: String, voice: Boolean): VerificationResponse =
        api.call("k/v1/auth/code/resend", ResendCodeRequest.newBuilder().setPhone(phone).setVoice(voice).build(), VerificationResponse.parser())

    /** Logs in with the code sent to [phone] and keeps the login. */
    suspend fun verifyLogin(phone: String, code: String): VerifyResponse {
        // KApi throws KApiException on any non-200 answer before keepLogin runs, so a failed code
        // stores nothing.
        val response = api.call("k/v1/auth/verify", verifyRequest(phone, code), VerifyResponse.parser())
        // keepLogin stores the phone passed in here, not one read from the answer. It throws
        // IOException when the session has no access token, and the response is then not returned.
        keepLogin(phone, response.session)
        return response
    }

    suspend fun bindPhone(phone: String): VerificationResponse =
        api.call("k/v1/member/phone", BindPhoneRequest.newBuilder().setPhone(phone).build(), VerificationResponse.parser())

    suspend fun modifyPhone(newPhone: String, confirmPhone: String): VerificationResponse =
        api.call("k/v1/member/phone/modify", ModifyPhoneRequest.newBuilder().setNewPhone(newPhone).setConfirmPhone(confirmPhone).build(),
            VerificationResponse.parser())

    /** Gives the logged-in member [phone] with the code sent to it. */
    suspend fun verifyPhone(phone: String, code: String): VerifyResponse {
        // verifyRequest builds the same message as in verifyLogin, posted to the member path, and
        // no session is read from the answer.
        val response = api.call("k/v1/member/phone/verify", verifyRequest(phone, code), VerifyResponse.parser())
        // Unlike verifyLogin, the phone stored is the one in the answer, not the argument.
        dataStore.putString(LOGIN_PHONE, response.phone)
        withContext(Dispatchers.Main) { PreferenceStore.saveLoginPhoneMemory(response.phone) }
        return response
    }

    /**
     * The member is known from the AUTHORIZATION header KApi adds, so the request is the empty
     * default instance, as it is for memberCard.
     */
    suspend fun profile(): Profile = api.call("k/v1/member/profile", ProfileRequest.getDefaultInstance(), Profile.parser())

    suspend fun memberCard(): MemberCardResponse =
        api.call("k/v1/member/card", MemberCardRequest.getDefaultInstance(), MemberCardResponse.parser())

    /**
     * dryRun is passed through unchanged in the request.
     */
    suspend fun deleteAccount(dryRun: Boolean): DeleteAccountResponse =
        api.call("k/v1/member/delete", DeleteAccountRequest.newBuilder().setDryRun(dryRun).build(), DeleteAccountResponse.parser())

    /** Ends the login on the server (the app's DELETE v1/tokens), then on the device. */
    suspend fun logout() {
        withContext(Dispatchers.IO) {
            // runCatching swallows any failure of the server call, so the device-side logout below
            // still runs offline or on an error answer. The body is closed only to release the
            // connection.
            runCatching {
                ApiClientProvider(context).authClient().create(AccountService::class.java).logout().execute().body()?.close()
            }
        }
        dataStore.putString(LOGIN_PHONE, "")
        // AppUtils.logout runs on the main thread after the stored phone is cleared.
        withContext(Dispatchers.Main) { AppUtils.logout() }
    }

    /**
     * Shared by verifyLogin and verifyPhone, which post this same phone-and-code message to
     * different paths.
     */
    private fun verifyRequest(phone: String, code: String) = VerifyRequest.newBuilder().setPhone(phone).setCode(code).build()

    private suspend fun keepLogin(phone: String, session: MemberSession) {
        // An answer without an access token counts as a failed log-in, so neither DataStore nor
        // the app's login state is touched.
        if (session.accessToken.isEmpty()) throw IOException("no login in the answer")
        // Copies the session into the app's LoginDto field by field. type is fixed to
        // LoginType.Phone, and the favorite ids are copied into a new ArrayList.
        val login = LoginDto().apply {
            accessToken = session.accessToken
            refreshToken = session.refreshToken
            memberId = session.memberId
            notificationId = session.notificationId
            headImgUrl = session.headImgUrl
            isManager = session.isManager
            isBlacklist = session.isBlacklist
            type = LoginType.Phone
            favoriteIds = ArrayList(session.favoriteIdsList)
        }
        // DataStore is written first; the PreferenceStore and AppUtils steps follow together on
        // the main thread.
        dataStore.putString(LOGIN_PHONE, phone)
        withContext(Dispatchers.Main) {
            PreferenceStore.saveLoginPhoneMemory(phone)
            AppUtils.onLoginSuccess(login)
        }
    }

    companion object {
        /** DataStore key of the logged-in member's phone. */
        const val LOGIN_PHONE = "login_phone"
    }
}
