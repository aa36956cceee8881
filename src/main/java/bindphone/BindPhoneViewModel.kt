package bindphone

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import dagger.hilt.android.lifecycle.HiltViewModel
import datastore.DataStoreRepository
import javax.inject.Inject
import network.MemberRepository
import proto.VerificationResponse
import state.UiState
import viewmodel.result

/** BindPhoneFragment's form (the phone typed, a submit request) and its call. */
@HiltViewModel
class BindPhoneViewModel @Inject constructor(
    private val repository: MemberRepository,
    private val dataStore: DataStoreRepository,
) : ViewModel() {
    val phoneInput = MutableLiveData<String>()
    /** True when the member asked to send the code; the screen clears it. */
    val submitting = MutableLiveData(false)

    /** The member's phone as logged in ("" when the account has none yet). */
    fun initialPhone(): String = dataStore.getString(MemberRepository.LOGIN_PHONE, "").orEmpty()

    /** Sends a code to [phone], which the member wants bound. */
    fun bind(owner: LifecycleOwner, phone: String): LiveData<UiState<VerificationResponse>> = liveData {
        emit(result { repository.bindPhone(phone) })
    }
}
