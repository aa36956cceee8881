/*
 * Builds a white product row that shows two ProductItemView cells side by side, with an optional
 * centered title above them and an 18dp strip below. The init block computes the cell width first
 * and then builds the tree: a top container holds the title, a content container below it holds
 * the left and right cells, and a bottom strip sits under that. Callers bind one of three data
 * shapes to both cells, attach click listeners per side, and use refreshViews, recycleViews,
 * clearBackgroundAndListeners and destroyViews to load images and tear the row down. After
 * destroyViews the container and cell fields are null, so later calls that go through them do
 * nothing.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import config.DisplayConfig
import app.order.view.ProductItemView
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.ProductListItem
import tw.com.zalrirex.shopping.api.model.ProductListItemAll
import tw.com.zalrirex.shopping.api.model.ProductListItemV2
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import app.util2.AppUtils

class DoubleClothesLightView(context: Context, attributeSet: AttributeSet) :
    RelativeLayout(context, attributeSet) {
    // View
    private val itemWidth: Int

    // UI
    private var bottomContainer: RelativeLayout? = null
    private var contentContainer: RelativeLayout? = null
    private var leftView: ProductItemView? = null
    private var rightView: ProductItemView? = null
    private var titleView: ZalrirexTextView? = null
    private var topContainer: RelativeLayout? = null
    /**
     * Adds an 18dp-high strip below the content container. It needs contentContainer to already
     * have its generated id; otherwise the BELOW rule gets the fallback 0 instead of a real view.
     */
    private fun createBottomContainer() {
        bottomContainer = RelativeLayout(this.context)
        // Gives the container a unique id so that sibling BELOW rules can reference it.
        bottomContainer!!.id = View.generateViewId()
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(18f))
        layoutParams.addRule(RelativeLayout.BELOW, contentContainer?.id ?: 0)
        bottomContainer?.layoutParams = layoutParams
        addView(bottomContainer)
    }

    private fun applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white))
    }

    /**
     * Positions this container under the top container and centers it horizontally. It must run
     * after createTopContainer so the BELOW rule can read that view's id.
     */
    private fun createContentContainer() {
        contentContainer = RelativeLayout(this.context)
        contentContainer!!.id = View.generateViewId()
        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.BELOW, topContainer?.id ?: 0)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        contentContainer?.layoutParams = layoutParams
        addView(contentContainer)
    }

    private fun createLeftView() {
        leftView = ProductItemView(this.context)
        leftView!!.id = View.generateViewId()
        // Has only a start margin and no alignment rule, so the cell sits at the left edge of the
        // content container.
        val layoutParams = LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0)
        leftView?.layoutParams = layoutParams
        contentContainer?.addView(leftView)
    }

    private fun createRightView() {
        rightView = ProductItemView(this.context)
        rightView!!.id = View.generateViewId()
        val layoutParams = LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
        // Pins the right cell to the container's right edge, with the side margin on its right
        // only, mirroring the left cell.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        rightView?.layoutParams = layoutParams
        contentContainer?.addView(rightView)
    }

    private fun createTitleView() {
        titleView = ZalrirexTextView(this.context)
        titleView!!.id = View.generateViewId()
        titleView?.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large).toFloat())
        titleView?.setTextColor(AppUtils.getColor(R.color.black))
        titleView?.gravity = Gravity.CENTER
        // The title starts hidden, and setTitleShow(true) is what reveals it.
        titleView?.visibility = GONE
        topContainer?.addView(titleView)
    }

    private fun createTopContainer() {
        topContainer = RelativeLayout(this.context)
        topContainer!!.id = View.generateViewId()
        topContainer?.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        addView(topContainer)
    }

    /**
     * Frees the images in both cells but keeps the cells. refreshViews loads the images again.
     */
    fun recycleViews() {
        leftView?.releaseImages()
        rightView?.releaseImages()
    }

    /**
     * The order matters. Each BELOW rule reads the id of the view created just before it, and the
     * title and cells are added into containers that must already exist, or the safe calls skip
     * adding them.
     */
    fun initViews() {
        applyBackground()
        createTopContainer()
        createTitleView()
        createContentContainer()
        createLeftView()
        createRightView()
        createBottomContainer()
    }

    fun refreshViews() {
        leftView?.loadProductImage()
        rightView?.loadProductImage()
    }

    /**
     * Empties and drops every container and both cells, then removes them from this view.
     * titleView is not cleared.
     */
    fun destroyViews() {
        topContainer?.removeAllViews()
        topContainer = null

        contentContainer?.removeAllViews()
        contentContainer = null

        bottomContainer?.removeAllViews()
        bottomContainer = null

        leftView?.recycle()
        leftView = null

        rightView?.recycle()
        rightView = null

        this.removeAllViews()
    }

    fun clearBackgroundAndListeners() {
        leftView?.resetViews()
        rightView?.resetViews()

        leftView?.background = null
        rightView?.background = null

        leftView?.setOnClickListener(null)
        rightView?.setOnClickListener(null)
    }

    /**
     * A null side is skipped, so that cell keeps whatever it showed before.
     */
    fun bindAllData(leftData: ProductListItemAll?, rightData: ProductListItemAll?) {
        if (leftData != null) leftView?.setAllData(leftData)
        if (rightData != null) rightView?.setAllData(rightData)
    }

    /**
     * The add row is shown only for a side that has data. Passing false never hides an add row
     * that an earlier call showed.
     */
    fun bindData(leftData: ProductListItem?, rightData: ProductListItem?, withAddRow: Boolean) {
        if (leftData != null) {
            if (withAddRow) {
                leftView?.showAddRow()
            }
            leftView?.setData(leftData)
        }
        if (rightData != null) {
            if (withAddRow) {
                rightView?.showAddRow()
            }
            rightView?.setData(rightData)
        }
    }

    fun bindV2Data(leftData: ProductListItemV2?, rightData: ProductListItemV2?) {
        if (leftData != null) leftView?.setV2Data(leftData)
        if (rightData != null) rightView?.setV2Data(rightData)
    }

    fun setLeftAddImageViewLight(light: Boolean) {
        leftView?.setAddImageViewLight(light)
    }

    fun setLeftAddImageViewOnClickListener(listener: OnClickListener) {
        leftView?.setAddImageViewOnClickListener(listener)
    }

    fun setLeftImageViewOnClickListener(listener: OnClickListener?) {
        leftView?.setImageViewOnClickListener(listener)
    }

    /**
     * Uses one listener for the background, the image and the add button, so a tap anywhere on the
     * cell does the same thing.
     */
    fun setLeftViewOnClickListener(listener: OnClickListener) {
        leftView?.setGroundOnClickListener(listener) //背景的點擊事件
        leftView?.setImageViewOnClickListener(listener)
        leftView?.setAddImageViewOnClickListener(listener)
    }

    fun setRightAddImageViewLight(light: Boolean) {
        rightView?.setAddImageViewLight(light)
    }

    fun setRightAddImageViewOnClickListener(listener: OnClickListener) {
        rightView?.setAddImageViewOnClickListener(listener)
    }

    fun setRightImageViewOnClickListener(listener: OnClickListener?) {
        rightView?.setImageViewOnClickListener(listener)
    }

    fun setRightViewOnClickListener(listener: OnClickListener) {
        rightView?.setGroundOnClickListener(listener)
        rightView?.setImageViewOnClickListener(listener)
        rightView?.setAddImageViewOnClickListener(listener)
    }

    fun setStockShow(show: Boolean) {
        leftView?.setStockShow(show)
        rightView?.setStockShow(show)
    }

    /**
     * Only changes the text. The title stays hidden until setTitleShow(true) is called.
     */
    fun setTitle(title: String?) {
        titleView?.text = title
    }

    /**
     * Replaces the title's layout params entirely. topMargin is in dp, for example 10 becomes
     * dpToPx(10f) px, and the bottom margin is fixed at 13dp, centered horizontally.
     */
    fun setTitleMargin(topMargin: Int) {
        val layoutParams: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        layoutParams.setMargins(0, AppUtils.dpToPx(topMargin.toFloat()), 0, AppUtils.dpToPx(13f))
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        titleView?.setLayoutParams(layoutParams)
    }

    fun setTitleShow(show: Boolean) {
        titleView?.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    /**
     * Sets the height in raw pixels with no dp conversion. It does nothing once the top container
     * has been destroyed.
     */
    fun setTopHeight(height: Int) {
        val layoutParams: ViewGroup.LayoutParams? = topContainer?.layoutParams
        if (layoutParams != null) {
            layoutParams.height = height
        }
    }

    init {
        // Splits the content width between the two cells after taking out both side margins and
        // 13dp. For example, a width of 1080, a margin of 48 and 13dp equal to 39 give (1080 - (96
        // + 39)) / 2.0 = 472.5, which is rounded up to 473.
        itemWidth =
            AppUtils.ceilToInt((DisplayConfig.contentWidths.width - ((AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2) + AppUtils.dpToPx(
                13f
            ))) / 2.0)
        // Runs after itemWidth is assigned because createLeftView and createRightView read it.
        this.initViews()
    }
}
