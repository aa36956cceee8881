/*
 * Shows one page of the favourites screen as a list of products, read through the
 * FavoriteViewModel it shares with the parent fragment. Once the view is set up, the page loads,
 * and it loads again each time the view model's refreshPage names this page. Each load result
 * replaces the adapter with a new one over the whole list. The empty notice and the parent's
 * remove-all action then follow whether the list has items. A successful removal loads the page
 * again, so the list shows the server's state rather than a local edit.
 */
package favorites

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.favorite.FavoriteFragment
import dialog.showError
import state.UiState
import tw.com.zalrirex.shopping.api.model.FavoriteProductItem
import util.ImageSize
import util.loadImage
import util.navigateTo

/** The favourites page of FavoriteFragment. */
class FavoriteListFragment : FavoriteItemsFragment(0)

/** The restock alerts page of FavoriteFragment. */
class ArrivalListFragment : FavoriteItemsFragment(1)

/**
 * One page of FavoriteFragment ([page] 0 favourites, 1 restock alerts): its items, each removable
 * and opening its product; the screen's "remove all" shows while the page has items.
 */
abstract class FavoriteItemsFragment(private val page: Int) : Fragment(R.layout.fragment_favorite_items) {

    /**
     * The owner is the parent fragment, so both pages and FavoriteFragment share one
     * FavoriteViewModel and its refreshPage signal; requireParentFragment throws if this fragment
     * has no parent.
     */
    private val viewModel by viewModels<FavoriteViewModel>({ requireParentFragment() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.list).layoutManager = LinearLayoutManager(view.context)
        view.findViewById<TextView>(R.id.empty).setText(if (page == 1) R.string.no_favorite_notify else R.string.no_favorite)
        load()
        // refreshPage carries a page number, and only a value equal to this page reloads: a change
        // posted for page 1 leaves page 0's list as it is.
        viewModel.refreshPage.observe(viewLifecycleOwner) { if (it == page) load() }
    }

    /** The page shown tells the screen whether there is anything to remove. */
    override fun onResume() {
        super.onResume()
        // items is the last list shown, or empty before any load, so a page coming back to the
        // front tells the parent again whether it has items, without a new load.
        show(items)
    }

    /**
     * The last list given to show, kept so onResume can show it again.
     */
    private var items: List<FavoriteProductItem> = emptyList()

    private fun load() {
        // items(true) asks for the restock alerts and items(false) for the favourites; Loading and
        // any other state change nothing on screen.
        viewModel.items(page == 1).observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.OrderEvent -> show(state.data)
                is UiState.ErrorState -> showError(state.error, true)
                else -> {}
            }
        }
    }

    private fun show(list: List<FavoriteProductItem>) {
        items = list
        // A result that arrives after the view is gone still updates items but touches no views.
        val view = view ?: return
        // A new adapter is set for each list instead of updating the old one, so the whole list is
        // redrawn.
        view.findViewById<RecyclerView>(R.id.list).adapter = Adapter(list)
        view.findViewById<TextView>(R.id.empty).isVisible = list.isEmpty()
        (parentFragment as? FavoriteFragment)?.setActionVisible(list.isNotEmpty(), page)
    }

    private fun remove(item: FavoriteProductItem) {
        // On success the page is read again from the server instead of dropping the row locally.
        viewModel.remove(item).observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.OrderEvent -> load()
                is UiState.ErrorState -> showError(state.error, true)
                else -> {}
            }
        }
    }

    private inner class Adapter(private val list: List<FavoriteProductItem>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = list.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_favorite, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val item = list[position]
            val row = holder.itemView
            row.findViewById<ImageView>(R.id.image).loadImage(item.firstImage.orEmpty(), ImageSize.ORIGINAL)
            row.findViewById<TextView>(R.id.name).text = item.name
            // Restock alerts show the product info, followed by the notified label when isNotified
            // is set; favourites show the price through the product_price string.
            row.findViewById<TextView>(R.id.detail).text = when {
                page == 1 && item.isNotified -> "${item.info}  ${getString(R.string.favorite_notified)}"
                page == 1 -> item.info
                else -> getString(R.string.product_price, item.price)
            }
            row.findViewById<View>(R.id.remove).setOnClickListener { remove(item) }
            // Tapping the row opens the product page, passing the item's sn as product_id.
            row.setOnClickListener {
                findNavController().navigateTo(R.id.productFragment, bundleOf("product_id" to item.sn))
            }
        }
    }
}
