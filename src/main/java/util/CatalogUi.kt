package util

import android.content.Context
import android.graphics.Point
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.NavDirections
import androidx.navigation.Navigation
import app.network.ApiClientProvider
import com.bumptech.glide.Glide
import com.zalrirex.shopping.R
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import main.MainViewModel
import proto.Image
import proto.Product
import shop.InfoRow

// Helpers of the K catalog screens (product page, lists, style book).

/** The URL of a picture: its hash when that is a URL already, else the shop's picture path. */
fun imageUrl(image: Image): String = imageUrl(image.hash)

fun imageUrl(hash: String): String =
    if (hash.isBlank() || hash.contains("://")) hash else ApiClientProvider.baseUrlFor("https://api.shop.example/") + "img/" + hash

fun imageUri(hash: String): Uri = Uri.parse(imageUrl(hash))

/** The picture of what was added to the cart: the chosen colour's. */
fun skuImageUrl(color: Product.Color, size: Product.Size?): String = imageUrl(color.image)

fun loadImage(view: ImageView, url: String) {
    if (url.isBlank()) return
    Glide.with(view).load(url).into(view)
}

/** The real size of the screen, in pixels, put in [point]. */
fun screenSize(point: Point, context: Context): Point {
    val manager = context.getSystemService(WindowManager::class.java)
    if (Build.VERSION.SDK_INT >= 30) {
        val bounds = manager.currentWindowMetrics.bounds
        point.set(bounds.width(), bounds.height())
    } else {
        @Suppress("DEPRECATION")
        manager.defaultDisplay.getRealSize(point)
    }
    return point
}

/** Suspends until the animator's current animation ends (at once when it is cancelled). */
suspend fun awaitEnd(animator: ViewPropertyAnimator) {
    suspendCancellableCoroutine { cont ->
        animator.withEndAction { if (cont.isActive) cont.resume(Unit) }
        cont.invokeOnCancellation { animator.cancel() }
    }
}

fun navigateFrom(view: View, directions: NavDirections) = NavigationHelper.navigate(Navigation.findNavController(view), directions)

/** The toast after the fly-to-cart animation. */
fun onCartAnimationEnd(fragment: Fragment) = ToastHelper.show(fragment, R.string.add_shopping_cart_success)

/** Opens the customer service screen. */
fun openService(view: View, viewModel: MainViewModel) =
    NavigationHelper.navigate(Navigation.findNavController(view), R.id.csInfoFragment, null)

/** The product info sheet's rows: details with their links. */
fun detailRows(product: Product, context: Context): List<InfoRow> =
    listOf(InfoRow(context.getString(R.string.add_cart_product_detail))) +
        product.details.linesList.filter { it.title.isNotBlank() || it.content.isNotBlank() }.map { InfoRow(it.title, it.content) }

/** Sizes with the pieces left of each. */
fun sizeRows(product: Product, context: Context): List<InfoRow> =
    listOf(InfoRow(context.getString(R.string.product_size_chart))) + product.sizeChart.rowsList.map { InfoRow(it.title, it.content) }

fun fabricRows(product: Product, context: Context): List<InfoRow> =
    listOf(InfoRow(context.getString(R.string.product_material))) + product.fabric.linesList.map { InfoRow(it.title, it.content) }

fun careRows(product: Product, context: Context): List<InfoRow> =
    listOf(InfoRow(context.getString(R.string.product_care))) + product.care.linesList.map { InfoRow(it.title, it.content) }

/** The picture hashes of a style book's pages, in order. */
object ImageItemMapper {
    fun map(images: List<Image>): List<String> = images.map { it.hash }
}

/** The page indicator of the style book: the dot of the page shown stands out. */
object IndicatorHelper {
    fun setIndex(index: Int, indicator: android.view.ViewGroup) {
        for (i in 0 until indicator.childCount) indicator.getChildAt(i).alpha = if (i == index) 1f else 0.3f
    }
}

/** Closes the dialog unless its screen's state is already saved (then nothing can change it). */
fun androidx.fragment.app.DialogFragment.dismissSafely() {
    if (!isStateSaved) dismiss()
}
