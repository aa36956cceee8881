/*
 * Shows one outfit as a horizontal pager of images, with product dots laid over the current image
 * and a side panel whose width animates as the dots appear or hide. The outfit is requested from
 * the view model by the style argument. Each answer stores the outfit and metas in fields and
 * builds or refreshes the pager adapter. On the next frame it jumps to the page whose hash matches
 * the hash argument and places that page's dots. Page callbacks read the stored fields to redraw
 * dots when scrolling stops and to keep the counter, the hash argument and the view model's
 * selection in step. Tapping a dot opens the cart sheet, and adding a product flies its image to
 * the cart button while the position observer is detached.
 */
package com.zalrirex.shopping.ui.stylebook

import dialog.DialogHelper
import analytics.ScreenName
import android.animation.ValueAnimator
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.children
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.widget.ViewPager2
import proto.ProductMeta as Metas
import proto.Placement
import proto.SaleState
import common.BaseFragment
import results.result
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.shoppingcart.AddToCartDialog as ShoppingCartSheet
import dagger.hilt.android.AndroidEntryPoint
import databinding.StyleBookDetailBinding
import datastore.DataStoreRepository
import guide.GuideDialog as ErrorDialog
import java.util.Locale
import javax.inject.Inject
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import proto.Outfit
import proto.OutfitRequest
import ui.OutfitViewModel as SearchViewModel
import ui.StyleBookPagerAdapter
import state.UiState
import util.awaitEnd
import util.loadImage
import util.onCartAnimationEnd
import util.skuImageUrl
import util.IndicatorHelper
import util.NavigationHelper
import util.PagerHelper
import widget.DotView

/**
 * Hilt injects the fields through the generated base class, which extends the class named in the
 * annotation, so the binding type argument reaches BaseFragment.
 */
@AndroidEntryPoint(BaseFragment::class)
class StyleBookDetailFragment : Hilt_StyleBookDetailFragment<StyleBookDetailBinding>() {

    /**
     * Handed to the base class through getRepository.
     */
    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val viewModel by viewModels<SearchViewModel>()
    /**
     * The coroutine running the timed dot preview. It is cancelled whenever dots are redrawn or
     * the frame is tapped, so a pending step cannot fade in or remove dots that belong to a newer
     * layout.
     */
    private var dotsJob: Job? = null
    /**
     * Only ever set to true, so the preview plays at most once per fragment instance. Until the
     * first posted jump in showOutfit has run, onPageSelected leaves the counter and hash argument
     * as showOutfit set them.
     */
    private var hasAutoPlayed = false
    /**
     * Latest outfit and metas, kept so the page callbacks registered on the first answer still see
     * later answers.
     */
    private var outfit: Outfit? = null
    private var metas: Map<String, Metas> = emptyMap()

    /**
     * Empty when the argument is missing. It is read once, so the request style never changes for
     * this instance.
     */
    private val outfitStyle: String by lazy {
        arguments?.getString(ARG_OUTFIT_STYLE).orEmpty()
    }

    /**
     * Pixel sizes are resolved once on first use. The dot size is both the dot height and the
     * upward shift of UP anchors.
     */
    private val dotSize: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.dot_size)
    }

    private val collapsedWidth: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.style_book_panel_width_collapsed)
    }

    private val expandedWidth: Int by lazy {
        resources.getDimensionPixelSize(R.dimen.style_book_panel_width_expanded)
    }

    /**
     * Read fresh on each access because onPageSelected rewrites this argument. A later answer
     * therefore reopens on the last selected page.
     */
    private val hash
        get() = arguments?.getString(ARG_HASH).orEmpty()

    /**
     * Binds the view model to the new view lifecycle and subscribes to the outfit again.
     */
    override fun onReload(bundle: Bundle?) {
        viewModel.bindLifecycle(viewLifecycleOwner)
        observeOutfit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The spinner goes up before the outfit observer is attached, which hides it on any
        // answer.
        showLoading()
        observeOutfit()
        bindClicks()
        observePosition()
        observeErrorState()
    }

    override fun getScreenName() = ScreenName.OUTFIT_DETAIL.value

    override fun inflateBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): StyleBookDetailBinding {
        return StyleBookDetailBinding.inflate(inflater, container, false)
    }

    override fun getRepository() = dataStoreRepository

    private fun observeOutfit() {
        val request = OutfitRequest.newBuilder()
            .setStyle(outfitStyle)
            .build()

        // ErrorState shows a dialog and OrderEvent shows the outfit. Every other state only clears
        // the spinner.
        viewModel.outfitLiveData(request).observe(viewLifecycleOwner) { result ->
            // The read has answered, so the spinner shown since the view was created goes.
            hideLoading()
            when (result) {
                is UiState.ErrorState -> {
                    DialogHelper.showError(this, result.message)
                }

                is UiState.OrderEvent -> {
                    // shouldAnimate only matters for the first posted jump, because hasAutoPlayed
                    // gates the preview.
                    showOutfit(result.result.data.style, result.result.data.metasMap, result.result.shouldAnimate)
                }
                else -> {}
            }
        }
    }

    private fun observePosition() {
        // Each new position from the view model moves the page indicator.
        viewModel.positionLiveData().observe(viewLifecycleOwner) { newPosition ->
            IndicatorHelper.setIndex(newPosition, binding.indicator)
        }
    }

    private fun observeErrorState() {
        // A false value opens a dialog whose button dismisses it and asks the view model to retry.
        viewModel.errorLiveData().observe(viewLifecycleOwner) { isSuccess ->
            if (!isSuccess) {
                ErrorDialog.newInstance(R.string.style_book_load_failed, R.drawable.ic_dialog_error) { dialog, _, _ ->
                    dialog.dismiss()
                    viewModel.retry()
                }.showDialog(
                    viewLifecycleOwner.lifecycleScope,
                    childFragmentManager,
                    ErrorDialog::class.simpleName
                )
            }
        }
    }

    /**
     * Removes the dot-only views (tagged with true) from the frame, wherever they stand.
     */
    private fun clearDots() {
        // The search restarts after each removal instead of removing while walking the children,
        // whose indexes shift as views go.
        val frame = binding.frame
        var child = frame.children.firstOrNull { it.tag == true }
        while (child != null) {
            frame.removeView(child)
            child = frame.children.firstOrNull { it.tag == true }
        }
    }

    private fun updateCounter(newPosition: Int, outfit: Outfit) {
        // One-based for display. For example, position 0 of a count of 5 shows "1/5" and sets
        // progress to 1.
        binding.counter.text = String.format(
            Locale.getDefault(),
            "%d/%d",
            newPosition + 1,
            outfit.count
        )
        binding.progress.progress = newPosition + 1
    }

    /**
     * Returns whether the positioning step was queued on the pager's message queue.
     */
    private fun showOutfit(outfit: Outfit, metasMap: Map<String, Metas>, shouldAnimate: Boolean): Boolean {
        this.outfit = outfit
        this.metas = metasMap
        // Only the first answer registers the callback and the adapter; later answers just replace
        // the items, so the callback is never registered twice.
        if (binding.pager.adapter == null) {
            binding.pager.let {
                PagerHelper.clearEdgeEffect(it)
                PagerHelper.setPageScale(it, 1f)
            }
            binding.pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    // Callbacks can fire while the view is being torn down, so they do nothing
                    // once the view is gone.
                    if (!isViewAlive()) return
                    // This reads the fields rather than the captured parameters, so the callback
                    // always sees the most recent outfit and metas.
                    this@StyleBookDetailFragment.outfit?.also { outfit ->
                        if (state == ViewPager2.SCROLL_STATE_IDLE) {
                            // Once a swipe settles, the product dots for the page now shown are
                            // drawn.
                            placeDots(
                                anchors = outfit.itemsList[binding.pager.currentItem].anchorProductsList,
                                metas = this@StyleBookDetailFragment.metas,
                                zoom = outfit.zoom
                            )
                        } else {
                            // While dragging or settling, every dot is removed and the panel
                            // widens.
                            binding.frame.removeAllViews()
                            setPanelShown(shown = true)
                        }
                    }
                }

                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    if (!isViewAlive()) return
                    this@StyleBookDetailFragment.outfit?.also { outfit ->
                        if (hasAutoPlayed) {
                            // Once the auto-play has run (or was not to run), keep the counter and the
                            // hash argument in sync
                            updateCounter(position, outfit)
                            // getOrNull guards a position beyond the item list. The stored hash
                            // becomes the page a later answer opens on.
                            val currentHash = outfit.itemsList.getOrNull(position)
                            if (currentHash != null) {
                                arguments?.putString(ARG_HASH, currentHash.imageHash)
                            }
                        }

                        // The selection is reported to the view model on every page change, before
                        // or after the auto-play.
                        val item = outfit.itemsList.getOrNull(position)
                        if (item != null) {
                            viewModel.selectItem(outfit.id, item.imageHash)
                        }
                    }
                }
            })
            // Keeps three pages on each side of the current one alive.
            binding.pager.offscreenPageLimit = 3
            val adapter = StyleBookPagerAdapter(activity).apply {
                // A frame tap toggles the product dots between hidden and shown.
                setOnFrameClickListener {
                    if (!isViewAlive()) return@setOnFrameClickListener
                    // With no dots there is nothing to toggle.
                    if (binding.frame.childCount == 0) return@setOnFrameClickListener
                    // Stops the preview and removes its dots, so only product dots are toggled.
                    dotsJob?.cancel()
                    clearDots()
                    val frame = binding.frame
                    // If any dot shows, all fade out; otherwise all fade in. The panel widens when
                    // the dots hide and narrows when they show.
                    val allVisible = frame.children.any { it.alpha > 0f }
                    frame.children.forEach { view ->
                        view.animate()
                            .setDuration(150)
                            .alpha(if (allVisible) 0f else 1f)
                            .withEndAction {
                                // Dots take clicks only once they have finished fading in.
                                view.isClickable = view.alpha != 0f
                            }
                    }
                    setPanelShown(shown = allVisible)
                }
            }
            adapter.setItems(outfit.itemsList)
            binding.pager.adapter = adapter
            binding.loader.refresh()
        } else {
            (binding.pager.adapter as StyleBookPagerAdapter).setItems(outfit.itemsList)
        }
        // Example: hash found at index 5 with count 4 gives min(5, 3) = 3, shown as "4/4". A hash
        // that is not found gives -1, raised to 0.
        binding.progress.max = outfit.count
        val index = max(outfit.itemsList.indexOfFirst { it.imageHash == hash }, 0)
        // Keep the index within the progress range
        val newPosition = min(index, binding.progress.max - 1)
        updateCounter(newPosition, outfit)

        // Deferred to a later turn of the message loop, after the pending layout, so placeDots
        // reads a laid-out frame height.
        return binding.pager.post {
            if (!isViewAlive()) return@post
            val currentItem = outfit.itemsList[newPosition]
            binding.pager.setCurrentItem(newPosition, false)
            val anchors = currentItem.anchorProductsList
            // Product dots are placed hidden. On the first run with shouldAnimate, preview dots
            // are added on top without clearing them.
            placeDots(anchors, metasMap, outfit.zoom)
            // Animate dots if the animation has not been played before
            if (!hasAutoPlayed) {
                if (shouldAnimate) {
                    placeDots(anchors, metasMap, outfit.zoom, onlyDot = true)
                }
                hasAutoPlayed = true
            }
            onContentShown()
        }
    }

    private fun bindClicks() {
        // Back and close both pop the back stack. The cart button opens the cart destination with
        // true.
        binding.backButton.setOnClickListener {
            findNavController().popBackStack()
        }
        binding.closeButton.setOnClickListener {
            findNavController().popBackStack()
        }
        binding.cartButton.setOnClickListener {
            NavigationHelper.navigate(findNavController(), StyleBookDetailDirections.actionToCart(true))
        }
    }

    private fun showCartSheet(meta: Metas?) {
        // Dots without product metadata carry no Metas tag and are ignored.
        if (meta == null) return
        // Any child fragment, such as an open sheet or the error dialog, blocks a second sheet.
        if (childFragmentManager.fragments.isEmpty()) {
            // The position observer stays detached until playFlyAnimation re-attaches it after the
            // cart bounce, or, when the sheet closes with no fly to the cart, until it closes.
            viewModel.positionLiveData().removeObservers(viewLifecycleOwner)
            ShoppingCartSheet
                .newInstance(productId = meta.productId, isFromOutfit = true)
                .also {
                    // Set once a fly animation starts, so the destroy observer leaves re-attaching
                    // the position observer to playFlyAnimation.
                    var flying = false
                    it.setOnAdded { sourceRect, _, product, variant ->
                        if (sourceRect != null && product != null) {
                            flying = true
                            val imageUrl = skuImageUrl(product, variant)
                            playFlyAnimation(sourceRect, imageUrl)
                        }
                    }
                    // When the sheet is destroyed without a fly, position updates resume, provided
                    // the view still exists.
                    it.lifecycle.addObserver(LifecycleEventObserver { _, event ->
                        if (event == Lifecycle.Event.ON_DESTROY && !flying && isViewAlive()) observePosition()
                    })
                }
                .show(childFragmentManager, ShoppingCartSheet.toString())
        }
    }

    /*
     * Method for positioning dots within the frame at given anchor ratios.
     */
    private fun placeDots(
        anchors: List<Outfit.Item.Anchor>,
        metas: Map<String, Metas>,
        zoom: Float,
        onlyDot: Boolean = false
    ) {
        // Preview dots are added on top of the product dots; product dots replace everything in
        // the frame.
        if (onlyDot.not()) {
            binding.frame.removeAllViews()
        }
        dotsJob?.cancel()
        // With no anchors the panel becomes invisible and no dots are added.
        if (anchors.isEmpty()) {
            binding.panel.visibility = View.INVISIBLE
            return
        } else {
            binding.panel.visibility = View.VISIBLE
        }
        for (anchor in anchors) {
            val frame = binding.frame
            val dot = DotView(requireContext())
            if (onlyDot) {
                dot.tag = true
                dot.bindDirection(anchor.placement.direction)
            } else {
                // A product dot gets a tag, a click handler and text only when metadata exists for
                // its hash. It is enabled only while the product is on sale.
                val meta = metas[anchor.hash]
                if (meta != null) {
                    dot.tag = meta
                    dot.bind(
                        name = anchor.name.ifBlank { meta.name },
                        meta = meta,
                        placement = anchor.placement.direction,
                        saleState = anchor.saleState
                    )
                    dot.setOnClickListener(::onDotClick)
                    dot.isEnabled = anchor.saleState == SaleState.ON_SALE
                }
            }
            // Every dot starts invisible and unclickable. Preview dots are revealed by the job
            // below, and product dots are revealed by a frame tap.
            dot.alpha = 0f
            dot.isClickable = false
            // Example: height 1000 and zoom 2 give diff 500. With x = 70 that is 500 × 0.16 + 500
            // × 20 / 100 = 180 px from the centre.
            val frameHeight = binding.frame.height.toFloat()
            val diff = frameHeight / zoom
            dot.translationX = diff * 0.16f + diff * (anchor.placement.x - 50) / 100f
            // Up anchors sit above their point, so they are shifted by the dot height
            dot.translationY = if (anchor.placement.direction == Placement.Direction.UP) {
                frameHeight * (0.09f + anchor.placement.y / 100f) - dotSize
            } else {
                frameHeight * (anchor.placement.y / 100f)
            }
            // Horizontal centring makes translationX an offset from the frame's centre.
            frame.addView(
                dot,
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    dotSize,
                    Gravity.CENTER_HORIZONTAL
                )
            )
        }
        if (onlyDot) {
            // After 500 ms the panel narrows and the preview dots fade in over 150 ms. After
            // another 1500 ms the panel widens and the preview dots are removed, while product
            // dots stay hidden.
            dotsJob = viewLifecycleOwner.lifecycleScope.launch {
                delay(500)
                if (isViewAlive()) {
                    setPanelShown(shown = false)
                    binding.frame.children.filter { it.tag == true }.forEach {
                        it.animate().alpha(1f).setDuration(150)
                    }
                }
                delay(1500)
                if (isViewAlive()) {
                    setPanelShown(shown = true)
                    clearDots()
                }
            }
        }
    }

    /**
     * Flies the product image from the given rect to the cart button, then bounces the cart button.
     */
    private fun playFlyAnimation(rect: Rect, imageUrl: String) {
        // Runs in the view lifecycle scope, so the suspended steps are cancelled with the view.
        viewLifecycleOwner.lifecycleScope.launch {
            if (!isViewAlive()) return@launch
            val image = binding.image
            // The image is reset at the source rect with scale 1, since the previous run ends at
            // scale 0.
            loadImage(image, imageUrl)
            image.x = rect.left.toFloat()
            image.y = rect.top.toFloat()
            image.scaleX = 1f
            image.scaleY = 1f
            val animator = image.animate()
                .setDuration(300)
                .setInterpolator(DecelerateInterpolator())
            // The first 300 ms leg rises 100 px and sets translationX. For example, an image 200
            // px wide and a cart 48 px wide give −100 + 24 = −76.
            animator.translationYBy(-100f)
            animator.translationX(
                -binding.image.width.toFloat() / 2 + binding.cartButton.width / 2
            )
            awaitEnd(animator)
            // The same animator keeps its duration and interpolator for the second leg, which
            // moves up by the cart height and shrinks to nothing.
            animator.translationY(-binding.cartButton.height.toFloat())
            animator.scaleY(0f)
            animator.scaleX(0f)
            awaitEnd(animator)
            // awaitEnd suspends, so the view may be gone by the time it returns.
            if (!isViewAlive()) return@launch
            // The cart button grows to 1.1 and back. Position updates resume between the two
            // halves, after the sheet detached them.
            val cartAnimator = binding.cartButton.animate()
            cartAnimator.apply {
                scaleX(1.1f)
                scaleY(1.1f)
            }.let { awaitEnd(it) }
            observePosition()
            cartAnimator.apply {
                scaleX(1.0f)
                scaleY(1.0f)
            }.let { awaitEnd(it) }
            onCartAnimationEnd(this@StyleBookDetailFragment)
        }
    }

    /**
     * Animates the panel width from its current layout width to the target over 150 ms.
     */
    private fun setPanelShown(shown: Boolean) {
        val panel = binding.panel
        val targetWidth = if (shown) expandedWidth else collapsedWidth
        ValueAnimator.ofInt(panel.layoutParams.width, targetWidth).apply {
            addUpdateListener {
                panel.layoutParams.width = it.animatedValue as Int
                // Editing the layout params in place does not lay the panel out again, so each
                // frame asks for it.
                panel.requestLayout()
            }
            duration = 150
            start()
        }
    }

    private fun onDotClick(v: View) {
        // Only product dots carry a Metas tag. Preview and untagged dots give null, which
        // showCartSheet ignores.
        showCartSheet(v.tag as? Metas)
    }

    companion object {

        private const val ARG_OUTFIT_STYLE = "key_outfit_style"

        private const val ARG_HASH = "key_hash"

        /**
         * Opens this screen with the outfit style and the hash of the first page to show.
         */
        fun navigate(navController: NavController, id: String, hash: String) {
            val args = Bundle().apply {
                putString(ARG_OUTFIT_STYLE, id)
                putString(ARG_HASH, hash)
            }
            NavigationHelper.navigate(
                navController,
                R.id.fragment_style_book_detail,
                args
            )
        }
    }
}
