/*
 * Shows one product's detail page as a ProductAdapter list. A preview row built from the
 * ProductMeta argument appears first, then the full product loaded by id through ProductViewModel
 * replaces it. Adapter clicks are routed by view type to sharing, the add-to-cart dialog, reviews,
 * image preview, info dialogs or the collection screen. Shared fragment state links the parts:
 * scrollY drives the toolbar fade, shouldSubmit holds back loaded items just after the preview,
 * and the cart badge observer is detached while the add-to-cart flow runs. The companion navigate
 * packs the arguments that onViewCreated, showPreview and loadProduct read back.
 */
package com.zalrirex.shopping.ui.product

import android.graphics.Point
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import auth.AuthManager
import common.BaseFragment
import dialog.showError
import proto.ProductMeta
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.request.ImageRequestBuilder
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.shoppingcart.AddToCartDialog
import com.zalrirex.shopping.ui.view.PagerRecyclerView
import common.PageView
import common.productLink
import databinding.FragmentProductBinding
import datastore.DataStoreRepository
import guide.GuideDialog
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import main.MainViewModel
import proto.Product
import routes.NavGraphDirections
import dagger.hilt.android.AndroidEntryPoint
import shop.InfoRow
import shop.ProductAdapterListener
import shop.ProductItem
import shop.ProductViewModel
import shop.SkuItem
import state.Resource
import util.DialogConfig
import util.DialogFactory as Dialogs
import util.awaitEnd
import util.careRows
import util.detailRows
import util.fabricRows
import util.imageUri
import util.imageUrl
import util.loadImage
import util.navigateFrom
import util.onCartAnimationEnd
import util.openService
import util.NavigationHelper.navigate as safeNavigate
import util.screenSize
import app.util2.AppUtils.shareText
import util.showBadgeCount as showBadge
import util.ToastHelper.show as showToast
import util.sizeRows
import util.skuImageUrl

/**
 * Hilt injects the two lateinit fields before the fragment is used, and the generated
 * Hilt_ProductFragment base supplies the typed binding.
 */
@AndroidEntryPoint(BaseFragment::class)
class ProductFragment :
    Hilt_ProductFragment<FragmentProductBinding>() {

    @Inject
    lateinit var authManager: AuthManager

    /**
     * Running sum of vertical scroll deltas in pixels. It is reset to 0 when the list reports
     * offset 0 or the scroll-to-top button fires, and it is divided by headerHeight to set the
     * toolbar background alpha.
     */
    private var scrollY = 0

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val mainViewModel by activityViewModels<MainViewModel>()
    private val viewModel by viewModels<ProductViewModel>()

    // Height over which the toolbar background fades in while scrolling.
    private val headerHeight by lazy {
        // Computed once, on first access from onScrolled, as the first row's content layout height
        // minus a dimension; for example 1200 - 108 = 1092 px. If row 0 or that layout is not
        // found, it is null and onScrolled leaves the alpha alone.
        val layoutManager = binding.recycler.layoutManager as LinearLayoutManager
        layoutManager.findViewByPosition(0)?.findViewById<View>(R.id.product_content_layout)?.let {
            it.height.toFloat() - resources.getDimensionPixelSize(R.dimen.value_10_percent)
        }
    }
    /**
     * While false, loadProduct's success branch submits nothing. showPreview clears it for 200 ms
     * after showing the preview and then submits the latest loaded items itself.
     */
    private var shouldSubmit = true

    override fun onReload(bundle: Bundle?) {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView()
        // Must run before showPreview and loadProduct, which read binding.recycler.adapter as a
        // ProductAdapter; showPreview does nothing without it and loadProduct casts it directly.
        setupRecycler()
        setupClicks()
        showPreview()
        observeCartCount()
        observeGuide()
        // Without a product_id only the preview, if any, is shown, and the add-to-cart button
        // stays disabled from setupView.
        arguments?.getString("product_id")?.let {
            loadProduct(it)
        }
    }

    // The cart button waits for the product; the fly-to-cart picture stays hidden until it flies.
    private fun setupView() {
        binding.addToCart.isEnabled = false
        binding.flyImage.scaleX = 0f
        binding.flyImage.scaleY = 0f
    }

    private fun loadProduct(id: String) {
        viewModel.clear()
        viewModel.product(id).observe(viewLifecycleOwner) { state ->
            when (state) {
                is Resource.Error -> {
                    val adapter = binding.recycler.adapter
                    // The flag passed is true when the list already holds rows, such as the
                    // preview row.
                    showError(state.throwable, (adapter?.itemCount ?: 0) > 0)
                }
                is Resource.Success -> {
                    // Direct cast is sound because setupRecycler installed a ProductAdapter before
                    // this observer was registered.
                    val adapter = binding.recycler.adapter as ProductAdapter
                    val first = state.data.items.firstOrNull()
                    if (first != null) {
                        val product = first.product
                        // An unavailable product stops here: nothing is submitted, the cart button
                        // stays disabled and favorites are not observed.
                        if (product != null && !product.available) {
                            showUnavailableDialog()
                            return@observe
                        }
                        // Only the first SKU of the first item is touched, and it is marked
                        // confirmed only when the data came from the remote source.
                        first.skus?.firstOrNull()?.confirmed = state.data.isRemote
                        val tracked = first.product
                        if (tracked != null) {
                            var pageView = arguments?.getString("page_view") ?: ""
                            if (pageView.isBlank()) {
                                // Fall back to the page of the previous back stack entry.
                                val index = parentFragmentManager.backStackEntryCount - 2
                                if (index >= 0) {
                                    val name = parentFragmentManager.getBackStackEntryAt(index).name
                                    val previous = parentFragmentManager.findFragmentByTag(name) as? BaseFragment<*>
                                    if (previous != null) {
                                        pageView = previous.getScreenName()
                                    }
                                }
                            }
                            // Only remote results are tracked. A page value that matches no
                            // PageView, blank included, is reported as PageView.HOME.
                            if (state.data.isRemote) {
                                tracker.trackView(
                                    tracked,
                                    PageView.values().firstOrNull { it.value == pageView }?.value ?: PageView.HOME.value
                                )
                            }
                        }
                    }
                    if (shouldSubmit) {
                        // onContentShown runs in the commit callback, after the list diff has been
                        // applied.
                        adapter.submitList(state.data.items) {
                            onContentShown()
                        }
                    }
                    binding.addToCart.isEnabled = true
                    // Called after items exist, because the favorites observer takes the product
                    // id from the adapter's first row.
                    observeFavorites()
                }
            }
        }
    }

    private fun observeCartCount() {
        // Also called again by animateAddToCart and the add-to-cart dialog's destroy observer
        // after showAddToCart removed the badge observers. Any exception during setup is swallowed
        // and the badge simply does not update.
        runCatching {
            viewModel.cartCount().observe(viewLifecycleOwner) {
                showBadge(it, binding.cartBadge)
            }
        }
    }

    private fun observeFavorites() {
        viewModel.favoriteIds().observe(viewLifecycleOwner) { ids ->
            val productId = (binding.recycler.adapter as? ProductAdapter)
                ?.currentList
                ?.firstOrNull()
                ?.product
                ?.meta
                ?.productId
            // When the id is in the set, the heart is checked and shown filled. Otherwise the
            // current state is left as is, and unchecking happens only in the favorite click
            // handler.
            if (ids.contains(productId)) {
                binding.favorite.isChecked = true
                binding.favorite.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.icon_24_wishlist_fill_48px, 0, 0)
            }
        }
    }

    private fun observeGuide() {
        runCatching {
            viewModel.guideShown().observe(viewLifecycleOwner) { shown ->
                if (!shown) {
                    // The callback runs on each tap and uses mask.tag as a step marker. The first
                    // tap sets it and swaps the bottom-swipe hint for the top-swipe one. The
                    // second tap closes the dialog and calls setGuideShown.
                    GuideDialog.newInstance(R.string.guide_swipe_product_bottom, R.drawable.swipe_up_08_64px) { dialog, mask, guide ->
                        if (mask.tag == true) {
                            dialog.close()
                            viewModel.setGuideShown()
                            return@newInstance
                        }
                        mask.tag = true
                        guide.setText(R.string.guide_swipe_product_top)
                        guide.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.value_8_percent)
                        guide.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.swipe_down_08_64px, 0, 0)
                    }.showDialog(viewLifecycleOwner.lifecycleScope, childFragmentManager, GuideDialog::class.simpleName)
                }
            }
        }
    }

    private fun setupRecycler() {
        val recycler = binding.recycler
        shouldSubmit = true
        recycler.layoutManager = LinearLayoutManager(recycler.context)

        // The screen width, top padding and image height are handed to the adapter at
        // construction; rotation or resize does not update them here.
        val width = screenSize(Point(), recycler.context).x
        val topPadding = recycler.resources.getDimensionPixelSize(R.dimen.product_image_top_padding)
        val imageHeight = recycler.resources.getDimensionPixelSize(R.dimen.product_image_height)

        val adapter = ProductAdapter(width, topPadding, imageHeight)
        // RecyclerView restores saved scroll state only once the adapter has items, so a restored
        // position is not lost while the list is still empty.
        adapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
        adapter.setOnItemClick { viewType, item ->
            onItemClick(recycler, viewType, item)
        }
        adapter.setListener(object : ProductAdapterListener {
            override fun onExpandChanged(expanded: Boolean) {}

            override fun onVariantClick(product: Product.Variant.Detail) {
                // Rebuilds a Product from the variant detail's fields so the add-to-cart dialog
                // gets the same type as for the main product; any field not copied keeps its
                // builder default.
                showAddToCart(
                    Product.newBuilder()
                        .setMeta(product.meta)
                        .setColors(product.colors)
                        .setImages(product.images)
                        .setDetails(product.details)
                        .setPrice(product.price)
                        .setSizes(product.sizes)
                        .setStock(product.stock)
                        .setTags(product.tags)
                        .setFabric(product.fabric)
                        .setCare(product.care)
                        .setSizeChart(product.sizeChart)
                        .setPromotion(product.promotion)
                        .build()
                )
            }
        })
        recycler.adapter = adapter

        recycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (isViewAlive()) {
                    scrollY += dy
                    // The summed deltas can differ from the real offset, so reaching the top
                    // forces 0 and keeps the toolbar background fully transparent there.
                    if (recyclerView.computeVerticalScrollOffset() == 0) {
                        scrollY = 0
                    }
                    headerHeight?.let {
                        // Int divided by Float gives Float; for example, scrollY 546 with
                        // headerHeight 1092 sets alpha 0.5.
                        binding.toolbarBackground.alpha = scrollY / it
                    }
                }
            }
        })
    }

    /**
     * Maps adapter view types to actions: 0 share, 1 add to cart, 3 reviews, 4 colour image
     * preview, 5/6/7/9/10 info dialog, 8 collection. Other types and a null item do nothing.
     */
    private fun onItemClick(
        recycler: PagerRecyclerView,
        viewType: Int,
        item: ProductItem?
    ) {
        item ?: return
        when (viewType) {
            0 -> {
                // Any existing child fragment, such as an open dialog, blocks the action, so
                // repeated taps do not stack dialogs.
                if (childFragmentManager.fragments.isNotEmpty()) {
                    return
                }
                val product = item.product ?: return
                shareText(
                    requireActivity(),
                    product.meta.name,
                    recycler.resources.getString(R.string.notify_share_product, productLink(product.meta.productId, true))
                )
            }
            1 -> {
                val product = item.product ?: return
                showAddToCart(product)
            }
            3 -> {
                val product = item.product
                // Reviews open only when the product has at least one review.
                if (product == null || product.reviewCount <= 0L) {
                    return
                }
                safeNavigate(
                    findNavController(),
                    ProductFragmentDirections.toReviews(product.meta.productId)
                )
            }
            4 -> {
                val product = item.product ?: return
                val variants = product.variantsList
                if (childFragmentManager.fragments.isEmpty()) {
                    // indexOfFirst gives -1 when no variant has the item's colorId, and that value
                    // is passed to the dialog unchanged. The three lists are parallel, with one
                    // entry per variant in the same order.
                    val index = variants.indexOfFirst { it.color.id == item.colorId }
                    ImagePreviewDialog.newInstance(
                        index,
                        ArrayList(variants.map { "" }),
                        ArrayList(variants.map { it.color.id }),
                        ArrayList(variants.map { imageUrl(it.color.image) })
                    ).show(childFragmentManager, ImagePreviewDialog.toString())
                }
            }
            5, 6, 7, 9, 10 -> {
                if (childFragmentManager.fragments.isNotEmpty()) {
                    return
                }
                // Rows come from infoRows. The first flag is true for types 5 and 7, and the
                // second only for type 5.
                val dialog = ProductInfoDialog.newInstance(
                    infoRows(viewType, item),
                    viewType == 7 || viewType == 5,
                    viewType == 5
                )
                // Links inside the dialog navigate to the web screen using the dialog's own nav
                // controller.
                dialog.setOnUrlClick { url ->
                    openUrl(dialog, url)
                }
                dialog.show(childFragmentManager, ProductInfoDialog.toString())
            }
            8 -> {
                val product = item.product
                if (product == null || !product.collection.visible) {
                    return
                }
                // Back to the home fragment when it is in the back stack; the collection opens over it.
                findNavController().popBackStack(R.id.homeFragment, false)
                // The collection receives its id and the category's English name, and it opens
                // only when the product's collection is visible.
                safeNavigate(
                    findNavController(),
                    ProductFragmentDirections.toCollection(true, product.collection.id, product.meta.category.nameEn)
                )
            }
            else -> {
            }
        }
    }

    /**
     * Returns an empty list when the item has no product or the type is not 5, 6, 7, 9 or 10. Type
     * 6 yields a pay-later heading row followed by the preorder notice's title and content.
     */
    private fun infoRows(viewType: Int, item: ProductItem): List<InfoRow> {
        val product = item.product ?: return ArrayList()
        return when (viewType) {
            5 -> detailRows(product, requireContext())
            6 -> {
                val rows = ArrayList<InfoRow>()
                rows.add(InfoRow(resources.getString(R.string.button_pay_later)))
                rows.add(InfoRow(product.preorderNotice.title, product.preorderNotice.content))
                rows
            }
            7 -> sizeRows(product, requireContext())
            9 -> fabricRows(product, requireContext())
            10 -> careRows(product, requireContext())
            else -> ArrayList()
        }
    }

    private fun openUrl(dialog: ProductInfoDialog, url: String) {
        safeNavigate(
            dialog.findNavController(),
            NavGraphDirections.toWeb(url)
        )
    }

    private fun setupClicks() {
        val views = binding
        views.service.setOnClickListener { view ->
            openService(view, mainViewModel)
        }
        views.cart.setOnClickListener { view ->
            navigateFrom(view, ProductFragmentDirections.toCart(true))
        }
        views.favorite.setOnClickListener { view ->
            if (!authManager.isLoggedIn()) {
                safeNavigate(
                    findNavController(),
                    ProductFragmentDirections.toLogin()
                )
                return@setOnClickListener
            }
            val product = (binding.recycler.adapter as? ProductAdapter)
                ?.currentList
                ?.firstOrNull()
                ?.product
                ?: return@setOnClickListener
            // A blank product id leaves the button without animation, icon change or request.
            if (!product.meta.productId.isBlank()) {
                view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.favorite))
                // The icon is chosen from the state before the tap: checked shows the empty heart
                // because the item is being removed, and unchecked shows the filled one.
                views.favorite.setCompoundDrawablesWithIntrinsicBounds(
                    0,
                    if (binding.favorite.isChecked) R.drawable.icon_24_wishlist_empty_48px else R.drawable.icon_24_wishlist_fill_48px,
                    0,
                    0
                )

                if (binding.favorite.isChecked) {
                    // The result LiveData is observed with an empty observer, so its value is
                    // ignored here.
                    viewModel.removeFavorite(product.meta.productId, viewLifecycleOwner).observe(viewLifecycleOwner) {}
                    showToast(this, R.string.notify_wishlist_delete)
                } else {
                    tracker.trackFavorite(product)
                    viewModel.addFavorite(product, viewLifecycleOwner).observe(viewLifecycleOwner) {}
                    showToast(this, R.string.notify_wishlist_add)
                }

                // The flip comes after the request, so both branches above read the pre-tap state.
                binding.favorite.isChecked = !binding.favorite.isChecked
            }
        }
        views.back.setOnClickListener {
            findNavController().navigateUp()
        }
        // A null product, when the list is empty, is ignored by showAddToCart; the button is
        // enabled only after a successful load anyway.
        views.addToCart.setOnClickListener {
            showAddToCart(
                (views.recycler.adapter as? ProductAdapter)
                    ?.currentList
                    ?.firstOrNull()
                    ?.product
            )
        }
        views.scrollTop.attachTo(views.recycler)
        // Scrolling to the top by button resets the running sum so the toolbar fade restarts from
        // 0.
        views.scrollTop.setListener {
            scrollY = 0
        }
    }

    // Shows the product meta passed in the arguments until the full product is loaded.
    private fun showPreview(): Unit? {
        // A missing or unparsable byte array makes parseFrom throw. runCatching turns that into
        // null, so no preview is shown and the function returns null.
        val meta = runCatching {
            ProductMeta.parseFrom(arguments?.getByteArray("product_meta"))
        }.getOrNull() ?: return null

        val adapter = binding.recycler.adapter as? ProductAdapter
        if (adapter != null) {
            // The preview product holds only the meta, with one SKU whose image is the meta image.
            val product = Product.newBuilder().setMeta(meta).build()
            val variant = Product.Variant.newBuilder().setImage(meta.image).build()
            adapter.submitList(
                listOf(ProductItem("0", 0, product, skus = listOf(SkuItem(variant, false))))
            ) {
                onContentShown()
            }
            if (!meta.productId.isBlank()) {
                // During the 200 ms window, loadProduct results are not submitted. Afterwards the
                // current value of product(...) is submitted here if it is a Success, without the
                // onContentShown callback.
                shouldSubmit = false
                viewLifecycleOwner.lifecycleScope.launch {
                    delay(200)
                    shouldSubmit = true
                    val state = viewModel.product(meta.productId).value
                    if (state != null && state is Resource.Success) {
                        adapter.submitList(state.data.items)
                    }
                }
            }
        }

        // Removing the meta means a recreated view finds no bytes and skips the preview. The
        // result is Unit, or null when there are no arguments.
        return arguments?.let {
            it.remove("product_meta")
            Unit
        }
    }

    override fun getScreenName() = PageView.PRODUCT.value

    override fun getRepository() = dataStoreRepository

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FragmentProductBinding {
        return FragmentProductBinding.inflate(inflater, container, false)
    }

    companion object {
        fun navigate(controller: NavController, meta: ProductMeta, id: String, pageView: String = "") {
            // Fresco is initialized if needed so the product image can be prefetched to disk cache
            // before the screen opens. The bundle keys are the ones onViewCreated, showPreview and
            // loadProduct read, and a blank pageView triggers the back-stack fallback.
            if (!Fresco.hasBeenInitialized()) Fresco.initialize(controller.context.applicationContext)
            Fresco.getImagePipeline().prefetchToDiskCache(
                ImageRequestBuilder.newBuilderWithSource(imageUri(meta.image.hash)).build(),
                null
            )

            val bundle = Bundle()
            bundle.putByteArray("product_meta", meta.toByteArray())
            bundle.putString("product_id", id)
            bundle.putString("page_view", pageView)
            safeNavigate(controller, R.id.action_product, bundle)
        }
    }

    /**
     * Flies the added SKU image from rect's top-left toward the cart, then bounces the cart icon.
     * The same animators are reused, and each batch of property calls starts a new animation after
     * awaitEnd returns.
     */
    private fun animateAddToCart(rect: Rect, url: String) {
        viewLifecycleOwner.lifecycleScope.launch {
            if (!isViewAlive()) {
                return@launch
            }

            val image = binding.flyImage
            loadImage(image, url)
            image.x = rect.left.toFloat()
            image.y = rect.top.toFloat()
            image.scaleX = 1f
            image.scaleY = 1f
            val flight = image.animate().setInterpolator(DecelerateInterpolator())
            flight.translationYBy(-100f)
            // translationX 0 animates the image back to its laid-out horizontal position while it
            // rises 100 px.
            flight.translationX(0f)
            awaitEnd(flight)

            // An absolute target, not relative: with a 48 px cart the image ends at translationY
            // -48 while shrinking to scale 0.
            flight.translationY(-binding.cart.height.toFloat())
            flight.scaleY(0f)
            flight.scaleX(0f)
            awaitEnd(flight)

            // The view may have been destroyed while suspended, so the bound views are checked
            // again before the cart bounce.
            if (!isViewAlive()) {
                return@launch
            }

            val bounce = binding.cart.animate()
            bounce.scaleX(1.1f)
            bounce.scaleY(1.1f)
            awaitEnd(bounce)

            // The badge observer removed in showAddToCart is re-attached between the two bounce
            // halves, so the new count appears as the icon settles.
            observeCartCount()
            bounce.scaleX(1f)
            bounce.scaleY(1f)
            awaitEnd(bounce)

            onCartAnimationEnd(this@ProductFragment)
        }
    }

    private fun showAddToCart(product: Product?, color: Product.Color? = null) {
        // Only one child fragment at a time; a null product is ignored.
        if (childFragmentManager.fragments.isEmpty() && product != null && childFragmentManager.fragments.isEmpty()) {
            val pageProductId = arguments?.getString("product_id") ?: ""
            // The badge stops updating while the dialog and fly animation run. animateAddToCart
            // observes the count again after the cart bounce, or the dialog does when it closes
            // without starting that animation.
            viewModel.cartCount().removeObservers(viewLifecycleOwner)
            val dialog = AddToCartDialog.newInstance(
                product,
                otherProduct = pageProductId != product.meta.productId
            )
            // Set once the fly animation starts, so the dialog's destroy observer leaves the badge
            // re-observation to animateAddToCart.
            var animating = false
            dialog.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_DESTROY && !animating && isViewAlive()) {
                    observeCartCount()
                }
            })
            dialog.setColor(color)
            // The fly animation runs only when rect, colour and size are all present. The buy row,
            // view type 1, gets the chosen colour and size only if it shows the same product id; a
            // missing row gives index -1, and getOrNull then skips the update.
            dialog.setOnAdded { rect, productId, addedColor, size ->
                if (rect != null && addedColor != null && size != null) {
                    animating = true
                    animateAddToCart(rect, skuImageUrl(addedColor, size))
                }
                val adapter = binding.recycler.adapter as? ProductAdapter
                if (adapter != null) {
                    val index = adapter.currentList.indexOfFirst { it.viewType == 1 }
                    if (adapter.currentList.getOrNull(index)?.product?.meta?.productId == productId) {
                        adapter.setSelectedColor(addedColor)
                        adapter.setSelectedSize(size)
                        adapter.notifyItemChanged(index)
                    }
                }
            }
            dialog.show(childFragmentManager, AddToCartDialog.toString())
        }
    }

    private fun showUnavailableDialog() {
        // Any dialog already showing is dismissed first. The button handler dismisses again and
        // leaves the screen with navigateUp.
        currentDialog?.dismiss()
        showDialog(
            Dialogs.create(
                requireContext(),
                DialogConfig(
                    R.string.dialog_title_warning,
                    resources.getDimension(R.dimen.value_15_percent),
                    getString(R.string.product_unavailable_message)
                ),
                { _ ->
                    currentDialog?.dismiss()
                    findNavController().navigateUp()
                }
            )
        )
    }

}
