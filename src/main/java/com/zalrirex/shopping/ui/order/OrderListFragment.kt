/*
 * Shows the order list page: a fragment that builds a row of order-state tabs, hosts OrderScreen
 * as Compose content, and connects OrderViewModel and activity-scoped MainViewModel LiveData to
 * its views. Tab selection runs both ways: the tab listener writes selectedTab, and observeTabs
 * moves the TabLayout to match it and applies scroll offsets. onViewCreated registers every
 * observer once per view. onReload and refresh start loadOrders and call observeOrderList again,
 * which only updates the shared resetScrollOnLoad flag when an observer is already attached for
 * the current view.
 */
package com.zalrirex.shopping.ui.order

import dialog.showError
import state.UiState
import proto.Order.OrderState
import main.MainViewModel as DataStoreViewModel
import main.MainViewModel as AnnouncementViewModel
import common.BaseFragment
import V9.OrderArgs
import V9.OrderScreen
import V9.OrderViewModel
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.google.android.material.tabs.TabLayout
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.AnnouncementView
import kotlinx.coroutines.launch
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import datastore.DataStoreRepository
import u9.OrderListBinding
import util.DialogConfig
import util.DialogFactory
import w9.TrackingSource
import w9.label
import util.navigateTo
import w9.openDestination

/**
 * Fragment for displaying the Orders list page.
 */
@AndroidEntryPoint(BaseFragment::class)
class OrderListFragment : Hilt_OrderListFragment<OrderListBinding>() {

    /**
     * Injected repository that is handed to the base class through getRepository.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val orderViewModel: OrderViewModel by viewModels()
    /**
     * DataStoreViewModel and AnnouncementViewModel are aliases of one MainViewModel class, and
     * activityViewModels keys by class, so this and the next property resolve to the same
     * activity-scoped instance.
     */
    private val dataStoreViewModel: DataStoreViewModel by activityViewModels()
    private val announcementViewModel: AnnouncementViewModel by activityViewModels()
    private val navArgs: OrderArgs by navArgs()
    /**
     * Read when an order event arrives, not when the observer is registered, so a later
     * observeOrderList call changes what the existing observer posts.
     */
    private var resetScrollOnLoad = false
    /**
     * Records the view lifecycle the order-list observer belongs to; a recreated view has a new
     * owner, so the observer is attached again, but repeat calls on the same view add none.
     */
    private var orderListOwner: LifecycleOwner? = null

    /**
     * Inflates the binding layout for this fragment.
     *
     * Creates and returns the [OrderListBinding] instance using LayoutInflater.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): OrderListBinding {
        val binding = OrderListBinding.inflate(inflater, container, false)

        // Select the last tab when tab is -1.
        if (orderViewModel.selectedTab.value == -1) {
            // -1 means no tab chosen yet; for example, tabCount 6 gives index 5, and a count of 0
            // or less is clamped to 0.
            val lastTabIndex = (navArgs.tabCount - 1).coerceAtLeast(0)
            orderViewModel.selectedTab.value = lastTabIndex
        }

        return binding
    }

    /**
     * Loads the orders; with a saved state, also observes the order list again.
     */
    override fun onReload(savedInstanceState: Bundle?) {
        // With saved state the observer is re-attached, asking for a scroll reset only when no
        // pending scroll value survived.
        orderViewModel.loadOrders(viewLifecycleOwner)
        if (savedInstanceState != null) {
            // A null pendingScroll gives true, so a restored scroll target is kept rather than
            // reset.
            observeOrderList(orderViewModel.pendingScroll.value == null)
        }
    }

    /**
     * Sets up the UI and observers once the view is created.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.swipeRefreshLayout.setOnRefreshListener { onRefresh() }
        setupTabs(view.context)
        observeTabs()
        // Same rule as onReload: reset scrolling only when nothing is pending.
        observeOrderList(orderViewModel.pendingScroll.value == null)
        observeDialog()
        observeRedirect()
        observeNotice()
    }

    /**
     * Observers order list UI states emitted from the ViewModel.
     */
    private fun observeOrderList(resetScroll: Boolean) {
        // Set before the guard so a call that skips registration still updates the flag.
        resetScrollOnLoad = resetScroll
        if (orderListOwner === viewLifecycleOwner) return
        orderListOwner = viewLifecycleOwner
        orderViewModel.orderStates.observe(viewLifecycleOwner) { state ->
            binding.swipeRefreshLayout.stopRefreshing()
            hideLoading()

            when (state) {
                is UiState.ErrorState -> {
                    // Show error dialog.
                    showError(state.error)
                }
                is UiState.OrderEvent -> {
                    // Posts true after a first load and false after a pull-to-refresh, along with
                    // the loaded data for the pending scroll.
                    orderViewModel.refreshRequested.postValue(resetScrollOnLoad)
                    orderViewModel.pendingScroll.postValue(state.data)
                    // Show the announcement together with the ids already read.
                    viewLifecycleOwner.lifecycleScope.launch {
                        // Runs in the view's lifecycle scope, so this work is cancelled when the
                        // view is destroyed.
                        AnnouncementView.show(
                            binding.announce,
                            state.data.announcement,
                            announcementViewModel.readAnnouncementIds()
                        ) {
                            // Mark the announcement as read.
                            viewLifecycleOwner.lifecycleScope.launch {
                                // The read callback starts its own coroutine to store the read id.
                                announcementViewModel.markAnnouncementRead(state.data.announcement.id)
                            }
                        }
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * Observers announcement/notice text updates emitted from the announcement ViewModel.
     */
    private fun observeNotice() {
        announcementViewModel.announcementText.observe(viewLifecycleOwner) {
            // Each emitted value is passed to the announcement view's hideById.
            binding.announce.hideById(it)
        }
    }

    /**
     * Observers navigation updates emitted from the ViewModel.
     */
    private fun observeRedirect() {
        // A non-blank value is a search query to open; blank values are ignored.
        orderViewModel.announcementText.observe(viewLifecycleOwner) {
            if (it.isNotBlank()) {
                // Clear notice so it triggers only once.
                orderViewModel.announcementText.postValue("")
                // After navigating, the orders are loaded again.
                findNavController().navigateTo(OrderDirections.toOrderSearch(it))
                // Reload the orders.
                orderViewModel.loadOrders(viewLifecycleOwner)
            }
        }
    }

    /**
     * Observers dialog updates emitted from the ViewModel.
     */
    private fun observeDialog() {
        // Acts as a one-shot trigger: it is reset to false at once, so re-observing after view
        // recreation does not show the dialog again.
        orderViewModel.dialogPrompt.observe(viewLifecycleOwner) {
            if (it) {
                orderViewModel.dialogPrompt.postValue(false)

                // Dimiss current dialog
                currentDialog?.dismiss()
                // Any earlier dialog is dismissed first, so currentDialog holds only this
                // maintenance dialog.
                currentDialog = DialogFactory.create(
                    requireContext(),
                    DialogConfig(
                        R.string.pay_system_maintenance,
                        resources.getDimension(R.dimen.register_dialog_width),
                        null,
                        null,
                        true
                    )
                ) {
                    currentDialog?.dismiss()

                    // The dialog's callback dismisses it and hands navigation to openDestination
                    // through doAfterLoad.
                    orderViewModel.doAfterLoad {
                        openDestination(
                            findNavController(),
                            dataStoreViewModel
                        )
                    }
                }
            }
        }
    }

    /**
     * Observers tab updates emitted from the ViewModel.
     */
    private fun observeTabs() {
        // Skips negative indices and the already-selected index, which stops the loop of listener
        // writing selectedTab and selectTab firing the listener again.
        orderViewModel.selectedTab.observe(viewLifecycleOwner) { index ->
            if (index >= 0 &&
                index != binding.orderStateTab.selectedTabPosition
            ) {
                val tab = binding.orderStateTab.getTabAt(index)
                tab?.let { binding.orderStateTab.selectTab(it) }
            }
        }
        // tabMode is forwarded unchanged as the tab layout's scroll state.
        orderViewModel.tabMode.observe(viewLifecycleOwner) { activeState ->
            binding.orderStateTab.dispatchScrollState(activeState)
        }
        orderViewModel.tabOffset.observe(viewLifecycleOwner) { offset ->
            val updateSelectedTabView = orderViewModel.run {
                // Examples: mode 2 with state 0 moves neither the selected view nor the indicator;
                // mode 2 with state 1 moves both; mode 2 with state 2 moves only the indicator;
                // any other mode moves both.
                tabMode.value != 2 || tabState.value == 1
            }
            val updateIndicatorPosition = orderViewModel.run {
                !(tabMode.value == 2 && tabState.value == 0)
            }
            // The position comes from selectedIndex, falling back to 0 when it is null.
            binding.orderStateTab.setScrollPosition(
                orderViewModel.selectedIndex.value ?: 0,
                offset,
                updateSelectedTabView,
                updateIndicatorPosition
            )
        }
    }

    /**
     * Configures the appearance of tab and tab layout behavior.
     */
    private fun setupTabs(context: Context) {
        binding.orderStateTab.apply {
            // These five labelled tabs take indices 0 to 4 in this order.
            addTab(newTab().setText(label(OrderState.STATE_WAIT_SELLER_SEND, context)))
            addTab(newTab().setText(label(OrderState.STATE_WAIT_BUYER_CONFIRM, context)))
            addTab(newTab().setText(label(OrderState.STATE_WAIT_RATING, context)))
            addTab(newTab().setText(label(OrderState.STATE_HAS_RETURN, context)))
            addTab(newTab().setText(label(OrderState.STATE_ALL, context)))

            // A sixth tab with no text, at index 5.
            addTab(newTab())

            // Give the last, empty tab no layout weight.
            val tabs = (getChildAt(0) as? LinearLayout)
            // TabLayout's first child is its tab strip; its last child is the empty tab. The safe
            // casts leave the layout untouched if either lookup fails.
            val dummyTab = tabs?.getChildAt((tabs.childCount) - 1) as? LinearLayout
            dummyTab?.let { tab ->
                tab.layoutParams = (tab.layoutParams as LinearLayout.LayoutParams).apply {
                    // Weight 0 means the empty tab receives no share of spare width.
                    weight = 0f
                }
            }
            addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                // Reselecting writes the same index again, and LiveData still notifies its
                // observers about it.
                override fun onTabReselected(tab: TabLayout.Tab?) {
                    // Update ViewModel when selected or again selected.
                    orderViewModel.selectedTab.value = tab?.position ?: 0
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                    // A null tab is stored as index 0.
                    orderViewModel.selectedTab.value = tab?.position ?: 0
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    // no-op
                }
            })
        }
    }

    /**
     * Refresh the order list.
     */
    fun refresh() {
        // Starts the spinner and reload, then keeps the observer with resetScroll false so the
        // refreshed result does not request a scroll reset.
        binding.swipeRefreshLayout.startRefreshing()
        orderViewModel.loadOrders(viewLifecycleOwner)
        observeOrderList(false)
    }

    /**
     * Resets the refresh request flag before the view is destroyed.
     */
    override fun onDestroyView() {
        // Posted before super so the flag is cleared before the next view is created.
        orderViewModel.refreshRequested.postValue(false)
        super.onDestroyView()
    }

    /** Tag for logging and debugging. */
    override fun getScreenName(): String = "OrderListFragment"

    /**
     * Gives the base class this fragment's OrderViewModel instance.
     */
    override fun provideViewModel(): OrderViewModel = orderViewModel

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    /**
     * Called by the swipe-to-refresh listener set in onViewCreated.
     */
    fun onRefresh() {
        refresh()
    }

    override fun getTrackingSource(): TrackingSource {
        // Identifies the order list as the tracking source.
        return TrackingSource.SOURCE_ORDER_LIST
    }

    /**
     * Always true for this fragment.
     */
    override val useSharedScope: Boolean
        get() = true

    override fun getComposeView(): ComposeView? {
        // The Compose container in the binding, where ComposeContent is shown.
        return binding.compose
    }

    @Composable
    override fun ComposeContent() {
        // Receives the same OrderViewModel that the view-based observers use.
        OrderScreen(
            viewModel = orderViewModel
        )
    }
}
