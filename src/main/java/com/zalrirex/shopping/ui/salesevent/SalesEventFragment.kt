/*
 * Shows a list of sales events as a horizontal strip of tabs, with a pager of category pages for
 * the selected event below it. The first event-list request fills the strip, picks a starting
 * event and binds its categories into the pager. A follow-up request per event then replaces that
 * event in the strip and in the cached first response. The selected event and category come from
 * the navigation arguments, deep links and user taps. The current pager position is kept in the
 * arguments bundle so that preloading and default selection can read it back.
 */
package com.zalrirex.shopping.ui.salesevent

import android.graphics.Point
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.collection.arraySetOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.zalrirex.shopping.R
import common.BaseFragment
import common.CategoryAdapter
import common.EventPageEntry
import common.EventTab
import common.SalesEventNavArgs
import common.SalesEventViewModel
import databinding.FragmentSalesEventBinding
import datastore.DataStoreRepository
import main.MainViewModel as DeepLinkViewModel
import dagger.hilt.android.AndroidEntryPoint
import results.result
import dialogs.LoadingDialog
import dialog.DialogHelper
import proto.EventListResponse
import proto.EventListResponse.SalesEvent
import proto.EventRequest
import results.EventsResult
import main.MainViewModel as SettingsViewModel
import state.UiState
import util.DialogConfig
import util.DialogFactory
import util.screenSize
import util.PagerHelper
import common.TextMeasurer as PhoneNormalizer
import common.RequestKeys
import util.release
import java.time.Instant
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min

@AndroidEntryPoint(BaseFragment::class)
class SalesEventFragment : Hilt_SalesEventFragment<FragmentSalesEventBinding>() {
    init {
        // Guarantees a non-null bundle, so the pager position can be written with putInt and read
        // back with getInt even when no arguments were supplied.
        arguments = arguments ?: Bundle()
    }

    private val deepLinkViewModel by activityViewModels<DeepLinkViewModel>()
    private val settingsViewModel by activityViewModels<SettingsViewModel>()
    private val navArgs: SalesEventNavArgs by navArgs()
    private val salesEventViewModel by viewModels<SalesEventViewModel>(
        ownerProducer = { this },
    )
    private var selectedCategory = ""
    private var selectedEventId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These are seeds only: a deep link, a tap on the strip or a page swipe later overwrite or
        // clear them.
        selectedEventId = navArgs.selectedEventId
        selectedCategory = navArgs.selectedCategory
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // setupViews must run first, because bindCategories, reached from the list observer, casts
        // binding.pager.adapter and finds nothing to bind if the pager adapter is not attached
        // yet.
        setupViews()
        observeViewModels()

        observeEventList()
    }

    override fun onDestroyView() {
        binding.pager.release()
        binding.recycler.release()
        // The mediator holds the old view's tabs and pager, so it is detached and dropped; the
        // next view's setupTabs then builds a new one.
        tabLayoutMediator?.detach()
        tabLayoutMediator = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        val currentTime = Instant.now().epochSecond

        // 最後のリロードから12時間以上経っている場合、リロード
        if (currentTime - settingsViewModel.getLastRefresh() >= 43200L) {
            settingsViewModel.setLastRefresh(currentTime)
            refresh()
        }
    }

    override fun onReload(bundle: Bundle?) {
        // Old observers are removed first so the list result is not delivered twice to stale
        // callbacks.
        salesEventViewModel.clearObservers(viewLifecycleOwner)
        observeEventList()
    }

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?,
    ): FragmentSalesEventBinding = FragmentSalesEventBinding.inflate(inflater, container, false)

    private fun observeEventList() {
        salesEventViewModel.fetch(firstRequest)
            .observe(viewLifecycleOwner) { uiState ->
                binding.loader.hide()
                when (uiState) {
                    is UiState.ErrorState -> {
                        DialogHelper.showError(this@SalesEventFragment, uiState.error)
                    }

                    is UiState.OrderEvent -> {
                        // isFresh only ever moves from false to true here. Once any fresh result
                        // has been seen it stays set, and requestEvent depends on it.
                        if (!salesEventViewModel.isFresh) {
                            salesEventViewModel.isFresh = uiState.result.isFresh
                        }

                        val eventsList = uiState.result.response.eventsList
                        val currentPage = uiState.result.response.currentPage

                        if (!selectedEventId.isBlank() && uiState.result.isFresh) {
                            // A fresh list that does not contain the requested event ID shows the
                            // notice dialog, whose button navigates back.
                            eventsList.firstOrNull { it.id == selectedEventId } ?: showPromoDialog()
                        }

                        // 初回、カテゴリーをクリックした場合、カテゴリが更新された場合
                        val index = if (selectedEventId.isNotEmpty()) {
                            // An ID that is not found gives -1, which is coerced to 0, so the
                            // first event is shown. Without an ID, the old position is clamped to
                            // currentPage - 1; for example, position 5 with currentPage 3 gives
                            // index 2.
                            eventsList.indexOfFirst { it.id == selectedEventId }.coerceAtLeast(0)
                        } else {
                            if (currentPage != 0) {
                                min(pagerAdapter.currentPosition, currentPage - 1)
                            } else {
                                0
                            }
                        }
                        pagerAdapter.currentPosition = index

                        pagerAdapter.submitList(computeTabWidths(eventsList))
                        binding.recycler.scrollToPosition(pagerAdapter.currentPosition)

                        eventsList.getOrNull(pagerAdapter.currentPosition)?.let { event ->
                            bindCategories(event, true)
                            // Only the visible event gets its categories bound and its detail
                            // request sent; other events are requested when they are tapped.
                            requestEvent(event.id)
                        }
                    }

                    else -> Unit
                }
            }
    }

    private fun observeViewModels() {
        // The old observer is removed first, so recreating the view does not stack observers on
        // the activity-scoped LiveData.
        deepLinkViewModel.deepLink.removeObservers(viewLifecycleOwner)
        deepLinkViewModel.deepLink.observe(viewLifecycleOwner) { deeplink ->
            if (!deeplink.first.isBlank() && deeplink.second.isNotEmpty()) {
                // The pair is (category, event ID). It is applied only when both parts are
                // present, then reset to empty strings, so the same link is not applied again.
                selectedCategory = deeplink.first
                selectedEventId = deeplink.second
                deepLinkViewModel.deepLink.postValue(Pair("", ""))
            }
        }
        settingsViewModel.trackSelected.observe(viewLifecycleOwner) { select ->
            if (select) {
                // The flag is reset before tracking, so each true value produces exactly one
                // tracking call for the event at currentPosition.
                settingsViewModel.trackSelected.value = false
                pagerAdapter.currentList.getOrNull(pagerAdapter.currentPosition)?.let { entry ->
                    tracker.track(entry.event.id, entry.event.title + "・" + entry.event.subTitle)
                }
            }
        }
    }

    private fun observeQuickLinks() {
        salesEventViewModel.quickLinks.observe(viewLifecycleOwner) { lastPosition ->
            binding.quickLinks.bind(lastPosition!!, settingsViewModel)
        }
    }

    private fun setupViews() {
        // The header, the quick links and the loading dialog are used only when the navigation
        // arguments ask for the header.
        if (navArgs.showHeader) {
            showLoading()
            binding.header.visibility = View.VISIBLE
            observeQuickLinks()
            showLoadingDialog()
        }
        binding.recycler.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            adapter = pagerAdapter
        }

        binding.pager.apply {
            // Keeps up to five pages on each side alive, so switching categories nearby does not
            // recreate page fragments.
            offscreenPageLimit = 5
            PagerHelper.setup(this)
            PagerHelper.attachAdapter(this, SalesEventPagerAdapter(this@SalesEventFragment))
            registerOnPageChangeCallback(
                object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageScrollStateChanged(state: Int) {
                        super.onPageScrollStateChanged(state)
                        if (state == ViewPager2.SCROLL_STATE_IDLE) {
                            // Preloading waits until the scroll has settled, then reads the
                            // position stored by onPageSelected.
                            preloadPages(pagerPosition)
                        }
                    }

                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        selectedCategory = ""
                        // Stores the position in the arguments bundle; pagerPosition and default
                        // selection in bindCategories read it under the same key.
                        arguments?.putInt("key_pager_position", position)
                        if (salesEventViewModel.pages.value.isNullOrEmpty()) {
                            // Seeds the page set with only the current page, and only when nothing
                            // is loaded yet; neighbours are added later by preloadPages.
                            salesEventViewModel.pages.postValue(arraySetOf(position.toString()))
                        }
                    }
                },
            )
        }
    }

    private fun setupTabs() {
        tabLayoutMediator?.detach()
        // Tab titles are read from the pager adapter's items, so this must be called after
        // setItems or clearItems.
        tabLayoutMediator = TabLayoutMediator(binding.tabs, binding.pager) { tab, position ->
            val item = (binding.pager.adapter as SalesEventPagerAdapter).getItems()[position]
            tab.text = item.category.category.name
        }.also { it.attach() }
    }

    private val pagerAdapter by lazy {
        CategoryAdapter(requireContext()).apply {
            stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            setOnItemClickListener { event, itemView ->
                (binding.recycler.layoutManager as LinearLayoutManager).run {
                    // Centres the tapped item: with a 1080 px strip and a 270 px item the offset
                    // is 540 - 135 = 405.
                    scrollToPositionWithOffset(
                        currentPosition,
                        binding.recycler.width / 2 - itemView.width / 2,
                    )
                    // A tap overrides any deep-linked event, so later list results fall back to
                    // the position-based choice.
                    selectedEventId = ""
                    bindCategories(event)
                    if (event != null) {
                        tracker.track(event.id, "${event.title}・${event.subTitle}")
                        requestEvent(event.id)
                    }
                }
            }
        }
    }

    private val textSize by lazy {
        resources.getDimension(R.dimen.text_size_8sp)
    }

    private val horizontalPadding by lazy {
        // タグの両サイドからテキストまでの距離
        resources.getDimensionPixelSize(R.dimen.tag_item_padding)
    }

    private val screenWidth by lazy {
        // Only the width (x) of the measured screen size is used as the budget for the tab widths.
        screenSize(Point(), requireContext()).x
    }

    /**
     * Each tab gets the wider of its measured title and subtitle plus padding on both sides. If
     * the tabs together are narrower than the screen, each is raised to at least an equal share:
     * four tabs of 200, 150, 220 and 180 on a 1080 px screen all become 270. If they overflow by
     * at most 5 px, the last tab is shrunk by the excess; a larger overflow is left as is.
     */
    private fun computeTabWidths(eventsList: List<SalesEvent>): List<EventTab> {
        val size = eventsList.size
        val items = eventsList.mapIndexed { index, event ->
            val titleWidth = PhoneNormalizer.measureText(event.title, textSize).width() + horizontalPadding * 2
            val subTitleWidth = PhoneNormalizer.measureText(event.subTitle, textSize).width() + horizontalPadding * 2
            EventTab(event, max(titleWidth, subTitleWidth), index)
        }
        val totalWidth = items.sumOf { it.width }
        val diff = totalWidth - screenWidth
        // When the total exactly equals the screen width, neither branch applies.
        if (size > 0 && totalWidth < screenWidth) {
            val width = screenWidth / size

            items.forEach { item ->
                item.width = max(item.width, width)
            }
        }

        if (size > 0 && totalWidth > screenWidth) {
            if (diff <= 5) {
                items.forEachIndexed { index, item ->
                    // 一番最後だけ、あまりを調整する
                    item.width = when (index) {
                        items.lastIndex -> item.width - diff
                        else -> item.width
                    }
                }
            }
        }
        return items
    }

    private fun preloadPages(current: Int) {
        // The set holds the pages before, at and after the current one as strings. At position 0
        // this gives "0", "-1" and "1", with no bounds check.
        salesEventViewModel.pages.postValue(
            arraySetOf(
                current.toString(),
                (current - 1).toString(),
                (current + 1).toString(),
            ),
        )
    }

    fun refresh() {
        // Same sequence as onReload: drop the old observers, then observe the first request again.
        salesEventViewModel.clearObservers(viewLifecycleOwner)
        observeEventList()
    }

    override fun getScreenName(): String {
        return "SalesEventFragment"
    }

    private val pagerPosition: Int
        get() {
            // Bundle.getInt returns 0 when the key is absent, so the first page is the default.
            return arguments?.getInt("key_pager_position") ?: 0
        }

    private class SalesEventPagerAdapter(private val hostFragment: Fragment) : FragmentStateAdapter(hostFragment) {
        private val items = ArrayList<EventPageEntry>()
        private var highlighted = false

        override fun getItemCount() = items.size

        /**
         * Item IDs are hashes of the entry ID string. FragmentStateAdapter uses them to decide
         * whether a page fragment can be kept across setItems.
         */
        override fun getItemId(position: Int): Long = items[position].id.hashCode().toLong()

        /**
         * Needed together with getItemId, so fragments for entries that are still present are not
         * destroyed when the list is replaced.
         */
        override fun containsItem(itemId: Long): Boolean {
            return items.isNotEmpty() && items.any { it.id.hashCode().toLong() == itemId }
        }

        /**
         * Pages receive only their position; their category is pushed in later through
         * onBindViewHolder.
         */
        override fun createFragment(position: Int) = SalesEventPageFragment.newInstance(position)

        fun getItems(): List<EventPageEntry> = items

        override fun onBindViewHolder(
            holder: FragmentViewHolder,
            position: Int,
            payloads: MutableList<Any>,
        ) {
            super.onBindViewHolder(holder, position, payloads)
            // ページのフラグメントを直接取得して、カテゴリとハイライト状態を反映する
            val fragment = hostFragment.childFragmentManager.findFragmentByTag("f" + getItemId(position))
            if (fragment is SalesEventPageFragment) {
                fragment.bindCategory(items[position].category)
            }
            val page = hostFragment.childFragmentManager.findFragmentByTag("f" + getItemId(position))
            if (page is SalesEventPageFragment) {
                page.setHighlighted(highlighted)
            }
        }

        fun setHighlighted(highlight: Boolean) {
            // Only stored here; the value reaches the pages on their next bind.
            highlighted = highlight
        }

        fun getItemAt(position: Int): EventPageEntry? = items.getOrNull(position)

        fun setItems(list: List<EventPageEntry>) {
            items.clear()
            items.addAll(list)
            // A full data-set change is reported, so every visible page is rebound and picks up
            // the new category and highlight state.
            notifyDataSetChanged()
        }

        fun clearItems() {
            items.clear()
            notifyDataSetChanged()
        }
    }

    private var tabLayoutMediator: TabLayoutMediator? = null
    private fun bindCategories(
        event: SalesEvent?,
        shouldSelectDefault: Boolean = false,
    ) {
        // Called from asynchronous callbacks, so nothing is done once the view is gone.
        if (isViewAlive()) {
            (binding.pager.adapter as? SalesEventPagerAdapter)?.run {
                if (event == null) {
                    clearItems()
                    setupTabs()
                } else {
                    val currentIndex = binding.pager.currentItem
                    val item = getItemAt(currentIndex)
                    // The category shown before the items are replaced, used to stay on the same
                    // category in the new event.
                    val categoryName = item?.category?.category?.name
                    val entries =
                        event.categoriesList.map { category ->
                            EventPageEntry(event.id + category.category.name, category, event.timestamp)
                        }
                    // Set before setItems, so the rebinds it triggers already see the new
                    // highlight state.
                    setHighlighted(navArgs.showHeader)
                    setItems(entries)
                    // The choice order is: an explicitly selected category, then the stored pager
                    // position when a default is asked for, then the category that was open
                    // before. For example, "Shoes" at index 2 becomes index 1 in a new event with
                    // [Bags, Shoes].
                    val newIndex = if (!selectedCategory.isBlank()) {
                        val categoryIndex = event.categoriesList.indexOfFirst { it.category.name == selectedCategory }
                        if (categoryIndex != -1) categoryIndex else -1
                    } else if (shouldSelectDefault) {
                        arguments?.getInt("key_pager_position") ?: 0
                    } else {
                        event.categoriesList.indexOfFirst { it.category?.name == categoryName }.takeIf { it != -1 } ?: -1
                    }
                    binding.pager.setCurrentItem(newIndex, false)
                    preloadPages(binding.pager.currentItem)
                    // Published after the pager is filled, together with rebuilding the tabs from
                    // the same items.
                    salesEventViewModel.tabs.postValue(entries)
                    setupTabs()
                    hideLoading()
                }
            }
        }
    }

    private fun requestEvent(id: String) {
        // An ID stays in pending after a successful load, so each event is requested at most once.
        // It is removed on error, so a later tap can retry.
        if (!salesEventViewModel.pending.contains(id) && salesEventViewModel.isFresh) {
            salesEventViewModel.pending.add(id)
            val request = if (!navArgs.country.isBlank()) {
                EventRequest.newBuilder().setCountry(navArgs.country).setLanguage(navArgs.language).setEventId(id)
                    .build()
            } else {
                EventRequest.newBuilder().setEventId(id).build()
            }
            salesEventViewModel.fetch(request).observe(viewLifecycleOwner) { uiState ->
                when (uiState) {
                    is UiState.ErrorState -> {
                        salesEventViewModel.pending.remove(id)
                        DialogHelper.showError(this, uiState.error)
                    }

                    is UiState.OrderEvent -> {
                        // Only the event matching the requested ID is used; the rest of the
                        // response is ignored.
                        uiState.result.response.eventsList.firstOrNull { it.id == id }?.let { event ->
                            val entries = pagerAdapter.currentList.map {
                                if (it.event.id == id) {
                                    event
                                } else {
                                    it.event
                                }
                            }
                            // The callback runs after the new list has been applied, so
                            // currentPosition is compared against the updated strip.
                            pagerAdapter.submitList(computeTabWidths(entries)) {
                                if (pagerAdapter.currentList.getOrNull(pagerAdapter.currentPosition)?.event?.id == id) {
                                    // 更新対象がいま見えているタブの場合だけ、カテゴリの部分も更新されるようにする
                                    bindCategories(event, false)
                                }
                            }
                            // 最初のリクエストのキャッシュにも更新したイベントを反映する
                            val key = RequestKeys.cacheKey(firstRequest)
                            val cached = salesEventViewModel.cache[key]?.value
                            if (cached is UiState.OrderEvent) {
                                val response = EventListResponse.newBuilder(cached.result.response)
                                    .clearEvents()
                                    .addAllEvents(
                                        cached.result.response.eventsList.map {
                                            // Rebuilds the cached first response with just this
                                            // event swapped and marks it fresh, so a later lookup
                                            // under the same key sees the loaded details.
                                            if (it.id == id) event else it
                                        },
                                    )
                                    .build()
                                salesEventViewModel.cache[key] =
                                    MutableLiveData(UiState.OrderEvent(EventsResult(response, true)))
                            }
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    private fun showPromoDialog() {
        // Any open dialog is dismissed first, so only one is shown at a time.
        currentDialog?.dismiss()
        showDialog(
            DialogFactory.create(
                requireContext(),
                DialogConfig(
                    titleResId = R.string.ic_notice,
                    titleSize = resources.getDimension(R.dimen.dialog_warning_icon_size),
                    positiveButtonText = getString(R.string.ok),
                ),
                { navigateUpFromError(it) },
            ),
        )
    }

    private fun showLoadingDialog() {
        // The loading dialog is skipped while the activity-level view model already reports
        // loading.
        if (deepLinkViewModel.isLoading().value != true) {
            LoadingDialog.create(
                resources.getDimensionPixelSize(R.dimen.size_loading_dialog),
            ).showDialog(
                viewLifecycleOwner.lifecycleScope,
                childFragmentManager,
                LoadingDialog::class.simpleName,
            )
        }
    }

    private fun navigateUpFromError(view: View?) {
        currentDialog?.dismiss()
        // Dismisses the dialog before leaving, then navigates up.
        findNavController().navigateUp()
    }

    private val firstRequest: EventRequest by lazy {
        // With a country, the request also carries the language; otherwise the default, empty
        // request is used. The same value keys the cache written in requestEvent.
        if (!navArgs.country.isBlank()) {
            EventRequest.newBuilder().setCountry(navArgs.country).setLanguage(navArgs.language).build()
        } else {
            EventRequest.getDefaultInstance()
        }
    }

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Hands the injected repository to the base fragment.
     */
    override fun getRepository() = dataStoreRepository

    companion object
}
