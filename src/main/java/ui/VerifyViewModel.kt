package ui

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import network.MemberRepository
import proto.VerificationResponse
import proto.VerifyResponse
import state.UiState
import viewmodel.result

/**
 * VerifyFragment's calls: the code logs in ([verifyLogin]) or gives the logged-in member the
 * phone ([verifyRegistration]); [resendCode] asks for a new one, by SMS or by voice as [retry] says.
 */
@HiltViewModel
class VerifyViewModel @Inject constructor(private val repository: MemberRepository) : ViewModel() {

    /** How the next code is sent: by SMS, or read out in a voice call. */
    class Retry {
        private var byVoice = false

        fun setVoice(voice: Boolean) {
            byVoice = voice
        }

        fun isVoice(): Boolean = byVoice
    }

    val retry = Retry()

    fun verifyLogin(owner: LifecycleOwner, phone: String, code: String): LiveData<UiState<VerifyResponse>> = liveData {
        emit(result { repository.verifyLogin(phone, code) })
    }

    fun verifyRegistration(owner: LifecycleOwner, phone: String, code: String): LiveData<UiState<VerifyResponse>> = liveData {
        emit(result { repository.verifyPhone(phone, code) })
    }

    fun resendCode(owner: LifecycleOwner, phone: String): LiveData<UiState<VerificationResponse>> = liveData {
        emit(result { repository.resendCode(phone, retry.isVoice()) })
    }
}
