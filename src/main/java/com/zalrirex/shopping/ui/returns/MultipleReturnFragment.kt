/*
 * Shows the items of one shipment so the user can pick several of them to return, give each a
 * reason and an optional note, and submit a single return request. Data comes in through
 * getOrderDetail, and handleReturnState turns it into OrderItemUi rows and a set of selected SKU
 * ids for MultipleReturnAdapter. Adapter callbacks open ReturnReasonDialog, and updateItemReason
 * writes the chosen reason back into the matching row. When the view is destroyed, the row list
 * and the selection are saved in the ViewModel, and onViewCreated restores them instead of
 * fetching again. On submit, buildReturnRequest validates the rows, a confirmation dialog appears,
 * postreturnRequest sends the request, and the response decides where to navigate.
 */
package com.zalrirex.shopping.ui.returns

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.ArraySet
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import proto.OrderDetail
import proto.OrderItem
import proto.ReturnsResponse as ReturnListResponse
import proto.ReturnRequest
import com.zalrirex.shopping.R
import databinding.FragmentMultipleReturnBinding
import datastore.DataStoreRepository
import dialog.showError
import common.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import feature.MultipleReturnAdapter
import feature.OrderItemUi
import feature.ReturnArgs
import feature.ReturnViewModel
import util.DialogConfig
import util.DialogFactory
import util.navigateTo
import util.showToast
import proto.OrderEvent.ProductSelected
import state.UiState
import proto.ReturnChannel
import util.returnTypeOf
import widget.SpaceItemDecoration

/**
 * 多品項退貨頁
 *
 * 退貨原因與已選商品於 view 銷毀時存入 ViewModel，重建 view 時讀回。
 */
@AndroidEntryPoint(BaseFragment::class)
class MultipleReturnFragment :
    Hilt_MultipleReturnFragment<FragmentMultipleReturnBinding>() {

    /**
     * Field-injected repository, handed back through the getRepository override.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    private val args by navArgs<ReturnArgs>()

    private val viewModel: ReturnViewModel by viewModels()

    /**
     * Id of a return that already exists for this separateOrderSn, or empty when there is none. It
     * is sent as returnId, and after submit a blank value selects the order-detail route instead
     * of navigateUp.
     */
    private var existingReturnId = ""

    companion object {}

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentMultipleReturnBinding =
        FragmentMultipleReturnBinding.inflate(inflater, container, false)

    /**
     * Rebinds the ViewModel to the current view lifecycle and observes the order-detail fetch
     * again.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeReturnItems()
    }

    override fun getScreenName(): String = "MultipleReturnFragment"


    /**
     * setupRecyclerView runs first so the restore branch below can find the MultipleReturnAdapter.
     * A null or empty cached list, or a missing adapter, falls back to a fresh fetch.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        viewModel.orderDetailResult.value?.let { items ->
            if (items.isEmpty()) {
                observeReturnItems()
            } else {
                binding.uiStateBackInto.hide()
                (binding.rvProducts.adapter as? MultipleReturnAdapter)?.let { adapter ->
                    val defaultSelected = items.filter {
                        // A row with a reason counts as selected. A row without one is selected
                        // only if its SKU is in the saved selectedSkuIds. Example: A has reason
                        // "damaged", B has a blank reason and is saved, C has a blank reason and
                        // is not saved; A and B get selected.
                        if(it.reasonText.isBlank()) viewModel.selectedSkuIds.value?.contains(it.item.skuId)==true
                        else true
                    }
                        .map { it.item.skuId }
                    // The selection is filled before submitList, so it is already in place when
                    // the rows arrive.
                    adapter.selectedIds.addAll(defaultSelected)
                    adapter.submitList(items)
                } ?: observeReturnItems()
            }
        } ?: observeReturnItems()
    }

    /**
     * Before super tears the view down, saves the adapter's rows and a HashSet copy of its
     * selection, so later changes to the adapter's set do not reach the saved one. isViewAlive
     * guards the binding access.
     */
    override fun onDestroyView() {
        if(isViewAlive()){
            (binding.rvProducts.adapter as? MultipleReturnAdapter)?.let {
                viewModel.orderDetailResult.setValue(it.currentList)
                viewModel.selectedSkuIds.setValue(HashSet(it.selectedIds))
            }
        }
        super.onDestroyView()
    }

    // region == 資料觀察 ==

    private fun observeReturnItems() {
        // Removes this lifecycle's observers from the returned LiveData before observing, so a
        // repeated call on the same LiveData does not add a second handler.
        viewModel.getOrderDetail(args.orderSn, args.separateOrderSn)
            .apply { removeObservers(viewLifecycleOwner) }
            .observe(viewLifecycleOwner) { state -> handleReturnState(state) }
    }

    private fun handleReturnState(state: UiState<Pair<OrderDetail, ReturnListResponse>>) {
        binding.uiStateBackInto.hide()
        when (state) {
            is UiState.OrderEvent -> {
                binding.uiStateBackInto.hide()
                (binding.rvProducts.adapter as? MultipleReturnAdapter)?.let { adapter ->
                    val data = state.data
                    // Takes the first existing return whose separateOrderSn matches this screen's
                    // argument.
                    val returnData = data.second.returnsList.find { it.separateOrderSn == args.separateOrderSn }
                    existingReturnId = returnData?.id ?: ""
                    // The selection is the union of ids saved in arguments under "key_selected" by
                    // the selection listener and the SKUs already in the existing return. ArraySet
                    // drops duplicates.
                    val selectedIds = ArraySet<String>()
                    arguments?.getStringArrayList("key_selected")?.let { selectIds ->
                        selectedIds.addAll(selectIds)
                    }
                    selectedIds.addAll(returnData?.itemsList?.map { it.skuId } ?: emptyList())

                    // 僅有一件商品時預設選取該商品
                    if (data.first.order.shipment.itemCount == 1) {
                        // getOrNull keeps an empty itemsList safe even when itemCount reports 1.
                        data.first.order.shipment.itemsList.getOrNull(0)
                            ?.let { selectedIds.add(it.skuId) }
                    }

                    // The selection is applied before the rows are submitted.
                    adapter.updateSelectedIds(selectedIds)

                    // 顯示商品列表
                    val items=    data.first.order.shipment.itemsList
                        .filter { it.quantity > 0 }
                        .map { productSelected ->
                            val returnItem = returnData?.itemsList?.find { it.skuId == productSelected.skuId }
                            // Rows with quantity 0 are dropped. The quantity comes from the
                            // existing return when the SKU is in it, otherwise it is the full
                            // ordered quantity.
                            val returnQuantity = returnItem?.quantity ?: productSelected.quantity
                            // The subtotal is computed in BigDecimal and printed with
                            // toPlainString. Example: "199.50" × 2 gives "399.00".
                            val totalPrice = java.math.BigDecimal(productSelected.discountedUnitPrice)
                                .multiply(java.math.BigDecimal.valueOf(returnQuantity.toLong()))
                                .toPlainString()
                            // needNote is true only when the existing return holds a non-blank
                            // note for this SKU. Otherwise reason and note start empty.
                            OrderItemUi(
                                item = ProductSelected.newBuilder(productSelected).setSubtotal(totalPrice).build(),
                                returnQuantity = returnQuantity,
                                reasonText = returnItem?.reason ?: "",
                                returnNote = returnItem?.note ?: "",
                                needNote = !returnItem?.note.isNullOrBlank()
                            )
                        }
                    adapter.submitList(items)
                }
            }

            is UiState.ErrorState -> {
                // A failed fetch shows an error. Every state other than data or error is ignored.
                showError(state.message)
            }

            else -> Unit
        }
    }

    // region == RecyclerView ==

    private fun setupRecyclerView() {
        binding.rvProducts.apply {
            adapter = MultipleReturnAdapter(binding.rvProducts.context).apply {
                // Receives the whole selected set and the SKU that was toggled. The set is stored
                // in arguments so a later handleReturnState can reapply it. The reason dialog
                // opens only when that SKU was just selected and no child fragment is showing yet.
                setOnSelectChangedListener { selectSet, skuId ->
                    // 更新 arguments 中的 selectedIds
                    arguments?.putStringArrayList(
                        "key_selected",
                        selectSet.toTypedArray().toCollection(ArrayList())
                    )
                    
                    // 確保還沒有dialog被添加
                    if (childFragmentManager.fragments.isEmpty() && selectSet.contains(skuId)) {
                        // An unknown SKU gives index -1. getOrNull then returns null and the
                        // dialog opens with an empty reason.
                        val index = currentList.indexOfFirst { it.item.skuId == skuId }
                        val reason = currentList.getOrNull(index)?.reasonText ?: ""
                        ReturnReasonDialog.newInstance(skuId, reason)
                            .showSafely(childFragmentManager, ReturnReasonDialog.toString())
                    }
                }
                // Tapping a row's reason reopens the same dialog, prefilled with that row's
                // current reason.
                setOnReasonClickListener {
                    // 確保還沒有dialog被添加
                    if (childFragmentManager.fragments.isEmpty()) {
                        ReturnReasonDialog.newInstance(it.item.skuId, it.reasonText)
                            .showSafely(childFragmentManager, ReturnReasonDialog.toString())
                    }
                }
            }
            addItemDecoration(
                SpaceItemDecoration(
                    verticalSpace = this@MultipleReturnFragment.resources.getDimensionPixelSize(R.dimen.layout_vertical_space_24)
                )
            )
        }

        // The back button goes to the return entry screen with returnTypeOf(true).
        binding.btBackInto.setOnClickListener {
            findNavController().navigateTo(
                MultipleReturnFragmentDirections.actionToReturnEntry(
                    separateMultipleShipment = returnTypeOf(true)
                )
            )
        }

        binding.btReturnSubmit.setOnClickListener {
            submitReturn()
        }
    }

    // endregion

    // region == 提交 ==

    private fun submitReturn() {
        // A null result means validation failed and a toast was already shown.
        val returnRequest = buildReturnRequest() ?: return
        // Counts units, not rows. Two rows with quantities 2 and 1 give 3, and that number picks
        // the plural title.
        val selectedCount = returnRequest.itemsList.sumOf { it.quantity }
        // Dismisses any dialog still open before a new one is created.
        currentDialog?.dismiss()
        // 顯示確認對話框
        DialogFactory.create(
            context = requireContext(),
            config = DialogConfig(
                titleResId = R.string.return_confirm_header,
                titleSize = resources.getDimension(R.dimen.spacing_6xl),
                title = binding.rvProducts.resources.getQuantityString(
                    R.plurals.return_submit_confirm_status,
                    selectedCount,
                    selectedCount
                ),
                positiveButtonText = getString(R.string.return_submit_confirm_button),
                showCancel = true,
                negativeButtonText = getString(R.string.common_cancel)
            ),
            onConfirm = {
                showLoading()
                viewModel.postreturnRequest(
                    viewLifecycleOwner,
                    returnRequest
                ).observe(this.viewLifecycleOwner){state->
                    hideLoading()
                    when(state)
                    {
                        is UiState.OrderEvent ->
                        {
                            val refundResponse = state.data
                            // When a return method is still needed, this clears the reasons of
                            // unselected rows before saving the rows to the ViewModel.
                            // onViewCreated treats any row with a reason as selected, so without
                            // this step those rows would come back selected. Rows are changed in
                            // place.
                            if(refundResponse.requiresReturnMethod)
                            {
                                if(isViewAlive()) {
                                    (binding.rvProducts.adapter as? MultipleReturnAdapter)?.let { adapter ->
                                        viewModel.orderDetailResult.setValue(adapter.currentList.map { item ->
                                            if (item.item.skuId !in adapter.selectedIds) {
                                                item.reasonText = ""
                                            }
                                            item
                                        })
                                    }
                                }
                                ReturnMethodFragment.navigateTo(findNavController(), returnRequest)
                            }
                            else{
                                // A blank returnId means a new return, so navigation goes to the
                                // order detail for the returned orderId. An existing return gets
                                // an extra toast for the two convenience-store channels, then
                                // navigates up.
                                if(returnRequest.returnId.isBlank()) {
                                    findNavController().navigateTo(
                                        MultipleReturnFragmentDirections.actionToOrderDetail(refundResponse.returnDetail.orderId)
                                    )
                                }
                                else{
                                    if(refundResponse.returnDetail.returnChannel==ReturnChannel.RETURN_CHANNEL_SEVEN_ELEVEN
                                        ||
                                        refundResponse.returnDetail.returnChannel==ReturnChannel.RETURN_CHANNEL_FAMILY){
                                        showToast(R.string.post_code_validate)
                                    }
                                    findNavController().navigateUp()
                                }
                            }
                        }
                        is UiState.ErrorState ->{
                            // Submit errors go through showError with the extra flag set to true.
                            showError(state.message, true)
                        }
                        else -> Unit
                    }
                }
            },
            onCancel = { currentDialog?.dismiss() }
        ).apply {
            // showDialog displays the confirmation dialog that was just built.
            showDialog(this)
        }
    }

    private fun buildReturnRequest(): ReturnRequest? {
        // Returns null without a toast when the view is gone.
        if (!isViewAlive()) return null
        val adapter = binding.rvProducts.adapter as MultipleReturnAdapter
        // The checks run in order: nothing selected, a blank reason, then a missing required note.
        // The first one that fails shows its toast and stops the build.
        if (adapter.selectedIds.isEmpty()) {
            showToast(R.string.return_validate_item_none)
            return null
        }
        // Keeps list order. Selected ids that have no row are ignored.
        val selectedItems = adapter.currentList.filter {
            adapter.selectedIds.contains(it.item.skuId)
        }
        // 驗證原因與備註
        if (selectedItems.any { it.reasonText.isBlank() }) {
            showToast(R.string.return_validate_reason_none)
            return null
        }
        if (selectedItems.any { it.needNote && it.returnNote.isBlank() }) {
            showToast(R.string.return_validate_note_none)
            return null
        }

        // Builds the request with multipleReturn set, the order and separate-order numbers from
        // the arguments, and existingReturnId, which may be empty.
        return ReturnRequest.newBuilder()
            .setMultipleReturn(true)
            .setOrderSn(args.orderSn)
            .setSeparateOrderSn(args.separateOrderSn)
            .setReturnId(existingReturnId)
            .addAllItems(selectedItems.map {
                // Each item is keyed by itemId, not skuId. The note is sent only when needNote is
                // true, otherwise an empty string is sent.
                OrderItem.newBuilder()
                    .setItemId(it.item.itemId)
                    .setQuantity(it.returnQuantity)
                    .setReason(it.reasonText)
                    .setNote(if (it.needNote) it.returnNote else "")
                    .build()
            })
            .build()
    }

    // endregion

    /**
     * 處理退貨原因的選擇結果
     *
     * @param skuId SKU ID
     * @param reason 退貨原因
     * @param needNote 是否需要填寫備註
     */
    fun updateItemReason(skuId: String, reason: String, needNote: Boolean) {
        (binding.rvProducts.adapter as? MultipleReturnAdapter)?.let { adapter ->
            // 直接更新 adapter 中對應項目的原因和是否需要備註
            val itemPosition = adapter.currentList.indexOfFirst { it.item.skuId == skuId }
            // An unknown SKU is ignored. The row object is changed in place, so notifyItemChanged
            // redraws that one row instead of submitting a new list.
            if (itemPosition >= 0) {
                adapter.currentList[itemPosition].reasonText = reason
                adapter.currentList[itemPosition].needNote = needNote
                adapter.notifyItemChanged(itemPosition)
            }
        }
    }
}
