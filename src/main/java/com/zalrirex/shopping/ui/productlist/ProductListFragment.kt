/*
 * Shows a category's products as swipeable pages, one page per content id, with a title and a tab
 * strip driven by the view model's contents stream. The base pager fragment calls observeData, and
 * handleState turns each order state into a new id list for ProductAdapter. Once the differ
 * commits that list, the pager jumps to the target category, the tabs are re-attached only if the
 * ids changed, and notifyPagesReady is called. Error states are shown as messages, and all other
 * states are ignored.
 */
package com.zalrirex.shopping.ui.productlist

import analytics.ScreenName
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.DiffUtil
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import base.CategoryPagerFragment
import dagger.hilt.android.AndroidEntryPoint
import base.ProductListArgs
import base.ProductViewModel
import datastore.DataStoreRepository
import databinding.ProductListBinding
import dialog.NoticeDialog
import javax.inject.Inject
import proto.CategoryContents
import source.PageSource
import state.UiState

@AndroidEntryPoint(CategoryPagerFragment::class)
class ProductListFragment : Hilt_ProductListFragment<ProductListBinding>() {

    /**
     * Hilt injects this, and it reaches the base fragment through getRepository.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val args: ProductListArgs by navArgs()
    /**
     * The owner producer returns this fragment, so the view model lives as long as the fragment
     * itself and not just its view.
     */
    private val viewModel: ProductViewModel by viewModels(ownerProducer = { this })

    override fun dataSource(): PageSource = viewModel

    override fun getScreenName(): String = ScreenName.CATEGORY_LIST.value

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ProductListBinding =
        ProductListBinding.inflate(inflater, container, false)

    override val pager: ViewPager2
        get() = binding.pager

    override val modeView: ImageView
        get() = binding.mode

    override fun observeData() {
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed, so
        // handleState does not run against a released binding.
        viewModel.contents(args.categoryId, args.categoryType)
            .observe(viewLifecycleOwner, ::handleState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeLoading()
    }

    private fun handleState(state: UiState<CategoryContents>) {
        when (state) {
            is UiState.ErrorState -> showMessage(state.message)
            is UiState.OrderEvent -> {
                val views = binding
                val vp = views.pager
                // The adapter is created on the first order state and reused afterwards, so each
                // later list can be compared with the one it already holds.
                if (vp.adapter == null) {
                    vp.adapter = ProductAdapter(this)
                }
                val adapter = vp.adapter as? ProductAdapter ?: return
                val order = state.data
                val items = order.contentsList.map { it.id }
                // This comparison must happen before submitItems, because the adapter's list only
                // changes inside the commit callback.
                val listChanged = items != adapter.currentItems()

                // A current category stored in the fragment arguments under "key_current_category"
                // takes precedence over the navigation argument.
                val targetId = if (arguments?.containsKey("key_current_category") == true) currentCategory() else args.currentCategory
                // This is -1 when the target id is not among the contents.
                val targetIndex = items.indexOf(targetId)

                views.loading.hide()
                views.title.text = order.title
                updateCategories(items)

                adapter.submitItems(items) {
                    // The commit callback runs after an asynchronous diff, so the view may already
                    // be gone by then.
                    if (!isViewActive()) return@submitItems
                    // For example, with ids [a, b, c] and a target of x, the index is -1, and the
                    // pager is clamped to page 0.
                    vp.setCurrentItem(maxOf(targetIndex, 0), false)
                    // Tabs are rebuilt only when the id list differs, so an identical list keeps
                    // the existing tabs.
                    if (listChanged) {
                        val tabLayout = views.tabLayout
                        // Any position at or past contentsCount gets an empty label instead of an
                        // out-of-range lookup.
                        attachTabs(tabLayout) { tab, pos ->
                            tab.text =
                                if (pos < order.contentsCount) order.contentsList[pos].name else ""
                        }
                    }
                    notifyPagesReady()
                }
            }
            else -> Unit
        }
    }

    private fun observeLoading() {
        // An exception thrown while subscribing is caught and dropped, so onViewCreated still
        // completes.
        runCatching {
            viewModel.loading().observe(viewLifecycleOwner) { isLoading ->
                if (!isLoading) {
                    NoticeDialog().showDialog(
                        viewLifecycleOwner.lifecycleScope,
                        childFragmentManager,
                        NoticeDialog::class.simpleName
                    )
                }
            }
        }
    }

    private class ProductAdapter(
        fa: Fragment
    ) : FragmentStateAdapter(fa) {

        /**
         * This list mirrors the differ's list but is replaced only on commit, so getItemCount and
         * createFragment match what the pager was last told.
         */
        private val items = mutableListOf<String>()
        private val differ = AsyncListDiffer(this, ItemDiff())

        // Page ids are derived from the category key's hash.
        override fun getItemId(position: Int): Long =
            items[position].hashCode().toLong()

        /**
         * This must agree with getItemId so that pages whose ids survive a list change keep their
         * fragments.
         */
        override fun containsItem(itemId: Long): Boolean =
            items.any { itemId == it.hashCode().toLong() }

        override fun createFragment(position: Int): ProductItemFragment =
            ProductItemFragment.create(items[position])

        override fun getItemCount(): Int = items.size

        fun currentItems(): List<String> = items

        fun submitItems(newList: List<String>, commitCallback: Runnable) {
            // The list is copied so that later changes to the caller's list cannot alter the list
            // being diffed.
            val snapshot = newList.toList()
            differ.submitList(snapshot) {
                items.clear()
                items.addAll(snapshot)
                commitCallback.run()
            }
        }

        private class ItemDiff : DiffUtil.ItemCallback<String>() {

            /**
             * Ids are compared by value, so the diff reports only insertions, removals and moves,
             * never in-place changes.
             */
            override fun areItemsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem

            override fun areContentsTheSame(oldItem: String, newItem: String): Boolean = oldItem == newItem
        }
    }
}
