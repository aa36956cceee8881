package viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import app.account.FacebookLoginSubmitter
import app.util2.AppUtils
import app.util2.Preferences
import callback.ApiCallback
import com.facebook.AccessToken
import com.facebook.Profile
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import network.MemberRepository
import proto.SignUpResponse
import state.UiState
import tw.com.zalrirex.shopping.api.model.LoginDto

/**
 * LoginFragment's calls: a log-in code to a phone, and the Facebook log-in (the app's own
 * Facebook token call, POST v2/tokens, stored as the app's Facebook log-in stores it). Each call
 * gives one result, for the screen's view ([owner]) to observe.
 */
@HiltViewModel
class LoginViewModel @Inject constructor(private val repository: MemberRepository) : ViewModel() {

    fun signUp(owner: LifecycleOwner, phone: String): LiveData<UiState<SignUpResponse>> = liveData {
        emit(result { repository.signUp(phone) })
    }

    /** Logs in with the Facebook [token] the SDK delivered (its user and profile from the SDK too). */
    fun facebookLogin(owner: LifecycleOwner, token: String): LiveData<UiState<LoginDto>> = liveData {
        emit(result {
            val userId = AccessToken.getCurrentAccessToken()?.takeIf { it.token == token }?.userId.orEmpty()
            val login = suspendCancellableCoroutine<LoginDto> { cont ->
                FacebookLoginSubmitter().loginWithFacebook(token, userId, Profile.getCurrentProfile()?.name.orEmpty(), "",
                    object : ApiCallback<LoginDto> {
                        override fun onSuccess(data: LoginDto) = cont.resume(data)
                        override fun onError(message: String?) = cont.resumeWithException(IllegalStateException(message))
                    })
            }
            if (login.redirectRegister) throw IllegalStateException(login.message)
            Preferences.setBoolean("PRF_V1_IS_FB_LOGIN", true)
            AppUtils.onLoginSuccess(login)
            login
        })
    }
}

/** The outcome of [block] as a screen shows it. */
internal suspend fun <T> result(block: suspend () -> T): UiState<T> =
    runCatching { block() }.fold({ UiState.OrderEvent(it) }, { UiState.ErrorState(it) })
