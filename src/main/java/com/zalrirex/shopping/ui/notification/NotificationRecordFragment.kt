/*
 * Displays one of two record lists, chosen by the navigation argument type: 0 loads getRecords
 * under the records title, and any other value loads getOthers under records_other. Each
 * OrderEvent from the view model is copied, given one trailing blank RecordItem and submitted to
 * RecordAdapter. The scroll position survives view recreation: onDestroyView saves the layout
 * manager state into a fragment field, and the submitList commit callback restores it, or scrolls
 * to the top if nothing was saved. observeData is guarded so that onViewCreated and onReload
 * together register only one observer per view lifecycle.
 */
package com.zalrirex.shopping.ui.notification

import dialog.DialogHelper
import state.UiState
import common.BaseFragment
import U9.RecordAdapter
import U9.RecordArgs
import U9.RecordItem
import U9.RecordViewModel
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.navArgs
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import datastore.DataStoreRepository
import databinding.RecordBinding
import decoration.SpacingItemDecoration

@AndroidEntryPoint(BaseFragment::class)
class NotificationRecordFragment : Hilt_NotificationRecordFragment<RecordBinding>() {
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    companion object

    /**
     * Lives on the fragment rather than the view, so it outlasts onDestroyView; it is null until
     * the first view is torn down.
     */
    private var savedLayoutState: Parcelable? = null

    private val viewModel: RecordViewModel by viewModels()
    private val recordArgs by navArgs<RecordArgs>()

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = RecordBinding.inflate(inflater, container, false)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
        observeData()
    }

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeData()
    }

    override fun getScreenName(): String = "NotificationRecordFragment"

    private var observedOwner: LifecycleOwner? = null

    private fun observeData() {
        // Each new view has a new viewLifecycleOwner, so this returns early only for repeat calls
        // during the same view's life.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        val data =
            if (recordArgs.type == 0) {
                viewModel.getRecords()
            } else {
                viewModel.getOthers()
            }
        data.observe(viewLifecycleOwner) { event ->
            handleUiEvent(event)
        }
    }

    private fun handleUiEvent(event: UiState<*>) {
        when (event) {
            is UiState.OrderEvent<*> -> {
                binding.loadingView.hide()
                // A fresh list lets the blank item be appended without changing the event's data;
                // three records reach the adapter as four items.
                val items = ArrayList<RecordItem>()
                items.addAll(event.data as List<RecordItem>)
                // add empty item
                items.add(RecordItem())
                (binding.recycler.adapter as? RecordAdapter)?.submitList(items) {
                    // Runs after the diff is applied, so the restored layout state applies to the
                    // new items, not the old ones.
                    restoreScrollPosition(this)
                }
            }
            is UiState.ErrorState -> DialogHelper.showError(this, event.message)
            else -> Unit
        }
    }

    private fun restoreScrollPosition(fragment: NotificationRecordFragment) {
        // The commit callback can arrive after the view is gone, when binding must not be touched.
        if (fragment.isViewAlive()) {
            val state = fragment.savedLayoutState
            if (state != null) {
                val lm = fragment.binding.recycler.layoutManager
                if (lm != null) {
                    lm.onRestoreInstanceState(state)
                    return
                }
            }
            // Reached on first display, when nothing was saved, or when the recycler has no layout
            // manager.
            fragment.binding.recycler.scrollToPosition(0)
        }
    }

    override fun onDestroyView() {
        if (isViewAlive()) {
            // Captured before super.onDestroyView, while the binding and recycler still exist.
            savedLayoutState = binding.recycler.layoutManager?.onSaveInstanceState()
        }
        super.onDestroyView()
    }

    private fun setupRecycler() {
        with(binding) {
            val titleRes = if (recordArgs.type == 0) R.string.records else R.string.records_other
            title.setText(resources.getString(titleRes))
            recycler.adapter = RecordAdapter(dataStoreRepository)
            recycler.addItemDecoration(
                SpacingItemDecoration(
                    bottom = resources.getDimensionPixelSize(R.dimen.space_6),
                ),
            )
            scrollTop.attachTo(recycler)
        }
    }
}
