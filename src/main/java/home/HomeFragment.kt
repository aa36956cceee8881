/*
 * Shows the home feed as a plain list of text rows, each opening a product page or a deep link.
 * onReload hides the title, then watches three things: HomeViewModel's home state, MainViewModel's
 * top-category argument and MainViewModel's home action. A home result rebuilds the rows and sets
 * MainActivity's weather to snow or none. The category argument sets the title from the category
 * list. The back-home reset action scrolls the page back to its top.
 */
package home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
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
import tw.com.zalrirex.shopping.api.model.ImageLinkBase
import androidx.navigation.fragment.findNavController
import com.zalrirex.shopping.MainActivity
import com.zalrirex.shopping.ui.product.ProductFragment
import network.CatalogRepository
import proto.ProductMeta
import util.openDeepLink
import weather.WeatherInfo.WeatherState

/**
 * MainFragment's first tab: the home feed (banners, blocks and the recommended products). A top
 * category a link asked for ("big", e.g. women) is shown as the page's title.
 */
@AndroidEntryPoint(BaseFragment::class)
class HomeFragment : Hilt_HomeFragment<TabPageBinding>() {

    /**
     * Hilt injects this; it reaches BaseFragment through getRepository and is also used to open
     * links.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Scoped to this fragment, while MainViewModel below is the activity's, so it carries
     * arguments and actions from other screens.
     */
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

    /**
     * The title is the English name of the main category whose name matches big, ignoring case, or
     * else big itself; a blank big hides the title. Example: big "women" with a category named
     * "Women" shows that category's englishName.
     */
    private fun showCategory(big: String) {
        viewModel.categories.observe(viewLifecycleOwner) { state ->
            val category = (state as? UiState.OrderEvent)?.data?.mainCategories?.firstOrNull { it.name.equals(big, ignoreCase = true) }
            binding.title.text = category?.englishName ?: big
            binding.title.isVisible = big.isNotBlank()
        }
    }

    /**
     * The feed's pictures as rows, by their titles (a product by its name and price). A product row
     * opens the product page, another row its link. The feed's snowfall turns on MainActivity's
     * snow.
     */
    private fun showHome(home: Home) {
        val rows = binding.rows
        rows.removeAllViews()
        // Rows come in this order: the slides, then every detail of each dynamic block, then the
        // waterfall's details; any missing part counts as empty.
        val items = home.slideImages.orEmpty() +
            home.dynamicBlocks.orEmpty().flatMap { it.details.orEmpty() } +
            home.waterfallInfo?.details.orEmpty()
        items.forEach { item ->
            val product = item.productInfo
            // A product row uses home_product_row with its name and price, any other row its
            // title; rows with no text are skipped.
            val text = if (product != null) getString(R.string.home_product_row, product.name, product.price) else item.title
            if (text.isNullOrBlank()) return@forEach
            rows.addView(TextView(requireContext()).apply {
                this.text = text
                textSize = 16f
                // This padding is 12 raw pixels, not scaled by density.
                setPadding(0, 12, 0, 12)
                setOnClickListener { view -> openItem(view, item) }
            })
        }
        (activity as? MainActivity)?.weatherState =
            if (home.builtin?.snowfallSetting?.isEnabled == true) WeatherState.SNOW else WeatherState.NONE
    }

    private fun openItem(view: View, item: ImageLinkBase) {
        val product = item.productInfo
        // An item opens as a product only when productNo is not blank; otherwise its href is
        // opened if it has one, and an item with neither does nothing on tap.
        if (product != null && product.productNo.isNotBlank()) {
            // The meta carries the feed's name, image, prices and serial into the product page.
            val meta = ProductMeta.newBuilder().setProductId(product.productNo).setName(product.name.orEmpty())
                .setImage(CatalogRepository.image(product.image)).setPrice(product.price).setOriginalPrice(product.originPrice)
                .setSerial(product.id).build()
            ProductFragment.navigate(findNavController(), meta, product.productNo, ScreenName.HOME.value)
        } else if (!item.href.isNullOrBlank()) {
            view.openDeepLink(item.href, dataStoreRepository)
        }
    }
}
