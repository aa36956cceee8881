/*
 * Shows one category's products in a grid, fed by a view model shared through the parent fragment,
 * so every tab follows the same display mode. The category id comes from the arguments set by
 * create. Tapping a product opens its product page, tagged with the category list screen name.
 */
package com.zalrirex.shopping.ui.productlist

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
import base.ProductViewModel
import com.zalrirex.shopping.ui.product.ProductFragment
import dialog.showError
import state.UiState

/** One tab of ProductListFragment: the products of one category, in the list's grid mode. */
class ProductItemFragment : Fragment() {

    /**
     * Scoping the view model to the parent makes all tabs share one instance instead of each
     * creating its own.
     */
    private val viewModel: ProductViewModel by viewModels(ownerProducer = { requireParentFragment() })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = GridLayoutManager(inflater.context, 2) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view as RecyclerView
        val adapter = ProductGridAdapter { meta ->
            ProductFragment.navigate(findNavController(), meta, meta.productId, ScreenName.CATEGORY_LIST.value)
        }
        list.adapter = adapter
        // Mode 1 gives one column; any other mode value keeps two.
        viewModel.mode.observe(viewLifecycleOwner) { (list.layoutManager as GridLayoutManager).spanCount = if (it == 1) 1 else 2 }
        // A missing id is read as an empty string. Only the list and error states act; any other
        // state leaves the grid as it is.
        viewModel.products(requireArguments().getString(ARG_ID).orEmpty()).observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.OrderEvent -> adapter.submitList(state.data)
                is UiState.ErrorState -> showError(state.error)
                else -> {}
            }
        }
    }

    companion object {
        private const val ARG_ID = "id"

        fun create(id: String) = ProductItemFragment().apply { arguments = Bundle().apply { putString(ARG_ID, id) } }
    }
}
