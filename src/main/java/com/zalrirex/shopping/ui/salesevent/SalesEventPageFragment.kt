package com.zalrirex.shopping.ui.salesevent

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import common.PageView
import common.SalesEventViewModel
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.product.ProductFragment
import com.zalrirex.shopping.ui.productlist.ProductGridAdapter
import proto.EventListResponse.SalesEvent

/**
 * A page of SalesEventFragment: the products of one category of the event shown. The screen
 * binds the category; the page also takes it from the screen's tabs, by its position.
 */
class SalesEventPageFragment : Fragment() {

    private val viewModel: SalesEventViewModel by viewModels(ownerProducer = { requireParentFragment() })
    private val adapter = ProductGridAdapter { meta ->
        ProductFragment.navigate(findNavController(), meta, meta.productId, PageView.HOME.value)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = GridLayoutManager(inflater.context, 2) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as RecyclerView).adapter = adapter
        viewModel.tabs.observe(viewLifecycleOwner) { tabs ->
            tabs.getOrNull(requireArguments().getInt(ARG_POSITION))?.let { bindCategory(it.category) }
        }
    }

    fun bindCategory(category: SalesEvent.EventCategory) {
        adapter.submitList(category.productsList)
    }

    /** A highlighted page (the screen shows its header) has the brand's background. */
    fun setHighlighted(highlighted: Boolean) {
        view?.setBackgroundResource(if (highlighted) R.color.brown_white else R.color.white)
    }

    companion object {
        private const val ARG_POSITION = "position"

        fun newInstance(position: Int) = SalesEventPageFragment().apply { arguments = Bundle().apply { putInt(ARG_POSITION, position) } }
    }
}
