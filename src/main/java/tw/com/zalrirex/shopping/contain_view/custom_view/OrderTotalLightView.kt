/*
 * Builds an order-total row: a payment-type label, a red amount pinned to the right edge, and a
 * one-pixel-style divider at the top. initViews creates the amount before the label because the
 * label is placed LEFT_OF the amount's id. bindPayment fills both texts afterward.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import config.DisplayConfig
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import app.util2.AppUtils

class OrderTotalLightView : RelativeLayout {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initViews()
    }


    private var payTypeText: ZalrirexTextView? = null
    private var amountText: ZalrirexTextView? = null
    private var dividerLine: RelativeLayout? = null

    /**
     * This is the width in dp of the amount box. The amount is right-aligned inside a fixed box,
     * so the label's position does not change with the length of the total.
     */
    private val amountWidth = 80f




    fun initViews() {

        initBackground()

        createAmountText()
        createPayTypeText()

        // The divider is added last and has no vertical rule, so it sits at the top of the row,
        // over anything beneath it.
        createDivider()
    }





    private fun createDivider() {

        dividerLine = RelativeLayout(context)
        dividerLine?.setBackgroundColor(AppUtils.getColor(R.color.gray_line))


        // The line width is the content width minus both side margins, rounded up. For example,
        // 1080 and 60 give a 1020-wide line, which is then centered horizontally.
        val lineWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double).toDouble())
        val lineHeight = AppUtils.dpToPx(1f)

        val lp = LayoutParams(lineWidth, lineHeight)
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)


        dividerLine?.layoutParams = lp


        addView(dividerLine)
    }


    private fun initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white))
    }




    private fun createPayTypeText() {
        payTypeText = ZalrirexTextView(context).apply {
            id = View.generateViewId()

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium).toFloat())
            setTextColor(AppUtils.getColor(R.color.light_black))
            gravity = Gravity.RIGHT
            isSingleLine = true
        }


        val lp = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, 0, AppUtils.dpToPx(5f), 0)
        lp.addRule(LEFT_OF, amountText?.id ?: 0)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        payTypeText?.layoutParams = lp

        addView(payTypeText)


    }


    private fun createAmountText() {
        amountText = ZalrirexTextView(context).apply {
            id = View.generateViewId()

            setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large).toFloat())
            setTextColor(AppUtils.getColor(R.color.red))

            gravity = Gravity.RIGHT
            isSingleLine = true
        }



        val lp = LayoutParams(AppUtils.dpToPx(amountWidth), LayoutParams.WRAP_CONTENT)
        lp.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0)
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        lp.addRule(RelativeLayout.CENTER_VERTICAL)
        amountText?.layoutParams = lp


        addView(amountText)
    }


    fun bindPayment(payType: String, amount: Int) {

        // An empty payType leaves the label's previous text in place instead of clearing it.
        if (payType.isNotEmpty()) {
            payTypeText?.text = payType
        }

        // The amount is always rewritten. formatPriceSpan receives the NT dollar sign string, the
        // amount and the font_xs_small size.
        amountText?.text = AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign_nt), amount, AppUtils.getDimenPx(R.dimen.font_xs_small))


    }


}
