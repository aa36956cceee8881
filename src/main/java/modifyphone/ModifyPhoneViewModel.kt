package modifyphone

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

/** ModifyPhoneFragment's form (the new number typed twice, a submit request) and its call. */
@HiltViewModel
class ModifyPhoneViewModel @Inject constructor(
    private val repository: MemberRepository,
    private val dataStore: DataStoreRepository,
) : ViewModel() {
    val newPhone = MutableLiveData<String>()
    val confirmPhone = MutableLiveData<String>()
    /** True when the member asked to send the code; the screen clears it. */
    val submitting = MutableLiveData(false)

    /** The member's phone now. */
    fun currentPhone(): String = dataStore.getString(MemberRepository.LOGIN_PHONE, "").orEmpty()

    /** Sends a code to the new number (the server checks both entries are the same). */
    fun update(owner: LifecycleOwner, newPhone: String, confirmPhone: String): LiveData<UiState<VerificationResponse>> = liveData {
        emit(result { repository.modifyPhone(newPhone, confirmPhone) })
    }
}
