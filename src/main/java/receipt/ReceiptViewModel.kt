package receipt

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.zalrirex.shopping.R
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import network.CartRepository
import proto.Receipt
import state.UiState

/**
 * The receipt options of an order being placed: the receipt the member is filling in, the mobile
 * barcode typed again to confirm it, and the agreement on returns.
 */
@HiltViewModel
class ReceiptViewModel @Inject constructor(
    private val repository: CartRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {

    val receipt = MutableLiveData<Receipt>()
    val mobileBarcodeInput = MutableLiveData<String>()
    val agreeReturn = MutableLiveData<Boolean>()

    /** Asks the invoice service about [code]: true when it knows it; an unknown one is an error to show. */
    fun checkBarcode(owner: LifecycleOwner, code: String): LiveData<UiState<Boolean>> = liveData {
        emit(runCatching { repository.checkCarrier(code) }.fold({ known ->
            if (known) UiState.OrderEvent(true) else UiState.ErrorState(IllegalArgumentException(context.getString(R.string.receipt_barcode_unknown)))
        }, { UiState.ErrorState(it) }))
    }
}
