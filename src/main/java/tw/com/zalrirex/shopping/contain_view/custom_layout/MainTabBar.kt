/*
 * Builds and drives a bottom tab bar with five tabs (home, category, focus, shopping cart and
 * member) by inflating R.layout.layout_main_tab and holding references to its icon and label
 * views. createView stores the Context and calls getRootView. getRootView inflates the layout
 * once, caches it in rootView and then runs initViews to look up and style every child. After
 * that, callers switch tab icons and label colors, attach a click listener per tab, and update the
 * focus unread dot and the cart count badge. The class is not a View itself; the caller places the
 * returned root view.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import app.util2.AppUtils

class MainTabBar {

    /**
     * Every view field stays null until initViews has run. All public setters reach the views
     * through ?., so calls made before createView change nothing.
     */
    private var homeImageView: ZalrirexImageView? = null
    private var homeTextView: ZalrirexTextView? = null
    private var categoryImageView: ZalrirexImageView? = null
    private var categoryTextView: ZalrirexTextView? = null
    private var focusImageView: ZalrirexImageView? = null
    private var focusTextView: ZalrirexTextView? = null
    private var focusUnreadImageView: ZalrirexImageView? = null
    private var shoppingCartImageView: ZalrirexImageView? = null
    private var shoppingCartTextView: ZalrirexTextView? = null
    private var shoppingCartCountTextView: ZalrirexTextView? = null
    private var memberImageView: ZalrirexImageView? = null
    private var memberTextView: ZalrirexTextView? = null

    /**
     * Cached inflated layout. getRootView returns it on every call after the first, so the layout
     * is inflated once per instance.
     */
    private var rootView: View? = null
    /**
     * Only createView sets this, and getRootView reads it to obtain the inflater, so createView
     * has to be the first call on a new instance.
     */
    private var context: Context? = null

    private fun initCategoryImage() {

        categoryImageView = getRootView().findViewById(R.id.main_tab_category_image_view)
        categoryImageView?.run {

            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    private fun initCategoryText() {

        // Each tab label gets the same font_x_small size, black color and centered gravity, and
        // its text comes from a string resource here rather than from the layout.
        categoryTextView = getRootView().findViewById(R.id.main_tab_category_text_view)
        categoryTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small).toFloat())
        }

        categoryTextView?.run {

            setTextColor(AppUtils.getColor(R.color.black))
        }

        categoryTextView?.run {

            gravity = Gravity.CENTER
        }

        categoryTextView?.run {

            text = AppUtils.getString(R.string.category)
        }
    }

    private fun initFocusImage() {

        focusImageView = getRootView().findViewById(R.id.main_tab_focus_image_view)
        focusImageView?.run {

            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    private fun initFocusText() {

        focusTextView = getRootView().findViewById(R.id.main_tab_focus_text_view)
        focusTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small).toFloat())
        }

        focusTextView?.run {

            setTextColor(AppUtils.getColor(R.color.black))
        }

        focusTextView?.run {

            gravity = Gravity.CENTER
        }

        focusTextView?.run {

            text = AppUtils.getString(R.string.focus)
        }
    }

    private fun initFocusUnreadImage() {

        // No styling is applied here, so the dot keeps the visibility from the layout until
        // setFocusUnreadVisible is called.
        focusUnreadImageView = getRootView().findViewById(R.id.main_tab_focus_unread_image_view)
    }

    private fun initHomeImage() {

        homeImageView = getRootView().findViewById(R.id.main_tab_home_image_view)
        homeImageView?.run {

            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    private fun initHomeText() {

        homeTextView = getRootView().findViewById(R.id.main_tab_home_text_view)
        homeTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small).toFloat())
        }

        homeTextView?.run {

            setTextColor(AppUtils.getColor(R.color.black))
        }

        homeTextView?.run {

            gravity = Gravity.CENTER
        }

        homeTextView?.run {

            text = AppUtils.getString(R.string.bottom_home)
        }
    }

    private fun initBackground() {

        // The color is set on the inflated root, so it sits behind every tab view.
        getRootView().setBackgroundColor(AppUtils.getColor(R.color.light_gray_line))
    }

    private fun initMemberImage() {

        memberImageView = getRootView().findViewById(R.id.main_tab_member_image_view)
        memberImageView?.run {

            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    private fun initMemberText() {

        memberTextView = getRootView().findViewById(R.id.main_tab_member_text_view)
        memberTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small).toFloat())
        }

        memberTextView?.run {

            setTextColor(AppUtils.getColor(R.color.black))
        }

        memberTextView?.run {

            gravity = Gravity.CENTER
        }

        memberTextView?.run {

            text = AppUtils.getString(R.string.member)
        }
    }

    private fun initShoppingCartCountText() {

        // The badge gets its size, white color and gravity here but no text. Its text and
        // visibility are set only by setShoppingCartCount.
        shoppingCartCountTextView = getRootView().findViewById(R.id.main_tab_shopping_cart_count_text_view)
        shoppingCartCountTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxx_small).toFloat())
        }

        shoppingCartCountTextView?.run {

            setTextColor(AppUtils.getColor(R.color.white))
        }

        shoppingCartCountTextView?.run {

            gravity = Gravity.CENTER
        }
    }

    private fun initShoppingCartImage() {

        shoppingCartImageView = getRootView().findViewById(R.id.main_tab_shopping_cart_image_view)
        shoppingCartImageView?.run {

            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    private fun initShoppingCartText() {

        shoppingCartTextView = getRootView().findViewById(R.id.main_tab_shopping_cart_text_view)
        shoppingCartTextView?.run {

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small).toFloat())
        }

        shoppingCartTextView?.run {

            setTextColor(AppUtils.getColor(R.color.black))
        }

        shoppingCartTextView?.run {

            gravity = Gravity.CENTER
        }

        shoppingCartTextView?.run {

            text = AppUtils.getString(R.string.member_shopping_cart)
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the dot's space in the layout, so hiding it does not move
     * the views laid out around it.
     */
    fun setFocusUnreadVisible(visible: Boolean) {

        focusUnreadImageView?.run {

            if (visible) {
                visibility = View.VISIBLE
            } else if (!visible) {
                visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Zero hides the badge with INVISIBLE, keeping its space. Any other value, including a
     * negative one, shows it. Values of 100 and above are capped to the text "99": 150 shows "99",
     * 42 shows "42" and -3 shows "-3".
     */
    fun setShoppingCartCount(count: Int) {

        shoppingCartCountTextView?.run {

            if (count == 0) {
                visibility = View.INVISIBLE
            } else {
                visibility = View.VISIBLE
            }

            if (count >= 100) {
                text = "99"
            } else {
                text = count.toString()
            }
        }
    }

    /**
     * Returns the cached root if one exists. Otherwise it inflates the layout with no parent,
     * stores the result in rootView and only then calls initViews. The store has to come first,
     * because every init method calls getRootView again and relies on the cached value coming
     * back.
     */
    fun getRootView(): View {

        rootView?.let { rootView ->

            return rootView
        }

        // The as? cast yields null when context is null or the service is not a LayoutInflater,
        // and in that case nothing is inflated.
        val layoutInflater = context?.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as? LayoutInflater
        rootView = layoutInflater?.inflate(R.layout.layout_main_tab, null, true)
        initViews()
        return rootView ?: View(context)
    }

    /**
     * Looks up and styles each tab's views in the cached root. The steps do not depend on each
     * other, since each one only reads getRootView. Calling this again repeats the lookups and
     * resets every label's text and color to black, but leaves the icons as they are.
     */
    fun initViews() {

        initBackground()

        initHomeImage()

        initHomeText()

        initCategoryImage()

        initCategoryText()

        initFocusImage()

        initFocusText()

        initFocusUnreadImage()

        initShoppingCartImage()

        initShoppingCartText()

        initShoppingCartCountText()

        initMemberImage()

        initMemberText()
    }

    /**
     * Stores the Context and then returns the root. A second call updates context but returns the
     * layout already built.
     */
    fun createView(context: Context): View {

        this.context = context

        return getRootView()
    }

    /**
     * textColorId is a color resource id that AppUtils.getColor resolves, not a color value. The
     * same contract holds for the other *IconAndColor methods.
     */
    fun setCategoryIconAndColor(iconResId: Int, textColorId: Int) {

        categoryImageView?.run {

            setImageResource(iconResId)
        }

        categoryTextView?.run {

            setTextColor(AppUtils.getColor(textColorId))
        }
    }

    /**
     * A null listener leaves any earlier listener in place. A non-null one goes on both the icon
     * and the label, so tapping either one triggers it.
     */
    fun setCategoryOnClickListener(clickListener: View.OnClickListener?) {

        clickListener?.run {

            categoryImageView?.setOnClickListener(this)

            categoryTextView?.setOnClickListener(this)
        }
    }

    /**
     * Sets all five icons to their black drawables but does not touch any label color, so a
     * recolored label has to be reset separately.
     */
    fun resetIcons() {

        homeImageView?.run {

            setImageResource(R.drawable.ic_home_black)
        }

        categoryImageView?.run {

            setImageResource(R.drawable.ic_menu_black)
        }

        focusImageView?.run {

            setImageResource(R.drawable.ic_style_black)
        }

        shoppingCartImageView?.run {

            setImageResource(R.drawable.ic_shopping_cart_black)
        }

        memberImageView?.run {

            setImageResource(R.drawable.ic_person_black)
        }
    }

    fun setFocusOnClickListener(clickListener: View.OnClickListener?) {

        clickListener?.run {

            focusImageView?.setOnClickListener(this)

            focusTextView?.setOnClickListener(this)
        }
    }

    /**
     * Only the home tab's icon and label color depend on selected. In both cases the other four
     * icons are reset to their black drawables, and their label colors are left unchanged.
     */
    fun setHomeSelected(selected: Boolean) {

        if (selected) {

            setHomeIconAndColor(R.drawable.ic_home_black, R.color.black)
        } else {

            setHomeIconAndColor(R.drawable.ic_home_fill, R.color.zalrirex_brown)
        }

        categoryImageView?.run {

            setImageResource(R.drawable.ic_menu_black)
        }

        focusImageView?.run {

            setImageResource(R.drawable.ic_style_black)
        }

        shoppingCartImageView?.run {

            setImageResource(R.drawable.ic_shopping_cart_black)
        }

        memberImageView?.run {

            setImageResource(R.drawable.ic_person_black)
        }
    }

    fun setHomeIconAndColor(iconResId: Int, textColorId: Int) {

        homeImageView?.run {

            setImageResource(iconResId)
        }

        homeTextView?.run {

            setTextColor(AppUtils.getColor(textColorId))
        }
    }

    fun setHomeOnClickListener(clickListener: View.OnClickListener?) {

        clickListener?.run {

            homeImageView?.setOnClickListener(this)

            homeTextView?.setOnClickListener(this)
        }
    }

    fun setMemberIconAndColor(iconResId: Int, textColorId: Int) {

        memberImageView?.run {

            setImageResource(iconResId)
        }

        memberTextView?.run {

            setTextColor(AppUtils.getColor(textColorId))
        }
    }

    fun setMemberOnClickListener(clickListener: View.OnClickListener?) {

        clickListener?.run {

            memberImageView?.setOnClickListener(this)

            memberTextView?.setOnClickListener(this)
        }
    }

    fun setShoppingCartIconAndColor(iconResId: Int, textColorId: Int) {

        shoppingCartImageView?.run {

            setImageResource(iconResId)
        }

        shoppingCartTextView?.run {

            setTextColor(AppUtils.getColor(textColorId))
        }
    }

    fun setShoppingCartOnClickListener(clickListener: View.OnClickListener?) {

        clickListener?.run {

            shoppingCartImageView?.setOnClickListener(this)

            shoppingCartTextView?.setOnClickListener(this)
        }
    }
}
