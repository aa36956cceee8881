/*
 * Shows the user's shopping cart as a list, lets them select, edit, delete or move items, and
 * starts checkout with the selected items. reloadCart asks ShoppingCartViewModel to refresh and
 * (re)registers one observer, and renderCartState turns each result into adapter rows plus a
 * trailing footer row. Item actions change the adapter's rows in place and then call loadCart,
 * which recomputes the summary from those rows and updates the total, the checkout label, the
 * select-all icon and the buttons. The isLoaded flag, set only by a fresh result and cleared by
 * every reload, decides whether checkout is enabled.
 */
package com.zalrirex.shopping.ui.shoppingcart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import auth.AuthManager
import cache.Cached
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.product.ProductFragment
import com.zalrirex.shopping.ui.shoppingcart.shipping.ShippingFragment
import com.zalrirex.shopping.ui.view.AnnouncementView
import common.BaseFragment
import core.CartItem
import core.ShoppingCartFragmentArgs
import core.ShoppingCartItemListener
import core.ShoppingCartViewModel
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentShoppingCartBinding
import datastore.DataStoreRepository
import dialog.UnavailableProductsDialog
import dialog.showError
import javax.inject.Inject
import kotlinx.coroutines.launch
import main.HomeAction
import main.MainViewModel
import model.CartSummary
import analytics.ScreenName
import proto.ShoppingCart
import state.Resource
import util.DialogConfig
import util.DialogFactory
import util.formatPrice
import util.NavigationHelper
import util.showToast

/**
 * 購物車
 */
@AndroidEntryPoint(BaseFragment::class)
class ShoppingCartFragment : Hilt_ShoppingCartFragment<FragmentShoppingCartBinding>(),
    ShoppingCartItemListener {

    /**
     * showBackButton decides four things: whether a back arrow and login redirect apply, whether
     * the first fresh load checks for unavailable items, which reload-on-tab check runs, and where
     * the back-home button leads.
     */
    private val navArgs: ShoppingCartFragmentArgs by navArgs()

    private val navigationViewModel: MainViewModel by activityViewModels()

    /**
     * Same type and same activity owner as navigationViewModel, so both names refer to one
     * MainViewModel instance.
     */
    private val cartViewModel: MainViewModel by activityViewModels()

    private val cartListViewModel: ShoppingCartViewModel by viewModels()

    /**
     * False from the start of each reloadCart until a result marked fresh arrives; updateButtons
     * uses it as the only condition for enabling checkout.
     */
    private var isLoaded = false

    /**
     * Kept so observeCart can detach the previous observer; without this, every reload would add
     * another observer and each result would be rendered several times.
     */
    private var cartObserver: Observer<Resource<Cached<ShoppingCart>>>? = null

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    @Inject
    lateinit var authManager: AuthManager

    override fun onReload(savedInstanceState: Bundle?) {
        reloadCart()
    }

    /**
     * Recomputes the summary from the rows already in the adapter instead of fetching the cart
     * again.
     */
    override fun onItemChanged(item: CartItem) {
        loadCart()
    }

    /**
     * The first callback deletes the row, and the second runs onCheckoutConfirmed; the label of
     * that second action depends on login state.
     */
    override fun onItemDeleteRequested(item: CartItem) {
        currentDialog?.dismiss()
        showDialog(
            DialogFactory.create(
                requireContext(),
                DialogConfig(
                    R.string.ic_notice,
                    resources.getDimension(R.dimen.dialog_glyph_size),
                    getString(R.string.cart_item_unavailable),
                    getString(R.string.cart_remove_item),
                    true,
                    getString(if (authManager.isLoggedIn()) R.string.cart_delete else R.string.dialog_proceed)
                ),
                { onDeleteConfirmed(item) },
                { onCheckoutConfirmed(item) },
                true
            )
        )
    }

    private fun onDeleteConfirmed(item: CartItem) {
        currentDialog?.dismiss()
        removeItem(item = item)
    }

    /**
     * Guests only get the dialog dismissed. For logged-in users the returned LiveData is observed
     * with an empty block and the row is removed at once, without waiting for that result.
     */
    private fun onCheckoutConfirmed(item: CartItem) {
        currentDialog?.dismiss()
        if (authManager.isLoggedIn()) {
            cartListViewModel.moveToFavorite(item, viewLifecycleOwner).observe(viewLifecycleOwner) { }
            removeItem(item = item)
        }
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentShoppingCartBinding =
        FragmentShoppingCartBinding.inflate(inflater, container, false)

    /**
     * setupListeners already starts a reload, but LiveData delivers to the view lifecycle only
     * once it is started, so the adapter from setupRecycler is in place before the first result is
     * rendered.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        setupRecycler()
        observeRefreshEvents()
        observeBanner()
    }

    override fun getScreenName(): String = ScreenName.CART.value

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    /**
     * Items that are not purchasable ignore taps.
     */
    override fun onProductClick(item: CartItem) {
        if (item.child.purchasable) {
            ProductFragment.navigate(
                findNavController(),
                item.child.meta,
                item.child.meta.productId,
                ScreenName.CART.value
            )
        }
    }

    override fun onEditItemClick(item: CartItem) {
        if (!item.child.purchasable) return
        // Any child fragment already showing blocks a second sheet from being stacked on top.
        if (childFragmentManager.fragments.isNotEmpty()) return

        // The product id is the first five characters of skuId, so skuId must be at least five
        // characters long or substring throws.
        val sheet = AddToCartDialog.newInstance(
            productId = item.child.skuId.substring(0, 5),
            skuId = item.child.skuId,
            screenName = ScreenName.CART.value
        )
        sheet.setQuantity(item.child.quantity)
        // The cart is reloaded only when the sheet reports a non-null result.
        sheet.setOnAdded { result, _, _, _ ->
            if (result != null) reloadCart()
        }
        sheet.show(childFragmentManager, AddToCartDialog.toString())
    }

    override fun onItemSelectToggled(item: CartItem) {
        // Proto items are immutable, so a rebuilt copy with the flag flipped replaces child on the
        // row itself; loadCart then reads that change from the adapter list.
        item.child = ShoppingCart.Item.newBuilder(item.child).setSelected(!item.child.selected).build()
        loadCart()
    }

    private fun setupListeners() {
        val binding = binding
        val navArgs = navArgs
        // In back-button mode a guest is sent to login, and the early return skips the reload and
        // every click listener below.
        if (navArgs.showBackButton) {
            binding.toolbar.setBackVisibility(View.VISIBLE)
            if (!authManager.isLoggedIn()) {
                NavigationHelper.navigate(findNavController(), ShoppingCartFragmentDirections.toLogin())
                return
            }
        }
        // The unavailable-items check on the first fresh load runs only in back-button mode.
        reloadCart(checkResult = navArgs.showBackButton)
        binding.checkout.setOnClickListener { view -> /* Checkout */
            onCheckoutClick(binding, view)
        }
        binding.refreshLayout.setOnRefreshListener { /* Pull 2 Refresh */
            onRefresh()
        }
        binding.backHome.setOnClickListener { view -> /* 下批按鈕回首頁刷新跳回第一頁 */
            onScrollTopClick(view)
        }
        binding.selectAll.setOnClickListener { /* Select All */
            onSelectAllClick(binding)
        }
    }

    /**
     * Returns silently if there is no adapter, the cart is not yet a Success, or loadCart yields
     * no summary. The button is disabled for the attempt: the unavailable path re-enables it
     * through updateButtons, the empty-selection path re-enables it directly, and navigation
     * leaves it disabled.
     */
    private fun onCheckoutClick(binding: FragmentShoppingCartBinding, view: View) {
        val adapter = this.binding.recyclerView.adapter as? ShoppingCartAdapter ?: return
        val cartUiState = cartListViewModel.cart.value as? Resource.Success ?: return
        val cartState = loadCart() ?: return
        view.isEnabled = false
        if (cartState.unavailableSkuIds.isNotEmpty()) {
            updateButtons(adapter)
            currentDialog?.dismiss()
            showDialog(
                UnavailableProductsDialog.create(
                    requireContext(),
                    adapter.currentList
                        .filter { it.child.skuId in cartState.unavailableSkuIds }
                        .map { it.child }
                )
            )
            return
        }
        if (!authManager.isLoggedIn()) {
            NavigationHelper.navigate(findNavController(), ShoppingCartFragmentDirections.toLoginFromCheckout())
            return
        }
        // Copies every other field of the server cart but replaces its items with the selected
        // rows; the footer row has an empty skuId, so it is never included.
        val rootShoppingCart = ShoppingCart.newBuilder(cartUiState.data.value).clearItems()
        val orderShoppingCartChild =
            rootShoppingCart.addAllItems(adapter.currentList.filter { it.child.skuId.isNotEmpty() && it.child.selected }
                .map { it.child }).build()

        if (orderShoppingCartChild.itemsList.isEmpty()) {
            showToast(R.string.cart_select_items_first)
            binding.checkout.isEnabled = true
            return
        }
        // A total price that does not parse as a number is reported as 0.0.
        tracker.beginCheckout(orderShoppingCartChild, cartState.total.price.toDoubleOrNull() ?: 0.0)
        ShippingFragment.launch(findNavController(), orderShoppingCartChild)
    }

    private fun onRefresh() {
        reloadCart()
    }

    /**
     * In back-button mode this navigates home; as a tab it asks the shared MainViewModel to reset
     * the home scroll and switches to tab 0.
     */
    private fun onScrollTopClick(view: View) {
        if (navArgs.showBackButton) {
            NavigationHelper.navigateHome(findNavController(), navigationViewModel)
        } else {
            cartViewModel.homeAction.value = HomeAction.BACK_HOME_RESET_SCROLL
            cartViewModel.selectedTab.value = 0
        }
    }

    private fun onSelectAllClick(binding: FragmentShoppingCartBinding) {
        val adapter = binding.recyclerView.adapter as? ShoppingCartAdapter ?: return
        // Example: with three real items of which two are selected, shouldSelectAll is true and
        // all become selected; with all three selected it is false and all are cleared. The loop
        // also rewrites the footer row.
        val availableItems = adapter.currentList.filter { it.child.skuId.isNotEmpty() }
        // Select everything when any available item is still unselected, otherwise clear the selection
        val shouldSelectAll = availableItems.any { !it.child.selected }
        adapter.currentList.forEach {
            it.child = ShoppingCart.Item.newBuilder(it.child).setSelected(shouldSelectAll).build()
        }
        adapter.notifyDataSetChanged()
        loadCart()
    }

    private fun setupRecycler() {
        val list = binding.recyclerView
        list.layoutManager = LinearLayoutManager(list.context)
        val adapter = ShoppingCartAdapter(list.context).apply {
            // Saved scroll position is applied only once the adapter has rows, so an empty list
            // before the first load does not consume it.
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            setListener(this@ShoppingCartFragment)
        }
        list.adapter = adapter
    }

    private fun updateSelectAllIcon() {
        if (!isViewAlive()) return
        val adapter = binding.recyclerView.adapter as? ShoppingCartAdapter ?: return
        val availableItems = adapter.currentList.filter { it.child.skuId.isNotEmpty() }
        // An empty list gives no unselected item, so the checked icon is shown.
        val hasUnselected = availableItems.any { !it.child.selected }
        binding.selectAll.setCompoundDrawablesWithIntrinsicBounds(
            if (hasUnselected) R.drawable.ic_select_all_unchecked else R.drawable.ic_select_all_checked,
            0,
            0,
            0
        )
        updateButtons(adapter)
    }

    /**
     * Selection only toggles the selection bar; checkout enablement depends solely on isLoaded.
     */
    private fun updateButtons(adapter: ShoppingCartAdapter) {
        val availableItems = adapter.currentList.filter { it.child.skuId.isNotEmpty() }
        val hasSelected = availableItems.any { it.child.selected }
        binding.checkout.isEnabled = isLoaded
        binding.selectionBar.visibility = if (hasSelected) View.VISIBLE else View.GONE
    }

    /**
     * Rows are matched by equality. Example: rows A, B and the footer; removing A leaves two rows
     * and the list stays, while removing B afterwards leaves one and an empty list is submitted.
     */
    private fun removeItem(item: CartItem) {
        tracker.removeFromCart(item.child.skuId, item.child.quantity, item.child.meta)
        (binding.recyclerView.adapter as? ShoppingCartAdapter)?.let { adapter ->
            val items = adapter.currentList.filter { it != item }
            // Only the footer row would be left
            val shouldHideItems = items.size == 1
            // The empty-state update runs after the diff is committed, so the recomputed summary
            // sees the new rows.
            adapter.submitList(if (shouldHideItems) arrayListOf() else items) {
                updateEmptyState(shouldHideItems)
            }
        }
    }

    private fun updateEmptyState(shouldHideItems: Boolean) {
        if (!isViewAlive()) return
        binding.emptyView.visibility = if (shouldHideItems) View.VISIBLE else View.GONE
        binding.contentView.visibility = if (!shouldHideItems) View.VISIBLE else View.GONE
        loadCart()
    }

    /**
     * Passes only real item rows to calculate and returns null when the view is gone, there is no
     * context or adapter, or calculate gives nothing. updateCart is forwarded as given;
     * showUnavailableDialog passes false.
     */
    private fun loadCart(updateCart: Boolean = true): CartSummary? {
        if (!isViewAlive()) return null
        val ctx = context ?: return null
        val adapter = binding.recyclerView.adapter as? ShoppingCartAdapter ?: return null
        val updatedCart = cartListViewModel.calculate(
            ctx,
            adapter.currentList.filter { it.child.skuId.isNotEmpty() }.map { it.child },
            updateCart
        ) ?: return null
        adapter.setSummary(updatedCart)
        adapter.notifyDataSetChanged()
        updateSelectAllIcon()
        binding.totalPrice.text = formatPrice(updatedCart.total.price)
        binding.checkout.text =
            requireContext().getString(R.string.cart_checkout_count, updatedCart.total.count)
        return updatedCart
    }

    /**
     * isLoaded is cleared first so checkout stays disabled until a fresh result arrives.
     */
    private fun reloadCart(checkResult: Boolean = false) {
        isLoaded = false
        updateSelectAllIcon()
        cartListViewModel.refresh(viewLifecycleOwner)
        observeCart(checkResult = checkResult)
    }

    private fun observeCart(checkResult: Boolean) {
        cartObserver?.let { cartListViewModel.cart.removeObserver(it) }
        val observer = Observer<Resource<Cached<ShoppingCart>>> { cartData ->
            renderCartState(checkResult, cartData)
        }
        cartObserver = observer
        cartListViewModel.cart.observe(viewLifecycleOwner, observer)
    }

    /**
     * Stops the refresh spinner for every state, including ones that are neither Error nor
     * Success. A footer row is added only when the cart has items, so an empty cart yields an
     * empty list and the empty view.
     */
    private fun renderCartState(checkResult: Boolean, cartState: Resource<Cached<ShoppingCart>>) {
        val binding = binding
        this.binding.refreshLayout.isRefreshing = false

        if (cartState is Resource.Error) {
            showError(cartState.throwable)
        } else if (cartState is Resource.Success) {
            val cart = cartState.data.value
            val cartItems = arrayListOf<CartItem>().apply {
                addAll(cart.itemsList.map { CartItem(it) })
                // Footer row after the items
                if (cart.itemsList.isNotEmpty()) add(CartItem(ShoppingCart.Item.getDefaultInstance()))
            }

            binding.emptyView.visibility = if (cartItems.isEmpty()) View.VISIBLE else View.GONE
            binding.contentView.visibility = if (cartItems.isEmpty()) View.GONE else View.VISIBLE

            // A cached result may be rendered first; only a fresh one marks the cart loaded and
            // records a cart view.
            if (cartState.data.isFresh) {
                isLoaded = true
                if (cartItems.isNotEmpty()) {
                    tracker.viewCart(cart)
                }
            }

            // The "show_prohibit_oversea" flag is read from the current back-stack entry's saved
            // state; when it is true, the adapter is given the cart's overseas-restricted list.
            val savedStateHandle = findNavController().currentBackStackEntry?.savedStateHandle
            val showProhibitOversea =
                savedStateHandle?.getLiveData<Boolean>("show_prohibit_oversea")?.value
            savedStateHandle?.get<Boolean>("show_prohibit_oversea")

            (binding.recyclerView.adapter as? ShoppingCartAdapter)?.apply {
                if (showProhibitOversea == true) setProhibitedItems(cart.overseaRestrictedList)
                // The unavailable check runs after the list is committed, so loadCart calculates
                // over the new rows.
                submitList(cartItems) { showUnavailableDialog(checkResult, cartState, cartItems) }
            }

            // The announcement is shown with the ids already read, and its callback marks this
            // announcement's id as read in a new coroutine.
            viewLifecycleOwner.lifecycleScope.launch {
                AnnouncementView.show(
                    this@ShoppingCartFragment.binding.announce,
                    cartState.data.value.announcement,
                    cartViewModel.readAnnouncementIds()
                ) {
                    viewLifecycleOwner.lifecycleScope.launch {
                        cartViewModel.markAnnouncementRead(cartState.data.value.announcement.id)
                    }
                }
            }
        }
    }

    private fun showUnavailableDialog(
        checkResult: Boolean,
        cartState: Resource<Cached<ShoppingCart>>,
        items: List<CartItem>
    ) {
        if (!isViewAlive()) return

        // The summary is recomputed with updateCart false. The cast below holds because this is
        // only called from the Success branch.
        val cartUnavailable = loadCart(updateCart = false)
        // A dialog appears only when checking was requested, the data is fresh and the summary
        // lists unavailable SKUs that match shown rows.
        if (cartUnavailable != null && checkResult && (cartState as Resource.Success).data.isFresh &&
            cartUnavailable.unavailableSkuIds.isNotEmpty()
        ) {
            val aboutCartProducts = items.filter {
                it.child.skuId in cartUnavailable.unavailableSkuIds
            }.map { it.child }

            if (isViewAlive() && aboutCartProducts.isNotEmpty()) {
                currentDialog?.dismiss()
                showDialog(
                    UnavailableProductsDialog.create(
                        requireContext(),
                        aboutCartProducts
                    )
                )
            }
        }
    }

    private fun observeBanner() {
        cartViewModel.announcementText.observe(viewLifecycleOwner) {
            binding.announce.setMessage(it)
        }
    }

    private fun observeRefreshEvents() {
        // Reloads only when the emitted value is 2; the check for unavailable items then runs when
        // the cart is shown as a tab rather than with a back button.
        cartViewModel.tabReselected.observe(viewLifecycleOwner) {
            if (it == 2) reloadCart(checkResult = !navArgs.showBackButton)
        }
    }

    companion object
}
