/*
 * Shows a grid of styles from the view model and sends the user on to a single style's page.
 * onViewCreated builds the grid, adapter, refresh and share actions, then observes the view
 * model's styles. onReload and pull-to-refresh reload and observe again. An observed error shows a
 * dialog. A result shows one of three things: a not-found dialog that leads back, a direct jump to
 * a style (when the navigation query matches one, or when only one style exists), or the list in
 * the adapter. selectStyle stores the choice in the view model before navigating.
 */
package com.zalrirex.shopping.ui.stylebook

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.GridLayoutManager
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import analytics.ScreenName
import common.LinkBuilder
import results.result
import datastore.DataStoreRepository
import util.DialogFactory
import util.DialogConfig
import app.util2.AppUtils
import dialog.DialogHelper
import proto.Style
import state.UiState
import databinding.FragmentStyleBookCoverBinding
import common.BaseFragment
import ui.GridSpacingDecoration
import ui.StyleBookAdapter
import ui.StyleBookCoverArgs
import ui.StyleBookViewModel

/**
 * StyleBook Cover Fragment
 */
@AndroidEntryPoint(BaseFragment::class)
class StyleBookCoverFragment : Hilt_StyleBookCoverFragment<FragmentStyleBookCoverBinding>() {

    /**
     * Used only to answer getRepository.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository
    /**
     * Read lazily from resources, so the layout manager and the spacing decoration use the same
     * column count.
     */
    private val spanCount: Int by lazy {
        resources.getInteger(R.integer.style_book_grid_span_count)
    }
    private val viewModel: StyleBookViewModel by viewModels()
    private val navArgs: StyleBookCoverArgs by navArgs()

    /**
     * Reloads first and then replaces the observer, the same order refreshStyles uses.
     */
    override fun onReload(bundle: Bundle?) {
        viewModel.load(viewLifecycleOwner)
        observeStyles()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentStyleBookCoverBinding {

        return FragmentStyleBookCoverBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The back button appears only when the screen was opened with a non-blank query.
        if (navArgs.query.isNotBlank()) setupToolbarBack()
        // The views must be set up before observing, because the observer finds the adapter
        // through recycler.adapter and skips the list update if it is missing.
        setupViews()
        observeStyles()
    }

    override fun getScreenName() = ScreenName.OUTFIT.value

    override fun getRepository() = dataStoreRepository

    /**
     * The pop flag is true for the automatic jumps made from the observer and false for a tap on a
     * grid item.
     */
    private fun selectStyle(style: Style, styles: List<Style>, pop: Boolean) {
        viewModel.select(style.id, styles)
        StyleBookFragment.navigate(findNavController(), style.id, pop)
    }

    private fun observeStyles() {
        // Removing earlier observers stops repeated calls from onReload or refresh from stacking
        // observers and handling each state more than once.
        viewModel.styles.removeObservers(viewLifecycleOwner)
        viewModel.styles.observe(viewLifecycleOwner) { uiState ->
            binding.swipeRefresh.isRefreshing = false

            // Only error and result states are handled; every other state only stops the refresh
            // spinner.
            when (uiState) {
                is UiState.ErrorState -> {
                    DialogHelper.showError(this, uiState.message)
                }
                is UiState.OrderEvent -> {
                    // hide progress
                    binding.progress.hide()

                    val result = uiState.result
                    // A successful but empty result closes any open dialog and shows the not-found
                    // dialog, whose button leaves the screen. The return skips the list update.
                    if (result.isSuccess && result.styles.isEmpty()) {
                        // no style
                        val dialog = currentDialog
                        dialog?.dismiss()

                        showDialog(
                            DialogFactory.create(
                                requireContext(),
                                DialogConfig(
                                    titleResId = R.string.title_not_found,
                                    titleSize = resources.getDimension(R.dimen.icon_size_seek_icon),
                                    messageText = getString(R.string.cannot_find_style_title),
                                ),
                                ::dismissAndNavigateUp,
                            )
                        )
                        return@observe
                    }

                    val query = navArgs.query
                    if (query.isNotBlank()) {
                        // Fulfill the search in navigation arguments
                        val style = result.styles.firstOrNull { it.id.contains(query) }
                        if (style != null) {
                            selectStyle(style, result.styles, true)
                            return@observe
                        }
                    }

                    // An unsuccessful result also reaches this point, and its list, which may be
                    // empty, is submitted as is.
                    if (result.styles.size == 1) {
                        // select style directly if there is only one item
                        selectStyle(result.styles.first(), result.styles, true)
                    } else {
                        // update list
                        val adapter = binding.recycler.adapter as? StyleBookAdapter
                        adapter?.submitList(result.styles)
                    }
                }
                else -> {}
            }
        }
    }

    private fun setupViews() {
        val recycler = binding.recycler

        binding.swipeRefresh.setOnRefreshListener { refreshStyles() }
        binding.shareButton.setOnClickListener(::shareStyleBook)

        recycler.layoutManager = GridLayoutManager(recycler.context, spanCount)
        recycler.addItemDecoration(
            GridSpacingDecoration(
                recycler.resources.getDimensionPixelOffset(R.dimen.margin_small), spanCount
            )
        )

        // The adapter gets the view model's current selection before it is attached.
        val adapter = StyleBookAdapter()

        //
        // Bind data
        //

        adapter.setSelection(viewModel.selection)

        //
        // Listen
        //

        adapter.setOnItemClickListener { view ->
            onStyleClicked(view, adapter)
        }

        // The adapter is attached last, after its selection and click listener are in place.
        recycler.adapter = adapter
    }

    private fun refreshStyles() {
        viewModel.load(viewLifecycleOwner)
        observeStyles()
    }

    private fun shareStyleBook(v: View) {
        val message = getString(R.string.stylebook_share)
        AppUtils.shareText(
            requireActivity(),
            message,
            message + "\n" + LinkBuilder.buildOutfitStyleLink("", true)
        )
    }

    // region Event Handlers

    private fun onStyleClicked(v: View, adapter: StyleBookAdapter) {
        // Taps on views whose tag is not a Style are ignored. The adapter's current list is passed
        // so the view model sees the styles as shown.
        val style = v.tag as? Style ?: return
        selectStyle(style, adapter.currentList, false)
    }

    /**
     * Button handler of the not-found dialog: closes the dialog, then leaves this screen.
     */
    private fun dismissAndNavigateUp(v: View) {
        val dialog = currentDialog
        dialog?.dismiss()

        findNavController().navigateUp()
    }

    // endregion

    /** A style book asked by a link comes with a way back. */
    private fun setupToolbarBack() {
        // The button is looked up from the binding root by id, made visible, and wired to navigate
        // up.
        binding.root.findViewById<View>(R.id.back_button).apply {
            visibility = View.VISIBLE
            setOnClickListener { findNavController().navigateUp() }
        }
    }
}
