/*
 * Builds a bottom sheet for picking a product's colour, size and quantity, then adding it to the
 * cart. onCreateDialog creates an empty container and takes the product from the arguments, or
 * loads it in the background by sku id or product id. render() rebuilds every view from the fields
 * product, color, size and quantity, and each choice updates a field and calls render() again.
 * add() sends the user to the login screen when logged out. Otherwise it finds the sku for the
 * chosen pair, adds a cart line or replaces the old one, reports the picture's screen position to
 * the listener, and closes. Call the setters before the sheet is shown.
 */
package com.zalrirex.shopping.ui.shoppingcart

import android.app.Dialog
import android.graphics.Rect
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import auth.AuthManager
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zalrirex.shopping.R
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import network.CatalogRepository
import proto.Product
import util.NavigationHelper
import util.imageUrl
import util.loadImage
import util.showToast

/**
 * The add-to-cart sheet: a product's colours, its sizes (sold-out ones can't be picked), the
 * quantity, and the button that puts them in the member's cart. Opened with a product, or with a
 * product number to load (and, from the cart, the line's sku, which the choice then replaces).
 * After adding, the added listener hears where the product's picture was on screen, the product
 * id, the colour and the size, and the sheet closes. A logged-out member goes to the login.
 */
@AndroidEntryPoint(BottomSheetDialogFragment::class)
class AddToCartDialog : Hilt_AddToCartDialog() {

    @Inject
    lateinit var repository: CatalogRepository

    @Inject
    lateinit var authManager: AuthManager

    /**
     * These fields hold the sheet's whole state, and render() redraws from them alone.
     */
    private var product: Product? = null
    private var color: Product.Color? = null
    private var size: Product.Size? = null
    private var quantity = 1
    /**
     * Receives the picture's on-screen rect (or null), the product id, the colour and the size
     * after a successful add.
     */
    private var onAdded: ((Rect?, String, Product.Color?, Product.Size?) -> Unit)? = null
    /**
     * Created in onCreateDialog. render, options and label use its context, so they cannot run
     * before it exists.
     */
    private lateinit var content: LinearLayout

    /**
     * Preselects a colour. render() keeps any non-null colour and only falls back to the first
     * colour when this is null.
     */
    fun setColor(color: Product.Color?) {
        this.color = color
    }

    fun setQuantity(quantity: Int) {
        // Any value below 1 is raised to 1, so 0 or -3 becomes 1.
        this.quantity = quantity.coerceAtLeast(1)
    }

    fun setOnAdded(listener: (Rect?, String, Product.Color?, Product.Size?) -> Unit) {
        onAdded = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        content = LinearLayout(requireContext()).apply {
            orientation = LinearLayout.VERTICAL
            id = R.id.add_to_cart_sheet
            setPadding(32, 32, 32, 32)
        }
        val args = requireArguments()
        product = args.getByteArray(ARG_PRODUCT)?.let { Product.parseFrom(it) }
        if (product == null) {
            // A non-blank sku id takes precedence. For example, sku "" and product "P1" loads
            // "P1".
            val number = args.getString(ARG_SKU_ID).orEmpty().ifBlank { args.getString(ARG_PRODUCT_ID).orEmpty() }
            lifecycleScope.launch {
                runCatching { repository.product(number) }
                    .onSuccess { loaded ->
                        product = loaded
                        // When opened from a cart line, this preselects that line's colour and
                        // size so the sheet starts on the current choice.
                        val sku = loaded.stock.skusList.firstOrNull { it.skuId == args.getString(ARG_SKU_ID) }
                        if (sku != null) {
                            color = loaded.colors.itemsList.firstOrNull { it.id == sku.colorId }
                            size = loaded.sizes.itemsList.firstOrNull { it.id == sku.sizeId }
                        }
                        // Draws again after loading, because the render() call below returned
                        // early while the product was still null.
                        render()
                    }
                    .onFailure { showToast(it.message.orEmpty()) }
            }
        }
        // Draws immediately for a product passed in the arguments. While a load is pending, this
        // does nothing.
        render()
        return BottomSheetDialog(requireContext()).apply { setContentView(content) }
    }

    private fun render() {
        val product = product ?: return
        val context = content.context
        // Each render discards every view from the previous pass and builds them again.
        content.removeAllViews()
        // Defaults to the first colour. The colour stays null if the product has no colours.
        if (color == null) color = product.colors.itemsList.firstOrNull()
        val image = ImageView(context).apply {
            id = R.id.add_to_cart_image
            setBackgroundResource(R.color.gray_light)
            // Uses the picture of the variant with the chosen colour, and falls back to the
            // product's main image.
            loadImage(this, imageUrl(product.variantsList.firstOrNull { it.color.id == color?.id }?.image ?: product.meta.image))
        }
        content.addView(image, LinearLayout.LayoutParams(240, 320))
        // The second newInstance always sets ARG_OTHER_PRODUCT, so a loaded product shows its own
        // name as the header.
        val header = if (requireArguments().getBoolean(ARG_OTHER_PRODUCT)) product.meta.name else getString(R.string.add_to_cart)
        content.addView(label(header, R.color.black, 18f))
        content.addView(label(getString(R.string.product_price, product.price.price), R.color.deep_gray))
        content.addView(options(product.colors.itemsList.map { it.name to it.id }, color?.id, { true }) { id ->
            color = product.colors.itemsList.firstOrNull { it.id == id }
            // Stock depends on the colour, so changing colour clears the size and the user must
            // pick it again.
            size = null
            render()
        })
        // A size is enabled only when the chosen colour has stock in it. For example, two matching
        // skus with stock 0 and 2 sum to 2, so the size is enabled.
        content.addView(options(product.sizes.itemsList.map { it.name to it.id }, size?.id, { id -> stockOf(product, id) > 0 }) { id ->
            size = product.sizes.itemsList.firstOrNull { it.id == id }
            render()
        })
        val stepper = LinearLayout(context)
        stepper.addView(label("-", R.color.link_blue, 20f).apply {
            id = R.id.add_to_cart_minus
            setOnClickListener { quantity = (quantity - 1).coerceAtLeast(1); render() }
        })
        stepper.addView(label(quantity.toString(), R.color.black, 18f).apply { id = R.id.add_to_cart_quantity; setPadding(24, 8, 24, 8) })
        stepper.addView(label("+", R.color.link_blue, 20f).apply {
            id = R.id.add_to_cart_plus
            // The cap is the stock of the chosen colour and size, but at least 1. With stock 3,
            // taps give 2, 3, 3. With stock 0, the quantity stays 1.
            setOnClickListener { quantity = (quantity + 1).coerceAtMost(stockOf(product, size?.id).coerceAtLeast(1)); render() }
        })
        content.addView(stepper)
        content.addView(label(getString(R.string.add_to_cart_confirm), R.color.white, 16f).apply {
            id = R.id.add_to_cart_confirm
            setBackgroundResource(R.color.color_primary)
            // Adding is enabled only after a size is chosen. A disabled view does not run its
            // click listener.
            isEnabled = size != null
            alpha = if (isEnabled) 1f else 0.4f
            setOnClickListener { add(product, image) }
        })
    }

    private fun add(product: Product, image: ImageView) {
        // A logged-out user goes to the login screen and the sheet closes without adding anything.
        if (!authManager.isLoggedIn()) {
            NavigationHelper.navigate(findNavController(), R.id.to_login, null)
            dismissAllowingStateLoss()
            return
        }
        // If no sku matches the chosen colour and size, nothing happens.
        val sku = product.stock.skusList.firstOrNull { it.colorId == color?.id && it.sizeId == size?.id } ?: return
        // A blank old sku means a new cart line. Otherwise the chosen sku replaces that line.
        val oldSku = requireArguments().getString(ARG_SKU_ID).orEmpty()
        lifecycleScope.launch {
            runCatching {
                if (oldSku.isBlank()) repository.addToCart(sku.skuId, quantity)
                else repository.replaceCartLine(oldSku, sku.skuId, quantity)
            }.onSuccess {
                // The rect is non-null only when part of the picture is visible on screen.
                val rect = Rect().takeIf { image.getGlobalVisibleRect(it) }
                onAdded?.invoke(rect, product.meta.productId, color, size)
                // Closing comes after an async call, and this form does not throw if the screen's
                // state was already saved.
                dismissAllowingStateLoss()
            }.onFailure { showToast(it.message.orEmpty()) }
        }
    }

    /**
     * Adds up stock across every sku with the current colour and the given size id.
     */
    private fun stockOf(product: Product, sizeId: String?) =
        product.stock.skusList.filter { it.colorId == color?.id && it.sizeId == sizeId }.sumOf { it.stock }

    /** A row of choices; the chosen one stands out, those not [enabled] are dimmed. */
    private fun options(choices: List<Pair<String, String>>, chosen: String?, enabled: (String) -> Boolean, onPick: (String) -> Unit) =
        LinearLayout(content.context).apply {
            choices.forEach { (name, id) ->
                addView(label(name, if (id == chosen) R.color.white else R.color.black).apply {
                    // The option's id is stored as the view's tag.
                    tag = id
                    setBackgroundResource(if (id == chosen) R.color.color_primary else R.color.gray_light)
                    // A dimmed option still shows but does not respond to taps.
                    isEnabled = enabled(id)
                    alpha = if (isEnabled) 1f else 0.4f
                    setOnClickListener { onPick(id) }
                }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { setMargins(0, 8, 16, 8) })
            }
        }

    private fun label(value: String, color: Int, size: Float = 15f) = TextView(content.context).apply {
        text = value
        textSize = size
        setPadding(16, 8, 16, 8)
        setTextColor(ContextCompat.getColor(content.context, color))
    }

    companion object {
        private const val ARG_PRODUCT = "product"
        private const val ARG_OTHER_PRODUCT = "other_product"
        private const val ARG_PRODUCT_ID = "product_id"
        private const val ARG_SKU_ID = "sku_id"
        private const val ARG_FROM_OUTFIT = "from_outfit"
        private const val ARG_SCREEN_NAME = "screen_name"

        /** For a product at hand; [otherProduct] when it is not the product of the page. */
        fun newInstance(product: Product, otherProduct: Boolean = false) = AddToCartDialog().apply {
            arguments = Bundle().apply {
                putByteArray(ARG_PRODUCT, product.toByteArray())
                putBoolean(ARG_OTHER_PRODUCT, otherProduct)
            }
        }

        /** For a product to load: by [productId], or by the cart line's [skuId], which it then replaces. */
        fun newInstance(productId: String = "", skuId: String = "", isFromOutfit: Boolean = false, screenName: String = "") =
            AddToCartDialog().apply {
                arguments = Bundle().apply {
                    putString(ARG_PRODUCT_ID, productId)
                    putString(ARG_SKU_ID, skuId)
                    putBoolean(ARG_FROM_OUTFIT, isFromOutfit)
                    // Marks the product as another product, so the header shows the product's
                    // name.
                    putBoolean(ARG_OTHER_PRODUCT, true)
                    putString(ARG_SCREEN_NAME, screenName)
                }
            }
    }
}
