package common

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.launch
import network.MemberRepository
import proto.MemberCardResponse
import proto.Profile
import state.UiState
import viewmodel.result

/**
 * PersonnelInfoFragment's data: the member's profile ([personnelFlow], loaded by
 * [subscribePersonnel]; its card type and phone's calling code read from it) and the member card.
 */
@HiltViewModel
class PersonnelInfoViewModel @Inject constructor(private val repository: MemberRepository) : ViewModel() {
    val personnelFlow = MutableLiveData<UiState<Profile>>()
    private var profile = CompletableDeferred<Profile>()

    /** Loads the profile again (for each new view of the screen). */
    fun subscribePersonnel(owner: LifecycleOwner) {
        if (profile.isCompleted) profile = CompletableDeferred()
        val loading = profile
        viewModelScope.launch {
            val state = result { repository.profile() }
            personnelFlow.value = state
            loading.complete(if (state is UiState.OrderEvent) state.data else Profile.getDefaultInstance())
        }
    }

    /** The member card's type ("" before a card is issued, or when the profile did not load). */
    suspend fun fetchMemberVersion(): String = profile.await().cardType

    /** The calling code of the member's phone ("" when no phone is bound). */
    suspend fun getCountryAreaCode(): String = profile.await().areaCode

    fun fetchMemberCard(owner: LifecycleOwner): LiveData<UiState<MemberCardResponse>> = liveData {
        emit(result { repository.memberCard() })
    }
}
