/*
 * Shows one tab of search results as a product grid. Its column count and product data come from
 * the parent fragment's SearchResultViewModel, and the category arrives as serialized protobuf
 * bytes. Tapping a product opens its page, tagged with the search-result screen name. Create the
 * fragment through newInstance and host it inside a parent fragment.
 */
package com.zalrirex.shopping.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import analytics.ScreenName
import com.zalrirex.shopping.ui.product.ProductFragment
import com.zalrirex.shopping.ui.productlist.ProductGridAdapter
import dialog.showError
import proto.Category
import searchresult.SearchResultViewModel
import state.UiState

/** One tab of the search results: the products found in one category, in the results' grid mode. */
class SearchResultPageFragment : Fragment() {

    /**
     * Scoping the view model to the parent lets every tab share one mode and one product loader.
     */
    private val viewModel: SearchResultViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = GridLayoutManager(inflater.context, 2) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as RecyclerView
        val adapter = ProductGridAdapter { meta ->
            ProductFragment.navigate(findNavController(), meta, meta.productId, ScreenName.SEARCH_RESULT.value)
        }
        list.adapter = adapter
        // Mode 1 gives a single column, and any other value gives two.
        viewModel.mode.observe(viewLifecycleOwner) { (list.layoutManager as GridLayoutManager).spanCount = if (it == 1) 1 else 2 }
        // Rebuilds the Category from the bytes that newInstance stored.
        val category = Category.parseFrom(requireArguments().getByteArray(ARG_CATEGORY))
        // Only loaded data and errors are handled. Any other state leaves the grid unchanged.
        viewModel.products(category.id).observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.OrderEvent -> adapter.submitList(state.data)
                is UiState.ErrorState -> showError(state.error)
                else -> {}
            }
        }
    }

    companion object {
        private const val ARG_CATEGORY = "category"

        fun newInstance(category: Category) = SearchResultPageFragment().apply {
            // The category travels as protobuf bytes so the whole message survives in the
            // fragment's arguments.
            arguments = Bundle().apply { putByteArray(ARG_CATEGORY, category.toByteArray()) }
        }
    }
}
