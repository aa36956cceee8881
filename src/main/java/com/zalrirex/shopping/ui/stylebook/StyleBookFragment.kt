/*
 * Shows one outfit style as a grid of images and products. It takes the style id from the fragment
 * arguments, asks the view model for that style's metadata, and hands error states to a dialog and
 * data to showStyle. The first data for a view builds the grid adapter, and later data only
 * replaces the product list. Tapping an image opens the detail screen, the share button shares the
 * title with a link, and the companion's navigate opens this screen with the id.
 */
package com.zalrirex.shopping.ui.stylebook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import api.ApiResult
import com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView
import common.BaseFragment
import common.LinkBuilder
import analytics.ScreenName
import dagger.hilt.android.AndroidEntryPoint
import datastore.DataStoreRepository
import databinding.FragmentStyleBookBinding
import decoration.SpacingItemDecoration
import dialog.DialogHelper
import javax.inject.Inject
import proto.OutfitStyle
import proto.OutfitStyleRequest
import proto.OutfitStyleResponse
import state.UiState
import ui.StyleBookAdapter
import ui.StyleBookViewModel
import util.ImageItemMapper
import util.NavigationHelper
import app.util2.AppUtils

@AndroidEntryPoint(BaseFragment::class)
class StyleBookFragment : Hilt_StyleBookFragment<FragmentStyleBookBinding>() {

    private val viewModel by viewModels<StyleBookViewModel>()
    /**
     * Read once, on first use. A missing bundle or key gives an empty id rather than null, and the
     * request is still built with it.
     */
    private val outfitStyle by lazy { readOutfitStyle() }
    /**
     * Lazy because resources need an attached fragment, and the column count stays fixed for the
     * fragment's life.
     */
    private val spanCount by lazy { readSpanCount() }

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    private fun readOutfitStyle(): String {
        return arguments?.getString(KEY_OUTFIT_STYLE)
            .orEmpty()
    }

    private fun readSpanCount(): Int {
        return resources.getInteger(R.integer.grid_column_count)
    }

    /**
     * Holds the view lifecycle owner that is already subscribed. Repeated calls on the same view
     * add no second observer, while a recreated view has a new owner and subscribes again.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun observeStyles() {
        // Compares by identity, so only the exact owner object already used counts as subscribed.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        val request = OutfitStyleRequest.newBuilder()
            .setId(outfitStyle)
            .setMode(OutfitStyleRequest.Mode.MODE_META)
            .build()
        val stateFlow = viewModel.getOutfitStyle(request)
        stateFlow.observe(viewLifecycleOwner) { uiEvent ->
            handleEvent(uiEvent)
        }
    }

    private fun handleEvent(uiEvent: UiState<ApiResult<OutfitStyleResponse>>) {
        // Only error and data states are acted on. Any other state is ignored, so the loading view
        // set in onViewCreated stays up until data arrives.
        when (uiEvent) {
            is UiState.ErrorState -> DialogHelper.showError(
                this,
                uiEvent.error
            )
            is UiState.OrderEvent -> {
                val meta = uiEvent.data.value
                showStyle(meta.style)
            }
            else -> {}
        }
    }

    private fun showStyle(outfitStyle: OutfitStyle) {
        val recyclerView = binding.recyclerView
        // A null adapter means this is the first data for this view, so the layout manager,
        // adapter and spacing are set up once. Later data only swaps products, so the images,
        // click listener and back callback stay tied to the first style. Adding the decoration
        // again would stack the spacing.
        if (recyclerView.adapter == null) {
            recyclerView.layoutManager = GridLayoutManager(recyclerView.context, spanCount)
            val adapter = StyleBookAdapter().apply {

                // set items
                val viewItems = ImageItemMapper.map(outfitStyle.imagesList)
                setImages(viewItems)

                // click item
                setOnImageClickListener { selectedHash ->
                    this@StyleBookFragment.openDetail(recyclerView, outfitStyle, selectedHash)
                }

                // The lambda given to submitProducts goes back when the adapter calls it.
                submitProducts(outfitStyle.productsList) { goBack() }
            }

            recyclerView.adapter = adapter

            // set item space
            val itemSpacing = recyclerView.resources.getDimensionPixelOffset(R.dimen.item_margin)
            recyclerView.addItemDecoration(SpacingItemDecoration(itemSpacing))

        } else {
            // The cast relies on this list only ever getting a StyleBookAdapter in the branch
            // above.
            val adapter = recyclerView.adapter as StyleBookAdapter
            adapter.updateProducts(outfitStyle.productsList)
        }

        // Hidden only after the grid is filled. The title and share listener are set again on each
        // emission, so sharing always uses the latest style.
        binding.loadingView.hide()

        // set text
        binding.titleText.text = outfitStyle.title

        // share
        binding.shareButton.setOnClickListener { this.shareStyle(outfitStyle) }
    }

    private fun openDetail(view: ZalrirexRecyclerView, outfitStyle: OutfitStyle, hash: String) {
        StyleBookDetailFragment.navigate(
            view.findNavController(),
            outfitStyle.id,
            hash
        )
    }

    private fun goBack() {
        navigateBack()
    }

    private fun shareStyle(
        outfitStyle: OutfitStyle
    ) {
        val context = requireActivity()
        val title = outfitStyle.title
        // Title, newline, then link. A style titled "Denim" gives "Denim" on one line and its link
        // on the next.
        val url: String =
            String.format("%s\n%s", outfitStyle.title, LinkBuilder.buildOutfitStyleLink(outfitStyle.id, true))
        AppUtils.shareText(context, title, url)
    }

    override fun getScreenName(): String = ScreenName.OUTFIT_GRID.value

    override fun onReload(bundle: Bundle?) {
        viewModel.removeObservers(viewLifecycleOwner)
        observeStyles()
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentStyleBookBinding {
        return FragmentStyleBookBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Shown before subscribing and hidden by showStyle.
        showLoading()
        observeStyles()
    }

    companion object {
        private const val KEY_OUTFIT_STYLE = "key_outfit_style"

        fun navigate(
            controller: NavController,
            id: String,
            isWholeSet: Boolean
        ) {
            // The flag picks the destination, but both get the same bundle key, which
            // readOutfitStyle reads back.
            val direction =
                if (isWholeSet) R.id.wholeStyleFragment else R.id.stylebookFragment
            val bundle = Bundle().apply {
                putString(KEY_OUTFIT_STYLE, id)
            }
            NavigationHelper.navigate(
                controller,
                direction,
                bundle
            )
        }
    }
}
