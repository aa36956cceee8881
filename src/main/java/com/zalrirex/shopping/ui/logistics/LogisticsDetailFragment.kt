/*
 * Shows the logistics details for one order: the carrier name, a tracking number that is copied to
 * the clipboard when tapped, and a list of package entries. onViewCreated sets up the views and
 * the adapter first, then loadLogistics asks the view model for data keyed by the order id from
 * the navigation args. The result is observed with the view lifecycle. Both onReload and
 * onViewCreated call loadLogistics, and the loadedOwner check keeps it to one observation per
 * view. handleState sends a success event to showLogistics and an error to a dialog, and ignores
 * other states.
 */
package com.zalrirex.shopping.ui.logistics

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.navArgs
import com.zalrirex.shopping.R
import databinding.LogisticsDetailBinding
import datastore.DataStoreRepository
import dialog.DialogHelper
import javax.inject.Inject
import proto.LogisticsInfo
import common.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import screen.LogisticsDetailAdapter
import screen.LogisticsDetailArgs
import screen.LogisticsDetailViewModel
import state.UiState
import util.showToast

/**
 * 顯示物流狀態詳情與包裹項目。
 */
@AndroidEntryPoint(BaseFragment::class)
class LogisticsDetailFragment : Hilt_LogisticsDetailFragment<LogisticsDetailBinding>() {
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel: LogisticsDetailViewModel by viewModels()
    private val args: LogisticsDetailArgs by navArgs()

    override fun onReload(bundle: Bundle?) {
        // context is null while the fragment is detached, and then nothing is loaded.
        viewModel.attachLifecycle(viewLifecycleOwner)
        context?.let { loadLogistics(it) }
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): LogisticsDetailBinding = LogisticsDetailBinding.inflate(inflater, container, false)

    override fun getScreenName(): String = "LogisticsDetailFragment"

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupBaseViews()
        setupViews()
        loadLogistics(view.context)
    }

    /**
     * Holds the view lifecycle owner whose data is already being observed. A recreated view has a
     * new owner, so loading runs again for it.
     */
    private var loadedOwner: LifecycleOwner? = null

    private fun loadLogistics(context: Context) {
        // onReload and onViewCreated both ask for it; one load a view.
        if (loadedOwner === viewLifecycleOwner) return
        loadedOwner = viewLifecycleOwner
        viewModel
            .loadLogistics(context, args.orderId)
            .observe(viewLifecycleOwner) { handleState(it) }
    }

    private fun handleState(state: UiState<*>) {
        when (state) {
            is UiState.OrderEvent<*> -> {
                binding.loadingView.hide()
                @Suppress("UNCHECKED_CAST")
                val data = state.data as Pair<LogisticsInfo, List<LogisticsCompositeItem>>
                val logisticsInfo = data.first
                showLogistics(
                    logisticsCompanyName = logisticsInfo.logisticsCompanyName,
                    shipmentTrackingNumber = logisticsInfo.shipmentTrackingNumber,
                    items = data.second,
                )
            }

            is UiState.ErrorState -> DialogHelper.showError(this, state.message)
            else -> {}
        }
    }

    private fun showLogistics(
        logisticsCompanyName: String,
        shipmentTrackingNumber: String,
        items: List<LogisticsCompositeItem>,
    ) {
        binding.apply {
            logisticsCompany.text = resources.getString(R.string.logistics_company, logisticsCompanyName)
            trackingNumber.text = resources.getString(R.string.logistics_number, shipmentTrackingNumber)
            // The tag keeps the bare number, so copyTrackingNumber copies it without the label
            // text added by the format string.
            trackingNumber.tag = shipmentTrackingNumber
            (recyclerView.adapter as LogisticsDetailAdapter).setItems(items) { refreshItems() }
            // A blank number hides the view, so it can't be tapped to copy an empty string.
            trackingNumber.isVisible = shipmentTrackingNumber.isNotBlank()
        }
    }

    private fun refreshItems() {
        onContentShown()
    }

    private fun setupViews() {
        val context: Context = requireContext()
        binding.apply {
            // showLogistics casts recyclerView.adapter to this type, so setupViews must run before
            // any state arrives.
            recyclerView.adapter = LogisticsDetailAdapter(context)
            trackingNumber.setOnClickListener { view ->
                copyTrackingNumber(context, view)
            }
        }
    }

    private fun copyTrackingNumber(
        context: Context,
        view: View,
    ) {
        // If the tag is not a String, the copy stops here and no toast is shown.
        val trackingNumber = view.tag as? String ?: return
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The number serves as both the clip's label and its text.
        val clip = ClipData.newPlainText(trackingNumber, trackingNumber)
        clipboard.setPrimaryClip(clip)
        context.showToast(context.getString(R.string.copy_success))
    }
}
