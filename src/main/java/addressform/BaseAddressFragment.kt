package addressform

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBinding
import com.google.protobuf.MessageLite
import com.zalrirex.shopping.R
import common.BaseFragment
import dialog.showError
import state.UiState
import util.showToast

/** The state of an address form: its fields (in the subclass) and the member's ask to save it. */
abstract class AddressFormViewModel : ViewModel() {
    /** True when the member asked to save the form; the form clears it. */
    val saveRequested = MutableLiveData(false)

    /** Checks and saves the address the form built. */
    abstract fun save(request: MessageLite): LiveData<UiState<*>>
}

/**
 * The base of the address forms (home, store, overseas): the form's title ([getTitle]), and its
 * save: the request the subclass builds ([buildRequest]) goes to [baseViewModel]; once saved the
 * form closes, back to the screen its `popUpToId` argument names, or the one before.
 */
abstract class BaseAddressFragment<VB : ViewBinding, VM : AddressFormViewModel> : BaseFragment<VB>() {

    abstract val baseViewModel: VM

    abstract fun buildRequest(): MessageLite

    abstract fun getTitle(context: Context): String

    /** What the form's arguments say of it: a new address, fields that can be changed, its layout, type and heading. */
    open fun isNewAddress(): Boolean = true

    open fun isAddressEditable(): Boolean = true

    open fun getFormStyle(): Int = 0

    open fun getAddressType(): Int = 0

    open fun getTitleRes(): Int = 0

    /** The form's binding, as its own type. */
    @Suppress("UNCHECKED_CAST")
    fun <T : ViewBinding> binding(): T = binding as T

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.form_title)?.text = getTitle(view.context)
        baseViewModel.saveRequested.observe(viewLifecycleOwner) { asked ->
            if (asked) {
                baseViewModel.saveRequested.value = false
                save()
            }
        }
    }

    private fun save() {
        showLoading()
        baseViewModel.save(buildRequest()).observe(viewLifecycleOwner) { state ->
            hideLoading()
            when (state) {
                is UiState.OrderEvent -> {
                    showToast(R.string.address_saved)
                    close()
                }
                is UiState.ErrorState -> showError(state.message, true)
                else -> {}
            }
        }
    }

    private fun close() {
        val popUpTo = arguments?.getInt("popUpToId", 0) ?: 0
        if (popUpTo == 0 || !findNavController().popBackStack(popUpTo, false)) findNavController().navigateUp()
    }
}
