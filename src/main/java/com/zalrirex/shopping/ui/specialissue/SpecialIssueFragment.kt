/*
 * Hosts the special-issue screen: the Compose content draws the issue, while the view binding
 * holds a title bar, a category bar, a header toggle, quick links and a reset button. Observers
 * registered in onViewCreated feed view-model LiveData into the views, and onReload re-initialises
 * the view model and registers the issue observer again. The issue's UiState is turned into a map
 * from category position to product items, which is written back to the view model's categories
 * LiveData. The product and toast streams act as one-shot events: each handler resets its LiveData
 * before acting, so the action does not fire again.
 */
package com.zalrirex.shopping.ui.specialissue

import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import proto.ProductColor
import proto.ProductList
import proto.ProductMeta as ProductRequest
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.product.ProductFragment
import com.zalrirex.shopping.ui.shoppingcart.AddToCartDialog
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentSpecialIssueBinding
import datastore.DataStoreRepository
import dialog.CoachMarkDialog
import dialog.DialogHelper.showError
import results.value
import javax.inject.Inject
import model.ProductItem
import proto.SpecialIssue
import main.MainViewModel as QuickLinkViewModel
import main.MainViewModel as ScrollOffsetViewModel
import common.BaseFragment
import special.SpecialIssueFragmentArgs
import special.SpecialIssueScreen
import special.SpecialIssueViewModel
import state.UiState
import state.UiState.ErrorState
import state.UiState.OrderEvent
import analytics.ScreenName
import util.dismissSafely

@AndroidEntryPoint(BaseFragment::class)
class SpecialIssueFragment : Hilt_SpecialIssueFragment<FragmentSpecialIssueBinding>() {
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository
    /**
     * Scoped to this fragment, while both MainViewModel aliases below are activity-scoped, so they
     * resolve to the same shared instance.
     */
    private val viewModel: SpecialIssueViewModel by viewModels()
    private val quickLinkState: QuickLinkViewModel by activityViewModels()
    private val scrollViewModel: ScrollOffsetViewModel by activityViewModels()
    private val navArgs: SpecialIssueFragmentArgs by navArgs()
    /**
     * Lazy so resources are first read when the bar animates, after the fragment is attached,
     * rather than at construction when no context exists yet.
     */
    private val scrollThreshold by lazy { readScrollThreshold() }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentSpecialIssueBinding =
        FragmentSpecialIssueBinding.inflate(inflater, container, false)

    override fun getComposeView(): ComposeView = binding.compose

    @Composable
    override fun ComposeContent() {
        SpecialIssueScreen(viewModel)
    }

    override fun useComposeView(): Boolean = true

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun getScreenName(): String = ScreenName.SPECIAL.value

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.init(viewLifecycleOwner)
        observeResults()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeResults(); observeChange(); observeFlows(); observeOffset(); observeShowCoach()
        binding.resetButton.setOnClickListener(::onClearClicked)
        binding.headerToggle.setOnClickListener(::onToggleClicked)
    }

    private fun observeShowCoach() {
        // Any exception thrown while registering this observer is swallowed, so the coach mark is
        // skipped instead of crashing the screen.
        runCatching {
            viewModel.observeShowDialog().observe(viewLifecycleOwner) { showCoachDialog(it) }
        }
    }

    private fun observeChange() = viewModel.observeWishIcon().observe(viewLifecycleOwner) { updateWishIcon(it) }
    private var observedOwner: LifecycleOwner? = null
    private fun observeResults() {
        // Both onViewCreated and onReload call this method; the identity check stops a second
        // observer on the same view lifecycle, while a recreated view brings a new owner and
        // registers again.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.observeSpecialIssue(navArgs.issueId).observe(viewLifecycleOwner) { renderSpecialIssueState(it) }
    }
    private fun observeFlows() = viewModel.run {
        observeProduct().observe(viewLifecycleOwner) { onProductSelected(it) }
        observeToast().observe(viewLifecycleOwner) { openShoppingCart(it) }
        observeHeader().observe(viewLifecycleOwner) { animateBarTranslation(it) }
        observeOffset().observe(viewLifecycleOwner) { applyScrollOffset(it) }
    }

    private fun observeOffset() =
        scrollViewModel.observeOffset().observe(viewLifecycleOwner) { bindQuickLinks(it) }

    private fun updateWishIcon(isWished: Boolean) {
        binding.resetButton.setImageResource(if (isWished) R.drawable.ic_heart_filled else R.drawable.ic_heart)
    }

    private fun onToggleClicked(v: View) = viewModel.run {
        // A missing value counts as visible
        isHeaderVisible().value = !(isHeaderVisible().value ?: true)
    }

    private fun onClearClicked(v: View) = viewModel.run {
        // Resets the selection and replaces query and filter with empty maps rather than null.
        clearSelection()
        clearQuery().value = emptyMap()
        clearFilter().value = emptyMap()
    }

    private fun showCoachDialog(it: Boolean) {
        // The coach mark opens only when the emitted flag is false.
        if (!it) CoachMarkDialog().showDialog(viewLifecycleOwner.lifecycleScope, childFragmentManager, CoachMarkDialog::class.simpleName)
    }

    private fun renderSpecialIssueState(uiState: UiState<SpecialIssue>) = with(binding) {
        // Both loading indicators are hidden for every state, including states that fall to the
        // else branch.
        loading.hide()
        hideLoading()
        when (uiState) {
            is ErrorState -> showError(this@SpecialIssueFragment, uiState.message)
            is OrderEvent -> {
                titleBar.setText(uiState.value.title)
                // The category bar only appears when there are at least two categories.
                categoryBar.isVisible = uiState.value.categoriesCount > 1
                // Keys are category positions, so the first category's products are stored under
                // 0, the second under 1, and so on.
                viewModel.categories().value = uiState.value.categoriesList.mapIndexed { index, type ->
                    val productRequest = arrayListOf<ProductItem>()
                    type.products.itemsList.forEach { request ->
                        val key = "${request.product.productId}_"
                        // Without a list hash, each color becomes its own item of type 0 with that
                        // color's hash and image; for example, product p1 with color hashes a and
                        // b yields p1_a and p1_b.
                        if (request.listHash.isEmpty()) {
                            // One entry per color, each carrying only that color
                            request.colorsList.forEach { color ->
                                val colorHash = "${key}${color.colorHash}"
                                val item = ProductList.Item.newBuilder(request)
                                    .setColorHash(color.colorHash)
                                    .setImage(color.image)
                                    .clearColors()
                                    .addColors(ProductColor.newBuilder().setName(color.name).build())
                                    .build()
                                productRequest.add(ProductItem(colorHash, 0, item))
                            }
                            // With no colors either, a non-blank cloth hash gives one type 1 entry
                            // such as p1_c; if the cloth hash is also blank, the product is
                            // dropped.
                            if (request.colorsList.isEmpty()) {
                                if (!request.clothHash.isBlank()) {
                                    val requestHash = "$key${request.clothHash}"
                                    productRequest.add(ProductItem(requestHash, 1, request))
                                }
                            }
                        } else {
                            // A list hash keeps the request unchanged as a single type 1 entry.
                            val itemHash = "${key}${request.listHash}"
                            productRequest.add(ProductItem(itemHash, 1, request))
                        }
                    }
                    index to productRequest
                }.toMap()
            }
            else -> Unit
        }
    }

    private fun onProductSelected(it: ProductRequest?) {
        it?.run {
            // Cleared before navigating, so coming back to this screen does not reopen the same
            // product.
            viewModel.observeProduct().value = null
            ProductFragment.navigate(findNavController(), it, productId, ScreenName.SPECIAL.value)
        }
    }

    private fun openShoppingCart(productId: String) {
        if (productId.isNotBlank()) {
            // Resetting to blank lets later emissions of the same id open the dialog again, since
            // blank ids are ignored.
            viewModel.observeToast().value = ""
            // The cart dialog opens only while childFragmentManager holds no fragments, so any
            // child fragment already attached blocks it.
            if (childFragmentManager.fragments.isEmpty()) AddToCartDialog.newInstance(productId = productId).apply {
                setOnAdded { rect, _, _, _ -> onCartCallback(this, rect) }
            }.show(childFragmentManager, AddToCartDialog.toString())
        }
    }

    private fun onCartCallback(dialog: AddToCartDialog, anchor: Rect?) {
        // The dialog is dismissed only when the callback reports a non-null anchor rectangle.
        if (anchor != null) {
            dialog.dismissSafely()
        }
    }

    private fun applyScrollOffset(it: Int) {
        binding.headerToggle.setScrollOffset(it)
    }

    private fun bindQuickLinks(it: Int) {
        binding.quickLink.bind(it, quickLinkState)
    }

    private fun animateBarTranslation(it: Boolean) {
        // True puts the bar back at its resting position; false shifts it down by the threshold in
        // pixels.
        binding.categoryBar.animate()?.translationY(if (it) 0f else scrollThreshold)
    }

    /**
     * The dimension is rounded to whole pixels before it becomes a float translation.
     */
    private fun readScrollThreshold() = resources.getDimensionPixelSize(R.dimen.animation_header).toFloat()
}
