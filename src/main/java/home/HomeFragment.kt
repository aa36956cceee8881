package home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import analytics.ScreenName
import com.zalrirex.shopping.R
import common.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.TabPageBinding
import datastore.DataStoreRepository
import dialog.showError
import javax.inject.Inject
import main.HomeAction
import main.MainViewModel
import state.UiState
import tw.com.zalrirex.shopping.api.model.Home

/**
 * MainFragment's first tab: the home feed (banners, blocks and the recommended products). A top
 * category a link asked for ("big", e.g. women) is shown as the page's title.
 */
@AndroidEntryPoint(BaseFragment::class)
class HomeFragment : Hilt_HomeFragment<TabPageBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel by viewModels<HomeViewModel>()
    private val mainViewModel by activityViewModels<MainViewModel>()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) = TabPageBinding.inflate(inflater, container, false)

    override fun getScreenName() = ScreenName.HOME.value

    override fun getRepository() = dataStoreRepository

    override fun onReload(savedInstanceState: Bundle?) {
        binding.title.isVisible = false
        viewModel.home.observe(viewLifecycleOwner) { state ->
            when (state) {
                is UiState.OrderEvent -> showHome(state.data)
                is UiState.ErrorState -> showError(state.error)
                else -> {}
            }
        }
        mainViewModel.bigArgument.observe(viewLifecycleOwner) { big -> showCategory(big) }
        mainViewModel.homeAction.observe(viewLifecycleOwner) { action ->
            if (action == HomeAction.BACK_HOME_RESET_SCROLL) binding.root.scrollTo(0, 0)
        }
    }

    private fun showCategory(big: String) {
        viewModel.categories.observe(viewLifecycleOwner) { state ->
            val category = (state as? UiState.OrderEvent)?.data?.mainCategories?.firstOrNull { it.name.equals(big, ignoreCase = true) }
            binding.title.text = category?.englishName ?: big
            binding.title.isVisible = big.isNotBlank()
        }
    }

    private fun showHome(home: Home) {
        val rows = binding.rows
        rows.removeAllViews()
        val titles = home.slideImages.map { it.title } +
            home.dynamicBlocks.orEmpty().flatMap { block -> block.details.orEmpty().map { it.title } } +
            home.waterfallInfo?.details.orEmpty().mapNotNull { it.productInfo?.let { p -> getString(R.string.home_product_row, p.name, p.price) } }
        titles.filter { !it.isNullOrBlank() }.forEach { text ->
            rows.addView(TextView(requireContext()).apply {
                this.text = text
                textSize = 16f
                setPadding(0, 12, 0, 12)
            })
        }
    }
}
