/*
 * Lays out a row of icon-plus-title links across one fixed-width line with equal gaps between
 * them. setData clears the container and measures every title to find the leftover width. It
 * splits that width among the gaps, then chains each icon RIGHT_OF the previous title. Tapping a
 * title opens its href through LinkOpener, throttled by ClickThrottle.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import config.DisplayConfig
import app.navigation.ClickThrottle
import app.navigation.LinkOpener
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.ImageLinkBase
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import app.util2.AppUtils

/**
 * 貼文 => item header view
 */
class PostBorderLightView : RelativeLayout {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews()
    }


    private var container: RelativeLayout? = null


    private val iconSize = 13f
    private val textSizeRes = R.dimen.font_medium

    /**
     * text 與 icon 間隔
     */
    private val itemSpacing = 4f

    /**
     * Holds the titles created by setData, so each next icon can anchor to the previous title's
     * id.
     */
    private val titleViews = ArrayList<ZalrirexTextView>()


    /**
     * Returns the width one item takes: the icon, plus the spacing, plus the title measured
     * unconstrained at the same text size setData uses. Changing one of these sizes without the
     * other makes the gaps uneven.
     */
    private fun measureItemWidth(text: String): Int {

        val tv = ZalrirexTextView(context)
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeRes).toFloat())
        tv.text = text
        tv.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        return AppUtils.dpToPx(iconSize) + AppUtils.dpToPx(itemSpacing) + tv.measuredWidth
    }



    private fun createContainer() {

        container = RelativeLayout(context).apply {
            id = View.generateViewId()

        }


        // The container is exactly the width that setData divides up, 60dp tall and centered
        // horizontally.
        val lp = LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double).toDouble()), AppUtils.dpToPx(60f))
        lp.addRule(CENTER_HORIZONTAL)
        container?.layoutParams = lp


        addView(container)
    }


    private fun initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white))
    }




    fun initViews() {
        initBackground()
        createContainer()
    }




    fun setData(links: ArrayList<ImageLinkBase>) {

        // Clearing both keeps titleViews indexed the same as links across repeated calls.
        container?.removeAllViews()
        titleViews.clear()


        /**
         * 剩下的 space, 均分給每一個間隔
         */
        var leftSpace = DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)
        for (item in links) {

            leftSpace -= measureItemWidth(item.title)
        }
        // For example, 1020 of room and three items of 200 leave 420, so each of the two gaps is
        // 210. With one link the divisor is zero, but space is only applied from the second item
        // on, so it is never used.
        val space = (leftSpace.toDouble() / (links.size - 1).toDouble()).toInt()


        links.forEachIndexed { index, item ->

            var lastItemId = 0
            if (index > 0) {
                lastItemId = titleViews[index - 1].id
            }



            val imgView = ZalrirexImageView(context).apply {
                id = View.generateViewId()


                setBackgroundResource(R.drawable.ic_dynamic)
            }


            val imgLp = LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize))
            // The first icon has no horizontal rule and starts at the container's left edge. Each
            // later icon starts space past the previous title.
            if (index > 0) {
                imgLp.setMargins(space, 0, 0, 0)
                imgLp.addRule(RelativeLayout.RIGHT_OF, lastItemId)
            }
            imgLp.addRule(RelativeLayout.CENTER_VERTICAL)
            imgView.layoutParams = imgLp



            container?.addView(imgView)


            val titleText = ZalrirexTextView(context).apply {
                id = View.generateViewId()
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(textSizeRes).toFloat())
                gravity = Gravity.CENTER_VERTICAL
                setTextColor(AppUtils.getColor(R.color.black))
                text = item.title
                includeFontPadding = false
            }


            val textLp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
            textLp.setMargins(AppUtils.dpToPx(itemSpacing), 0, 0, 0)
            textLp.addRule(RelativeLayout.RIGHT_OF, imgView.id)
            titleText.layoutParams = textLp


            titleText.setOnClickListener {

                if (!ClickThrottle.allowSlowClick()) return@setOnClickListener

                // If href is null or empty, the tap does nothing beyond the throttle check.
                if (item.href != null && item.href.isNotEmpty())
                        LinkOpener().open(this@PostBorderLightView.context, item.href)
            }



            container?.addView(titleText)
            titleViews.add(titleText)
        }

    }


}
