/*
 * Lays out a home-page tile in code: a full-width image on top, and below it either a single-line
 * title with a cart icon at its right, or a divider strip. initViews creates the image first,
 * because the container, title and divider are all placed BELOW its id. The container comes before
 * the cart icon, which lives inside it, and before the title, which sits LEFT_OF it. setData
 * resizes the image to the data's aspect ratio, sets the title row through updateTitle and loads
 * the picture with Glide.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import app.util2.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.ImageLinkBase
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import config.DisplayConfig

class HomeImageView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    private var imageView: ZalrirexImageView? = null
    private var titleTextView: ZalrirexTextView? = null
    private var cartIcon: ZalrirexImageView? = null
    /**
     * Right-aligned holder for the cart icon. It also bounds the right edge of the title.
     */
    private var container: RelativeLayout? = null
    private var divider: View? = null

    // -------------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------------

    init {
        initViews()
    }

    fun initViews() {
        createImageView()
        createContainer()
        createCartIcon()
        createTitleView()
        createDivider()
    }

    /**
     * A null data leaves the tile as it was.
     */
    fun setData(data: ImageLinkBase?) {
        data?.let {
            updateTitle(it.title, it.showCart)
            // The height follows the source aspect ratio at content width. A 600 x 400 image at a
            // content width of 1080 gives 400 / 600 * 1080 = 720, rounded up by ceilToInt. A
            // non-zero width is expected.
            val imageHeight = (it.height.toDouble() / it.width.toDouble()) * DisplayConfig.contentWidths.width
            // New params replace the square size set in createImageView.
            imageView?.let { imageView ->
                imageView.layoutParams = LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        AppUtils.ceilToInt(imageHeight)
                )
            }
            it.productInfo?.let {
                val cacheImageUrl = it.image
                if (!cacheImageUrl.isNullOrEmpty()) {
                    AppUtils.loadFullWidthBitmap(cacheImageUrl)
                }
            }
            val config = DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build()
            // Decodes as ARGB_8888 when AppUtils reports enough memory, otherwise as RGB_565,
            // which uses two bytes per pixel instead of four. DiskCacheStrategy.DATA caches the
            // fetched source data, and override fixes the decode size to the data's own width and
            // height. If imageView is null, a throwaway view becomes the target.
            Glide.with(context.applicationContext)
                    .load(AppUtils.toWebpUrl(it.path))
                    .transition(DrawableTransitionOptions.with(config))
                    .format(
                            if (AppUtils.hasEnoughMemory()) DecodeFormat.PREFER_ARGB_8888
                            else DecodeFormat.PREFER_RGB_565
                    )
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .override(it.width, it.height)
                    .placeholder(ColorDrawable(AppUtils.getColor(R.color.gray_white_EEE)))
                    .dontAnimate()
                    .into(
                            imageView ?: ZalrirexImageView(context)
                    )
        }
    }

    // -------------------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------------------

    private fun updateTitle(title: String, showCart: Boolean) {
        // With an empty title, the cart icon or the divider shows, never both, so the tile keeps a
        // bottom strip when there is no cart.
        if (title.isNullOrEmpty()) {
            cartIcon?.let {
                it.visibility = if (showCart) VISIBLE else GONE
            }
            titleTextView?.let {
                it.visibility = GONE
            }
            divider?.let {
                it.visibility = if (showCart) GONE else VISIBLE
            }
        } else {
            // With a title, the divider is always hidden and the cart icon still follows showCart.
            cartIcon?.let {
                it.visibility = if (showCart) VISIBLE else GONE
            }
            titleTextView?.let {
                it.visibility = VISIBLE
            }
            divider?.let {
                it.visibility = GONE
            }
            titleTextView?.text = title
        }
    }

    private fun createDivider() {
        divider = View(context)
        divider?.let {
            it.id = generateViewId()
            // The divider's height equals the side margin, so it works as a spacer under the
            // image.
            val layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    AppUtils.getDimenPx(R.dimen.margin_on_both_sides)
            )
            layoutParams.addRule(BELOW, imageView?.id ?: 0)
            it.layoutParams = layoutParams
            addView(it)
        }
    }

    private fun createContainer() {
        container = RelativeLayout(context)
        container?.let {
            it.id = generateViewId()
            val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            )
            // Sits below the image at the right edge. The title is laid out LEFT_OF this
            // container.
            layoutParams.addRule(BELOW, imageView?.id ?: 0)
            layoutParams.addRule(ALIGN_PARENT_RIGHT)
            it.layoutParams = layoutParams
            addView(it)
        }
    }

    private fun createCartIcon() {
        cartIcon = ZalrirexImageView(context)
        cartIcon?.let {
            it.id = generateViewId()
            it.setBackgroundResource(R.drawable.ic_home_index_cart)
            val layoutParams = LayoutParams(
                    AppUtils.dpToPx(22.0f),
                    AppUtils.dpToPx(20.0f)
            )
            // The 14 dp top and 40 dp bottom margins match the title's, so the icon and the title
            // share one row.
            layoutParams.setMargins(
                    0,
                    AppUtils.dpToPx(14.0f),
                    AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                    AppUtils.dpToPx(40.0f)
            )

            it.layoutParams = layoutParams
            container?.addView(it)
        }
    }

    private fun createImageView() {
        imageView = ZalrirexImageView(context)
        imageView?.let {
            it.id = generateViewId()
            it.scaleType = ImageView.ScaleType.CENTER_CROP
            // Starts as a square of content width. setData replaces the height with the
            // aspect-ratio value.
            it.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    AppUtils.ceilToInt(DisplayConfig.contentWidths.width.toDouble())
            )
            addView(it)
        }
    }

    private fun createTitleView() {
        titleTextView = ZalrirexTextView(context)
        titleTextView?.let {
            it.id = generateViewId()
            it.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    AppUtils.getDimenPx(R.dimen.font_xs_large).toFloat()
            )
            it.setTextColor(
                    AppUtils.getColor(R.color.black)
            )
            it.gravity = Gravity.CENTER_VERTICAL
            it.isSingleLine = true
            it.ellipsize = TextUtils.TruncateAt.END
            // A fixed 20 dp height, one line and an end ellipsis keep a long title in a single
            // row.
            val layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    AppUtils.dpToPx(20.0f)
            )
            layoutParams.setMargins(
                    AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                    AppUtils.dpToPx(14.0f),
                    AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                    AppUtils.dpToPx(40.0f)
            )
            // Both anchors must exist when this runs, which is why createImageView and
            // createContainer come first in initViews.
            layoutParams.addRule(BELOW, imageView?.id ?: 0)
            layoutParams.addRule(LEFT_OF, container?.id ?: 0)
            it.layoutParams = layoutParams
            addView(it)
        }
    }
}
