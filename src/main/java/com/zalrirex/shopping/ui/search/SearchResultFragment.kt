/*
 * Shows search results as a swipeable pager of category pages, with a tab strip above it, and
 * fills the screen from one search request built from the navigation arguments. The request starts
 * in observeData, and each result state then arrives in handleResultState. For an order event,
 * that method attaches the adapter on first use, sets the title, picks the starting page, replaces
 * the adapter's categories and attaches the tabs again only when the category list changed.
 * ResultsPagerAdapter keeps the live category list that the pager reads, and it gives stable ids
 * taken from each category's name. Quick links and the prompt dialog are driven by separate
 * observers, which are registered in onViewCreated.
 */
package com.zalrirex.shopping.ui.search

import analytics.ScreenName
import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import proto.SearchRequest
import proto.SearchResponse
import proto.Category
import com.zalrirex.shopping.R
import dialog.DialogHelper
import databinding.FragmentSearchResultBinding
import datastore.DataStoreRepository
import dialog.PromptDialog
import javax.inject.Inject
import main.MainViewModel
import main.MainViewModel as QuickLinkViewModel
import dagger.hilt.android.AndroidEntryPoint
import base.CategoryPagerFragment
import searchresult.SearchResultFragmentArgs
import searchresult.SearchResultViewModel
import state.UiState
import util.DialogConfig
import util.DialogFactory
import util.LocaleUtils
import util.NavigationHelper
import util.PagerHelper
import util.screenSize
import source.PageSource

@AndroidEntryPoint(CategoryPagerFragment::class)
class SearchResultFragment : Hilt_SearchResultFragment<FragmentSearchResultBinding>() {

    companion object

    /**
     * Injected field, handed to the base pager class through getRepository.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val navArgs: SearchResultFragmentArgs by navArgs()
    /**
     * Scoped to this fragment, so each search screen runs its own search; the two models below are
     * shared with the hosting activity.
     */
    private val searchViewModel: SearchResultViewModel by viewModels()
    private val sharedViewModel: QuickLinkViewModel by activityViewModels()
    private val activityViewModel: MainViewModel by activityViewModels()

    override fun getScreenName(): String = ScreenName.SEARCH_RESULT.value

    override val pager: ViewPager2 get() = binding.pager

    override fun dataSource(): PageSource = searchViewModel

    override fun getRepository() = dataStoreRepository

    override val modeView: ImageView get() = binding.mode

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentSearchResultBinding {
        return FragmentSearchResultBinding.inflate(
            inflater,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()

        observeQuickLinks()
        observeLoading()

        binding.keyword.setOnClickListener { onBackOrSearchClick(it) }
        // The tab strip's minimum width is one fifth of the screen width, so a 1080 px wide screen
        // gives 216 px.
        binding.tabLayout.minimumWidth = (screenSize(Point(), view.context).x / 5)
    }

    override fun observeData() {
        // Exactly one search target is sent, chosen in priority order: seriesId, then labelId,
        // then keyword. If both seriesId "s1" and labelId "l1" are set, only "s1" is sent.
        searchViewModel.search(
            SearchRequest.newBuilder()
            .setIncludeCategories(true)
            .apply {
                when {
                    navArgs.seriesId.isNotEmpty() -> setSeriesId(navArgs.seriesId)
                    navArgs.labelId.isNotEmpty() -> setLabelId(navArgs.labelId)
                    else -> setKeyword(navArgs.keyword)
                }

                // The filter value is sent only with a non-blank filter key, and it is never sent
                // on its own.
                if (navArgs.filterKey.isNotBlank()) {
                    setFilterKey(navArgs.filterKey)
                    setFilterValue(navArgs.filterValue)
                }
            }
            .build()
        )
            .observe(
                viewLifecycleOwner
            ) { handleResultState(it) }
    }

    private fun observeLoading() {
        // Any exception thrown while registering this observer is caught and discarded, so the
        // screen still opens.
        runCatching {
            searchViewModel.promptShown.observe(
                viewLifecycleOwner
            ) { toggleProgressDialog(it) }
        }
    }

    private fun toggleProgressDialog(isLoading: Boolean) {
        // The prompt dialog is shown only when false is emitted; an emitted true changes nothing.
        if (!isLoading) {
            PromptDialog().showDialog(
                viewLifecycleOwner.lifecycleScope,
                childFragmentManager,
                PromptDialog::class.simpleName
            )
        }
    }

    private fun observeQuickLinks() {
        activityViewModel.quickLink.observe(
            viewLifecycleOwner
        ) { bindQuickLink(it) }
    }

    private fun bindQuickLink(id: Int) {
        binding.quickLink.bind(
            id,
            sharedViewModel
        )
    }

    /**
     * Only errors and order events are handled; every other state is ignored.
     */
    private fun handleResultState(state: UiState<SearchResponse>) {
        when (state) {
            is UiState.ErrorState -> {
                DialogHelper.showError(
                    this,
                    state.error
                )
            }

            is UiState.OrderEvent -> {
                val viewBinding = binding
                // An empty result dismisses any open dialog and offers a dialog that leaves the
                // screen. Processing still continues below, so the pager ends up with zero pages.
                if (state.data.resultsList.isEmpty()) {
                    currentDialog?.dismiss()

                    DialogFactory.create(
                        requireContext(),
                        DialogConfig(
                            R.string.ic_notice,
                            resources.getDimension(R.dimen.dimen_size_100),
                            getString(R.string.search_result_no_found)
                        )
                    ) { onDialogBackClick(it) }.let {
                        showDialog(it)
                    }
                }
                // The adapter is attached only on the first result, so later results reuse it and
                // keep its fragments.
                if (viewBinding.pager.adapter == null) {
                    PagerHelper.attachAdapter(viewBinding.pager, ResultsPagerAdapter(this))
                }

                val token = (viewBinding.pager.adapter as? ResultsPagerAdapter)
                    ?: return

                state.data.resultsList.map { it.category }.let { newItems ->
                    val sameState = newItems == token.getItems()

                    viewBinding.loading.hide()
                    // Series and label results show their title in the title view, while keyword
                    // results show it in the keyword view, which is also made visible.
                    if (navArgs.labelId.isNotEmpty() || navArgs.seriesId.isNotEmpty()) {
                        viewBinding.title.text = state.data.title
                    } else {
                        viewBinding.keyword.visibility = View.VISIBLE
                        viewBinding.keyword.text = state.data.title
                    }

                    val newHeaders = newItems.map { it.name }

                    val selectIndex = if (arguments?.containsKey(
                            "key_current_category"
                        ) == true
                    ) {
                        newHeaders.indexOf(currentCategory())
                    } else {
                        newItems.indexOfFirst {
                            it.name == navArgs.categoryId
                        }
                    }

                    // The locale is read once per result, and each tab label then uses the name in
                    // that language or the English name.
                    val isChinese =
                        LocaleUtils.isChinese(AppCompatDelegate.getApplicationLocales())

                    updateCategories(newHeaders)
                    (viewBinding.pager.adapter as? ResultsPagerAdapter)?.submitItems(newItems)
                    // Moving without animation makes the selected page appear at once instead of
                    // scrolling across pages.
                    viewBinding.pager.setCurrentItem(selectIndex.coerceAtLeast(0), false)
                    if (!sameState) {
                        attachTabs(
                            viewBinding.tabLayout
                        ) { tab, position ->
                            val category = state.data.resultsList[position].category
                            val name = if (isChinese) category.name else category.nameEn
                            // Tabs beyond the response's tab count stay untitled.
                            tab.text = if (position >= state.data.tabCount) "" else name
                        }
                    }
                    notifyPagesReady()
                }
            }

            else -> Unit
        }
    }

    /**
     * When opened from search, this goes back to that screen; otherwise it opens search with the
     * same series, label or keyword priority used for the request.
     */
    private fun onBackOrSearchClick(
        view: View
    ) {
        if (navArgs.fromSearch) {
            findNavController().popBackStack()
        } else {
            NavigationHelper.navigate(
                findNavController(),
                SearchResultFragmentDirections.actionToSearch(
                    when {
                        navArgs.seriesId.isNotEmpty() -> {
                            navArgs.seriesId
                        }

                        navArgs.labelId.isNotEmpty() -> {
                            navArgs.labelId
                        }

                        else -> {
                            navArgs.keyword
                        }
                    }
                )
            )
        }
    }

    /**
     * The pop runs even when there is no current dialog, because also applies to the nullable
     * result of the dismiss call.
     */
    private fun onDialogBackClick(
        view: View
    ) = currentDialog?.dismiss().also { findNavController().popBackStack() }

    private class ResultsPagerAdapter(
        fa: Fragment
    ) : FragmentStateAdapter(fa) {

        private class DiffCallback : DiffUtil
        .ItemCallback<Category>() {
            override fun areItemsTheSame(
                o: Category,
                n: Category
            ) = o == n

            override fun areContentsTheSame(
                o: Category,
                n: Category
            ) = o == n
        }

        /**
         * The differ reports list changes to this adapter, but getItemCount and createFragment
         * read items and not the differ's list.
         */
        private val differ = AsyncListDiffer(
            this,
            DiffCallback()
        )
        private val items = mutableListOf<Category>()

        override fun getItemCount(): Int = items.size

        /**
         * Ids come from the category name's hash, and containsItem must use the same formula so
         * that the pager can match kept fragments to current items.
         */
        override fun getItemId(position: Int) = items[position].name.hashCode().toLong()

        override fun containsItem(itemId: Long): Boolean = items.any { itemId == it.name.hashCode().toLong() }

        override fun createFragment(position: Int): Fragment = SearchResultPageFragment.newInstance(items[position])

        fun submitItems(newList: List<Category>) {
            // getItemCount and createFragment read items directly, so it is replaced before the
            // differ is given a copy of it.
            items.clear()
            items.addAll(newList)
            differ.submitList(
                items.toList()
            )
        }

        /**
         * Returns the backing list itself rather than a copy, so it changes whenever submitItems
         * runs.
         */
        fun getItems(): List<Category> {
            return items
        }
    }
}
