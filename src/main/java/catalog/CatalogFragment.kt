/*
 * Shows the catalog tab as rows built in code. onReload sets the title, then rebuilds the rows on
 * each successful categories state. Each top category gets a row, followed by an indented row per
 * sub-category. Errors go to showError, and other states change nothing. A tap on any row opens
 * the product list with an id made from the category names.
 */
package catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.viewModels
import analytics.ScreenName
import com.zalrirex.shopping.R
import common.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.TabPageBinding
import datastore.DataStoreRepository
import dialog.showError
import home.HomeViewModel
import javax.inject.Inject
import androidx.navigation.fragment.findNavController
import util.NavigationHelper
import state.UiState

/** MainFragment's second tab: the top categories and their sub-categories. */
@AndroidEntryPoint(BaseFragment::class)
class CatalogFragment : Hilt_CatalogFragment<TabPageBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel by viewModels<HomeViewModel>()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) = TabPageBinding.inflate(inflater, container, false)

    override fun getScreenName() = ScreenName.CATALOG.value

    override fun getRepository() = dataStoreRepository

    override fun onReload(savedInstanceState: Bundle?) {
        binding.title.setText(R.string.category)
        viewModel.categories.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.OrderEvent -> {
                    // Cleared first, so a repeated emission replaces the rows instead of appending
                    // a second copy.
                    binding.rows.removeAllViews()
                    state.data.mainCategories.forEach { main ->
                        val subs = main.subCategories.orEmpty().joinToString(" / ") { it.englishName ?: it.name.orEmpty() }
                        // The top row lists its sub-categories joined by " / ", preferring each
                        // English name. Its id is the main category's name alone.
                        binding.rows.addView(row(getString(R.string.catalog_row, main.englishName ?: main.name, subs), 16f, main.name.orEmpty()))
                        // A sub row's id pairs the main category's name with the sub-category's
                        // English name, falling back to its name.
                        main.subCategories.orEmpty().forEach { sub ->
                            binding.rows.addView(row(sub.englishName ?: sub.name.orEmpty(), 15f, main.name.orEmpty() + "/" + (sub.englishName ?: sub.name.orEmpty())))
                        }
                    }
                }
                is UiState.ErrorState -> showError(state.error)
                else -> {}
            }
        }
    }

    /** A category's row; a tap opens its product list (the category id is "MAIN" or "MAIN/SUB"). */
    private fun row(text: String, size: Float, categoryId: String) = TextView(requireContext()).apply {
        this.text = text
        textSize = size
        // Only sub-category ids contain '/', so only their rows get the 32-pixel left indent. The
        // padding values are raw pixels, not dp.
        setPadding(if (categoryId.contains('/')) 32 else 0, 12, 0, 12)
        setOnClickListener {
            NavigationHelper.navigate(findNavController(), R.id.productListFragment, Bundle().apply { putString("categoryId", categoryId) })
        }
    }
}
