package screens

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/** The member's choice of how the return's parcel goes back: sent by the member, or picked up at home. */
@HiltViewModel
class ReturnMethodViewModel @Inject constructor() : ViewModel() {
    val selfReturnSelected = MutableLiveData(false)
    val homePickupSelected = MutableLiveData(false)
}
