/*
 * Displays a shop window as side-by-side scrolling columns that move together. Creating the view
 * starts observing the load result from a view-model scoped to this fragment; each result hides
 * the progress indicator and either shows an error dialog or rebuilds one column view per column.
 * After the first build, saved scroll states are observed and restored by column index, then
 * cleared. Destroying the view saves the positions of non-empty columns under those same index
 * keys. Separately, the quick-link view is rebound whenever the activity-scoped quick-link value
 * changes.
 */
package com.zalrirex.shopping.ui.shopwindow

import state.UiState
import dialog.DialogHelper
import main.MainViewModel as QuickLinkViewModel
import main.MainViewModel as ItemViewModel
import dagger.hilt.android.AndroidEntryPoint
import common.BaseFragment
import android.graphics.Point
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.view.QuickLinkView
import analytics.ScreenName
import common.ShopWindowLinks
import java.util.Collections
import javax.inject.Inject
import datastore.DataStoreRepository
import databinding.StaggeredShopWindowBinding
import window.ShopWindowData
import window.ShopWindowFragmentArgs
import window.ShopWindowViewModel
import util.screenSize
import app.util2.AppUtils
import widget.ShopWindowColumnView

@AndroidEntryPoint(BaseFragment::class)
class StaggeredShopWindowFragment : Hilt_StaggeredShopWindowFragment<StaggeredShopWindowBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val args : ShopWindowFragmentArgs by navArgs()
    /**
     * Resolves to this fragment, so the view-model below takes its store, extras and factory from
     * the fragment and lives only as long as the fragment, not the activity.
     */
    private val navOwner = lazy(LazyThreadSafetyMode.NONE) { this }
    private val shopWindowViewModel : ShopWindowViewModel by createViewModelLazy(
        viewModelClass = ShopWindowViewModel::class,
        storeProducer = { navOwner.value.viewModelStore },
        extrasProducer = { (navOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras ?: CreationExtras.Empty },
        factoryProducer = { (navOwner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory ?: defaultViewModelProviderFactory },
    )
    private val itemViewModel: ItemViewModel by activityViewModels()
    private val quickLinkViewModel : QuickLinkViewModel by activityViewModels()

    /**
     * Computed once, on first use, from the x of the point after screenSize; it is passed to
     * loadItems as the layout width.
     */
    private val screenWidth by lazy {
        val point = Point()
        screenSize(point, requireContext()).x
    }

    /**
     * Ensures the saved-state observer is registered once per view; onDestroyView resets it so the
     * next view registers again.
     */
    private var savedStatesObserved = false

    private val columnGap by lazy {
        resources.getDimensionPixelSize(R.dimen.staggered_shop_window_column_gap)
    }

    private fun observeShopWindowItems() {
        // Observers this view holds on the returned data are removed before a new one is added, so
        // repeat calls from onViewCreated and onReload do not stack observers on that object.
        shopWindowViewModel.loadItems(args.id, screenWidth).apply { removeObservers(viewLifecycleOwner) }.observe(viewLifecycleOwner) { state ->
            binding.progress.hide()
            when (state) {
                is UiState.ErrorState -> {
                    // Any other state only hides the progress indicator.
                    DialogHelper.showError(this, state.error)
                }
                is UiState.OrderEvent -> {
                    bindShopWindow(state.data)
                }
                else -> {}
            }
        }
    }

    private fun observeQuickLinkIndex() {
        quickLinkViewModel.quickLink.observe(viewLifecycleOwner) { index ->
            binding.quickLink.bind(index, itemViewModel)
        }
    }

    private fun observeSavedStates() {
        shopWindowViewModel.savedStates().observe(viewLifecycleOwner) { nameToState ->
            binding.layout.children
                .map { it as RecyclerView }
                .forEachIndexed { index, view ->
                    nameToState[index.toString()]?.let {
                        // Keys are the column's child index as a string, matching how
                        // onDestroyView saves them; clearing the key afterwards stops a later
                        // emission from jumping the column back.
                        view.layoutManager?.onRestoreInstanceState(it)
                        shopWindowViewModel.saveScrollState(index.toString(), null)
                    }
                }
        }
    }

    private fun bindShopWindow(data: ShopWindowData) {
        val info = data.info
        val columnCount = info.columnCount
        val columnBottomOffsets = data.bottomOffsets
        // Collections.max throws if bottomOffsets is empty.
        val maxColumnBottomOffset = Collections.max(columnBottomOffsets)
        val gap = info.gap
        binding.title.text = info.title
        binding.layout.removeAllViews()
        if (columnCount > 1) {
            // Example: a gap of 16 gives 8 pixels on each side of the layout; a single column gets
            // no side padding.
            val padding = gap / 2
            binding.layout.setPadding(padding, 0, padding, 0)
        } else {
            binding.layout.setPadding(0, 0, 0, 0)
        }
        for ((i, columnData) in info.columnsList.withIndex()) {
            val view = ShopWindowColumnView(requireContext()).apply {
                bind(columnData, gap, columnCount)
                setPadding(
                    paddingLeft,
                    paddingTop,
                    paddingRight,
                    maxColumnBottomOffset - columnBottomOffsets[i] + columnGap
                )
                // Lets items draw into the bottom padding while scrolling.
                clipToPadding = false
            }
            if (i == 0) {
                // Only the first column is attached to the column holder.
                binding.columnHolder.attach(view)
            }
            // Every column gets the same layout weight of 1, so they share the space equally.
            binding.layout.addView(view, LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
        }
        // Keep all columns scrolling together: each column forwards its scroll to the others,
        // detaching their listeners meanwhile so the forwarded scroll doesn't bounce back.
        binding.layout.children
            .map { it as RecyclerView }
            .forEach { view ->
                view.tag = object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        binding.layout.children
                            .map { it as RecyclerView }
                            .filter { it != recyclerView }
                            .forEach { view ->
                                (view.tag as? RecyclerView.OnScrollListener)?.let {
                                    view.removeOnScrollListener(it)
                                    // Applies the same deltas: if one column scrolls dy 40, every
                                    // other column runs scrollBy(0, 40).
                                    view.scrollBy(dx, dy)
                                    view.addOnScrollListener(it)
                                }
                            }
                    }
                }
                // The listener is stored in the tag first, so the other columns can find it and
                // detach it.
                view.addOnScrollListener(view.tag as RecyclerView.OnScrollListener)
            }
        binding.shareButton.setOnClickListener {
            shareShopWindow(data)
        }
        // bindShopWindow runs on every successful emission, but the saved-state observer is added
        // only on the first one.
        if (!savedStatesObserved) {
            savedStatesObserved = true
            observeSavedStates()
        }
    }

    private fun shareShopWindow(data: ShopWindowData) {
        val info = data.info
        val title = info.title
        val id = args.id
        // The shared text is the title, then a newline, then the link built from the navigation
        // id.
        val text = "%s\n%s".format(title, ShopWindowLinks.build(id, true))
        AppUtils.shareText(requireActivity(), title, text)
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): StaggeredShopWindowBinding = StaggeredShopWindowBinding.inflate(inflater, container, false)

    override fun getScreenName(): String = ScreenName.STAGGERED_SHOP_WINDOW.value

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun onReload(savedInstanceState: Bundle?) {
        // Attaches the view-model to the current view lifecycle before observing its items again.
        shopWindowViewModel.attach(viewLifecycleOwner)
        observeShopWindowItems()
    }

    override fun onDestroyView() {
        binding.layout.children
            .map { it as RecyclerView }
            .filter { it.adapter?.let { adapter ->
                adapter.itemCount > 0
            } ?: false }
            .forEach { view ->
                val index = binding.layout.indexOfChild(view)
                view.layoutManager?.let {
                    shopWindowViewModel.saveScrollState(index.toString(), it.onSaveInstanceState())
                }
            }
        // Cleared before the view goes away, because observers tied to viewLifecycleOwner end with
        // it.
        savedStatesObserved = false
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The saved-state observer is not started here; it waits until bindShopWindow has created
        // the columns it restores.
        observeShopWindowItems()
        observeQuickLinkIndex()
    }
}
