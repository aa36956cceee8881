/*
 * Shows the ratings of one product, or all ratings when the product id argument is blank, in a
 * list with pull-to-refresh. The first page arrives as a ReviewPage and goes into a RatingsAdapter
 * inside a ConcatAdapter. If that page carries a next page token, later pages stream as PagingData
 * into a FooterAdapter, which sits in a nested ConcatAdapter with a progress footer. observedOwner
 * stops the first page from being observed twice for the same view. recyclerState carries the
 * scroll position from onDestroyView to the next first-page render, and a refresh clears both
 * fields before loading again.
 */
package com.zalrirex.shopping.ui.rating

import analytics.ScreenName
import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.product.ProductFragment
import databinding.RatingBinding
import datastore.DataStoreRepository
import dialog.showError
import extensions.setupDefaults
import extensions.toRatingItems
import state.UiState
import common.BaseFragment
import ui.FooterAdapter
import ui.ProgressAdapter
import ui.RatingArgs
import ui.RatingViewModel
import ui.RatingsAdapter
import ui.MetaClickListener
import androidx.paging.PagingData
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import proto.Review
import proto.ReviewPage

@AndroidEntryPoint(BaseFragment::class)
class RatingFragment : Hilt_RatingFragment<RatingBinding>() {
    /**
     * Handed to the base fragment through getRepository.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel: RatingViewModel by viewModels()

    private val navArgs: RatingArgs by navArgs()
    private val args get() = navArgs

    /**
     * Layout manager state saved when the view is destroyed; restoreScrollPosition uses it once
     * and then clears it.
     */
    private var recyclerState: Parcelable? = null

    override fun getScreenName(): String = ScreenName.RATING.value

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ) = RatingBinding.inflate(inflater, container, false)

    override fun getRepository() = dataStoreRepository

    override fun onReload(savedInstanceState: Bundle?) {
        // loadFirstPage still returns early here if this view owner already observes the first
        // page, because observedOwner is not cleared first.
        viewModel.reset(viewLifecycleOwner)
        loadFirstPage()
    }

    override fun onDestroyView() {
        // The binding is read only while the view is alive; otherwise any earlier saved state is
        // kept.
        if (isViewAlive()) {
            val layoutManager = binding.recycler.layoutManager
            recyclerState = layoutManager?.onSaveInstanceState()
        }
        super.onDestroyView()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        showLoading()

        setupViews()
        loadFirstPage()
    }

    /**
     * Compared by identity with viewLifecycleOwner, so a recreated view gets a new observer, while
     * repeat calls on the same view do nothing.
     */
    private var observedOwner: LifecycleOwner? = null

    private fun loadFirstPage() {
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.loadRatings(args.productId).observe(
            viewLifecycleOwner,
        ) { uiState ->
            handleRatingState(uiState)
        }
    }

    private fun handleRatingState(uiState: UiState<ReviewPage>) {
        // Every state clears the loading view, the state view and the refresh spinner, so even
        // ignored states end a refresh.
        hideLoading()

        binding.stateView.hide()
        binding.swipeRefresh.isRefreshing = false

        when (uiState) {
            is UiState.ErrorState -> showError(uiState.error)

            is UiState.OrderEvent -> {
                // Fresh adapters are built on each success, and the RatingsAdapter is then found
                // by its type inside the ConcatAdapter.
                setupRecyclerView()
                val recyclerView = binding.recycler.adapter as? ConcatAdapter
                val ratingAdapter =
                    recyclerView?.adapters?.find { it is RatingsAdapter } as? RatingsAdapter
                ratingAdapter?.submitList(
                    uiState.data.toRatingItems(requireContext()),
                ) {
                    // Restoring inside the submit callback means the items already exist when the
                    // saved position is applied.
                    restoreScrollPosition()
                    onContentShown()
                }

                val nextToken = uiState.data.nextPageToken
                // A blank token means the first page was the last one; otherwise paging continues
                // from that token.
                if (!nextToken.isBlank()) {
                    loadNextPage(nextToken)
                }
            }

            else -> Unit
        }
    }

    // Restores the list position saved in onDestroyView, or goes back to the top.
    private fun restoreScrollPosition() {
        if (!isViewAlive()) {
            return
        }
        // Falls back to the top when nothing was saved or when there is no layout manager.
        recyclerState?.let {
            binding.recycler.layoutManager?.onRestoreInstanceState(it)
                ?: binding.recycler.scrollToPosition(0)
        } ?: binding.recycler.scrollToPosition(0)
        // Cleared so a saved position is applied only once.
        recyclerState = null
    }

    private fun loadNextPage(nextToken: String) {
        viewModel.loadRatingPages(args.productId, nextToken).observe(
            viewLifecycleOwner,
        ) { uiState ->
            handleInitialState(uiState)
        }
    }

    private fun handleInitialState(uiState: UiState<PagingData<Review>>) {
        if (uiState is UiState.ErrorState) {
            showError(uiState.error)
        } else if (uiState is UiState.OrderEvent) {
            // The paging adapter sits inside the concat adapter built together with its load state footer.
            val findFooterAdapter =
                (
                    (
                        (binding.recycler.adapter as? ConcatAdapter)?.adapters
                            ?.find { it is ConcatAdapter } as? ConcatAdapter
                    )?.adapters
                        ?.find { it is FooterAdapter } as? FooterAdapter
                )
            // Paging submission is tied to the fragment lifecycle, not the view lifecycle.
            findFooterAdapter?.submitData(lifecycle, uiState.data)
        }
    }

    private fun setupViews() {
        with(binding) {
            // A blank product id means the screen lists all ratings, which picks the title.
            val title = if (args.productId.isBlank()) R.string.all_rating else R.string.meta_ratings
            titleView.text = this@RatingFragment.getString(title)
            swipeRefresh.setOnRefreshListener {
                onRefresh()
            }
            scrollTop.attachTo(recycler)
        }
    }

    private fun onRefresh() {
        // Clearing observedOwner lets loadFirstPage observe again on the same view, and clearing
        // recyclerState makes the refreshed list start at the top.
        recyclerState = null
        observedOwner = null
        with(viewModel) {
            reset(viewLifecycleOwner)
        }
        loadFirstPage()
    }

    private fun setupRecyclerView() {
        with(binding.recycler) {
            setupDefaults()
            layoutManager =
                LinearLayoutManager(context)
            adapter =
                ConcatAdapter(
                    RatingsAdapter().apply {
                        setOnMetaClick(createMetaCallback())
                    },
                    FooterAdapter()
                        .apply {
                            setOnMetaClick(createMetaCallback())
                            // With PREVENT, RecyclerView does not apply pending layout state on
                            // its own for this adapter; the position is restored by hand in
                            // restoreScrollPosition.
                            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT
                        }
                        .withLoadStateFooter(ProgressAdapter()),
                )
        }
    }

    // Opens the product only from the list of all ratings.
    private fun createMetaCallback() =
        MetaClickListener { meta ->
            if (!meta.productId.isBlank() &&
                args.productId.isBlank()
            ) {
                // For example, on the all-ratings screen (blank argument), tapping a review whose
                // productId is "p" opens product "p"; on a single product's screen the tap does
                // nothing.
                val navController = findNavController()
                ProductFragment.navigate(navController, meta, meta.productId, ScreenName.RATING.value)
            }
        }
}
