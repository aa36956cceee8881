/*
 * Shows a pickup-address edit screen whose Compose content sits inside a view binding and reads
 * form fields held in AddressViewModel. On view creation and on reload, observeData subscribes
 * once per view lifecycle owner to two streams: the view model's state, which clears loading
 * indicators and shows errors, and its picker flag, which opens a city/area picker. updateCityArea
 * writes city and area back into the view model, and buildRequest later reads those same fields to
 * build the outgoing message. Navigation arguments supply the address id, address type, payment
 * type and the new-address flag.
 */
package com.zalrirex.shopping.ui.address.edit.address

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.zalrirex.shopping.R
import dialog.DialogHelper
import proto.PaymentType
import datastore.DataStoreRepository
import util.NavigationHelper
import w9.PaymentTypeLabels
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import addressedit.AddressEditScreen
import addressedit.AddressViewModel
import addressedit.AddressEditArgs
import addressform.BaseAddressFragment
import databinding.AddressEditBinding
import state.UiState
import mapper.ProtoMapper
import proto.AddressMessage
import proto.AddressRequest
import proto.PickupRequest

@AndroidEntryPoint(BaseAddressFragment::class)
class EditAddressFragment : Hilt_EditAddressFragment<AddressEditBinding, AddressViewModel>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Shared with the base class through baseViewModel, so both work on the same form state.
     */
    val viewModel: AddressViewModel by viewModels()

    override val baseViewModel get() = viewModel

    private val args: AddressEditArgs by navArgs()

    override fun isNewAddress(): Boolean = args.isNew

    override fun onReload(savedInstanceState: Bundle?) {
        // The view model is started with the view's lifecycle owner before the observers are
        // attached.
        viewModel.start(viewLifecycleOwner)
        observeData()
    }

    @Composable
    override fun ComposeContent() {
        viewModel.AddressEditScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (args.isNew) {
            binding<AddressEditBinding>().addressButton.apply {
                // Only a new address with a blank id shows the button; a new address that already
                // has an id hides it.
                visibility = if (args.addressId.isBlank()) View.VISIBLE else View.GONE
                setOnClickListener(::onAddressClick)
            }
        }
        // onReload also calls this, and the owner check in observeData turns the second call for
        // the same view into a no-op.
        observeData()
    }

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun getScreenName(): String = "EditAddressFragment"

    override fun getComposeView(): ComposeView = binding<AddressEditBinding>().compose

    override fun useComposeView(): Boolean = true

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): AddressEditBinding {
        return AddressEditBinding.inflate(inflater, container, false).apply {
            compose.apply {
                // Disposing with the view tree's lifecycle keeps the composition from outliving
                // the fragment's view.
                setViewCompositionStrategy(
                    ViewCompositionStrategy.DisposeOnViewTreeLifecycleDestroyed
                )
                setContent {
                    viewModel.AddressEditScreen()
                }
            }
        }
    }

    override fun buildRequest(): AddressMessage {
        // orEmpty turns unset fields into empty strings, so the builder never receives null.
        val name = viewModel.name.value.orEmpty()
        val phone = viewModel.phone.value.orEmpty()
        val city = viewModel.city.value.orEmpty()
        val area = viewModel.area.value.orEmpty()
        val detail = viewModel.detail.value.orEmpty()
        return AddressMessage.newBuilder()
            .setAddressId(args.addressId)
            .setAddress(
                AddressRequest.newBuilder()
                    .setPickupRequest(
                        PickupRequest.newBuilder()
                            .setName(name)
                            .setPhone(phone)
                            .setCity(city)
                            .setArea(area)
                            .setDetail(ProtoMapper.toDetail(detail))
                            .build()
                    )
            )
            .build()
    }

    override fun getAddressType(): Int = args.addressType
    override fun getTitle(context: Context): String {
        val paymentType = PaymentType.forNumber(args.paymentType)
        // A blank address id selects the add title; any other id selects the edit title.
        val titleRes = if (args.addressId.isBlank()) R.string.address_manage_add else R.string.edit_address_label
        return PaymentTypeLabels.titleFor(paymentType, context, getString(titleRes))
    }

    fun updateCityArea(city: String, area: String) {
        viewModel.city.value = city
        viewModel.area.value = area
        // The change flag is raised only after both city and area hold their new values.
        viewModel.cityAreaChanged.value = true
    }

    /**
     * Remembers which view lifecycle owner already has observers attached.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun observeData() {
        // Identity comparison: a recreated view has a new owner, so it subscribes again, while
        // repeated calls for the same view do not add duplicate observers.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.state(args.addressId, PaymentType.forNumber(args.paymentType))
            .observe(viewLifecycleOwner, ::handleResult)
        viewModel.pickerRequested.observe(viewLifecycleOwner, ::showPickerDialog)
    }

    private fun handleResult(state: UiState<*>) {
        // Loading indicators are hidden for every state, not only for errors.
        binding<AddressEditBinding>().loadingView.hide()
        hideLoading()
        when (state) {
            is UiState.ErrorState -> DialogHelper.showError(this, state.message)
            else -> {}
        }
    }

    private fun showPickerDialog(isRequested: Boolean) {
        if (isRequested) {
            // The flag is reset before the dialog is shown, so a later emission of the same
            // request does not open it again.
            viewModel.pickerRequested.value = false
            // 避免重複開啟對話框
            if (childFragmentManager.fragments.isEmpty()) {
                // The current values become the picker's initial selection; any existing child
                // fragment blocks a new dialog.
                val currentCity = viewModel.city.value.orEmpty()
                val currentArea = viewModel.area.value.orEmpty()
                CityAreaPickerDialog.newInstance(currentCity, currentArea)
                    .show(childFragmentManager, CityAreaPickerDialog.toString())
            }
        }
    }

    private fun onAddressClick(view: View) {
        // The new-address flag is passed on to the picker destination.
        val direction = EditAddressFragmentDirections
            .actionEditAddressToPicker(isNew = args.isNew)
        NavigationHelper.navigate(findNavController(), direction)
    }
}
