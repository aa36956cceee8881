/*
 * Builds a white order-summary block entirely in code: a top row with the item count, a price
 * label and the original total, then rows for discount, shipping fee and used points, plus a 1 dp
 * gray separator. Each row right-aligns a fixed-width amount view and places its label to its left
 * with LEFT_OF, so amounts and labels stay in columns across rows. The rows are stacked with BELOW
 * rules, so each row must be created and given an id before the row under it. The views are built
 * once during construction, and setData later fills only the amount texts and decides whether the
 * discount row is shown.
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
import tw.com.zalrirex.shopping.api.model.UserOrderItem
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import app.util2.AppUtils

/**
 * Only the two-argument constructor exists, so the view is created by layout inflation or by
 * passing an AttributeSet explicitly.
 */
class ProductQuantityLightView(context: Context, attrs: AttributeSet) :
    RelativeLayout(context, attrs) {

    /**
     * Label column width in dp; amount columns use amountWidth. The fixed widths keep labels and
     * amounts lined up across rows.
     */
    private val labelWidth = 60
    private val amountWidth = 80

    /**
     * Every view field starts null and is assigned in initViews, which runs from init, so the safe
     * calls in setData find the views already set.
     */
    private var rvTop: RelativeLayout? = null
    private var tvPrice: ZalrirexTextView? = null
    private var tvTotal: ZalrirexTextView? = null
    private var tvQty: ZalrirexTextView? = null

    private var rvBottom: RelativeLayout? = null
    private var rvPrice: RelativeLayout? = null
    private var tvDiscount: ZalrirexTextView? = null
    private var tvDiscountTitle: ZalrirexTextView? = null

    private var rvShipping: RelativeLayout? = null
    private var tvShippingFee: ZalrirexTextView? = null
    private var tvShippingCosts: ZalrirexTextView? = null

    private var rvUsedPoint: RelativeLayout? = null
    private var tvUsedPoint: ZalrirexTextView? = null
    private var tvUseTitle: ZalrirexTextView? = null

    private var rvLine: RelativeLayout? = null

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so labelWidth and
     * amountWidth already hold 60 and 80 here; moved below this block they would still be 0 when
     * initViews reads them.
     */
    init {
        initViews()
    }

    /**
     * Each call creates new child views, adds them to this layout and points the fields at them;
     * init makes the only call in the shown code.
     */
    fun initViews() {

        // set layout background
        this.setBackgroundColor(AppUtils.getColor(R.color.white))

        // add rvTop
        rvTop = RelativeLayout(context).apply { this.id = View.generateViewId() }
        // This row matches the parent's width, with the side margins and a 10 dp top gap; every
        // other row takes the same side margins so their right edges line up.
        val topParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        topParams.setMargins(
            AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
            AppUtils.dpToPx(10f),
            AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
            0
        )
        rvTop?.layoutParams = topParams
        this.addView(rvTop)

        // add tvPrice
        tvPrice = ZalrirexTextView(context).apply { this.id = View.generateViewId() }
        tvPrice?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AppUtils.getDimenPx(R.dimen.font_x_large).toFloat()
        )
        tvPrice?.setTextColor(AppUtils.getColor(R.color.light_black))
        tvPrice?.gravity = Gravity.RIGHT
        tvPrice?.isSingleLine = true
        // amountWidth is in dp and converted here, so at density 2.0 the amount column is 160 px
        // wide.
        val priceParams = LayoutParams(AppUtils.dpToPx(amountWidth.toFloat()), LayoutParams.WRAP_CONTENT)
        // The amount is pinned to the row's right edge and vertically centred against whatever is
        // taller, the label or the quantity text.
        priceParams.addRule(ALIGN_PARENT_RIGHT)
        priceParams.addRule(CENTER_VERTICAL)
        tvPrice?.layoutParams = priceParams
        rvTop?.addView(tvPrice)

        // add tvTotal
        tvTotal = ZalrirexTextView(context).apply { this.id = View.generateViewId() }
        tvTotal?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AppUtils.getDimenPx(R.dimen.font_medium).toFloat()
        )
        tvTotal?.setTextColor(AppUtils.getColor(R.color.light_black))
        tvTotal?.gravity = Gravity.RIGHT
        tvTotal?.isSingleLine = true
        // The label texts are set once here; setData changes only the amount and quantity texts.
        tvTotal?.text = AppUtils.getString(R.string.price)
        // The label is 60 dp wide and sits 5 dp left of the amount. At density 2.0 this is a 120
        // px label whose right edge is 160 + 10 = 170 px from the row's right edge, and the same
        // numbers hold in the discount and shipping rows.
        val totalParams = LayoutParams(AppUtils.dpToPx(labelWidth.toFloat()), LayoutParams.WRAP_CONTENT)
        totalParams.setMargins(0, 0, AppUtils.dpToPx(5f), 0)
        // The id used by LEFT_OF was generated in the apply block above, so the rule points at a
        // real view and not at the 0 fallback.
        totalParams.addRule(LEFT_OF, tvPrice?.id ?: 0)
        totalParams.addRule(CENTER_VERTICAL)
        tvTotal?.layoutParams = totalParams
        rvTop?.addView(tvTotal)

        // add tvQty
        tvQty = ZalrirexTextView(context).apply { this.id = View.generateViewId() }
        tvQty?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AppUtils.getDimenPx(R.dimen.font_x_small).toFloat()
        )
        tvQty?.setTextColor(AppUtils.getColor(R.color.deep_gray))
        tvQty?.isSingleLine = true
        // The quantity text wraps its content and sits 10 dp left of the price label, so a long
        // count grows toward the left edge.
        val qtyParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        qtyParams.setMargins(0, 0, AppUtils.dpToPx(10f), 0)
        qtyParams.addRule(LEFT_OF, tvTotal?.id ?: 0)
        qtyParams.addRule(CENTER_VERTICAL)
        tvQty?.layoutParams = qtyParams
        rvTop?.addView(tvQty)

        // add rvBottom
        rvBottom = RelativeLayout(context).apply { this.id = View.generateViewId() }
        val bottomParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        bottomParams.setMargins(
            AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
            0,
            AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
            0
        )
        // This rule uses rvTop's generated id, so rvTop must be created first; the same dependency
        // holds for each BELOW rule further down.
        bottomParams.addRule(BELOW, rvTop?.id ?: 0)
        rvBottom?.layoutParams = bottomParams
        this.addView(rvBottom)

        // add rvPrice
        rvPrice = RelativeLayout(context).apply { this.id = View.generateViewId() }
        val priceRowParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // The 10 dp gap belongs to the discount row itself, so it disappears together with the row
        // when the row is GONE.
        priceRowParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0)
        rvPrice?.layoutParams = priceRowParams
        rvBottom?.addView(rvPrice)

        // add tvDiscount
        tvDiscount = ZalrirexTextView(context).apply { this.id = View.generateViewId() }
        tvDiscount?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AppUtils.getDimenPx(R.dimen.font_x_large).toFloat()
        )
        tvDiscount?.setTextColor(AppUtils.getColor(R.color.light_black))
        tvDiscount?.gravity = Gravity.RIGHT
        tvDiscount?.isSingleLine = true
        val discountParams = LayoutParams(AppUtils.dpToPx(amountWidth.toFloat()), LayoutParams.WRAP_CONTENT)
        discountParams.addRule(ALIGN_PARENT_RIGHT)
        discountParams.addRule(CENTER_VERTICAL)
        tvDiscount?.layoutParams = discountParams
        rvPrice?.addView(tvDiscount)

        // add tvDiscountTitle
        tvDiscountTitle = ZalrirexTextView(context).apply { this.id = View.generateViewId() }
        tvDiscountTitle?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AppUtils.getDimenPx(R.dimen.font_medium).toFloat()
        )
        tvDiscountTitle?.setTextColor(AppUtils.getColor(R.color.light_black))
        tvDiscountTitle?.gravity = Gravity.RIGHT
        tvDiscountTitle?.isSingleLine = true
        tvDiscountTitle?.text = AppUtils.getString(R.string.on_sale)
        val discountTitleParams = LayoutParams(AppUtils.dpToPx(labelWidth.toFloat()), LayoutParams.WRAP_CONTENT)
        discountTitleParams.setMargins(0, 0, AppUtils.dpToPx(5f), 0)
        discountTitleParams.addRule(LEFT_OF, tvDiscount?.id ?: 0)
        discountTitleParams.addRule(CENTER_VERTICAL)
        tvDiscountTitle?.layoutParams = discountTitleParams
        rvPrice?.addView(tvDiscountTitle)

        // add rvShipping
        rvShipping = RelativeLayout(context).apply { this.id = View.generateViewId() }
        val shippingParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        shippingParams.setMargins(
            AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
            AppUtils.dpToPx(10f),
            AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
            0
        )
        shippingParams.addRule(BELOW, rvBottom?.id ?: 0)
        rvShipping?.layoutParams = shippingParams
        this.addView(rvShipping)

        // add tvShippingFee
        tvShippingFee = ZalrirexTextView(context).apply { this.id = View.generateViewId() }
        tvShippingFee?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AppUtils.getDimenPx(R.dimen.font_x_large).toFloat()
        )
        tvShippingFee?.setTextColor(AppUtils.getColor(R.color.light_black))
        tvShippingFee?.gravity = Gravity.RIGHT
        tvShippingFee?.isSingleLine = true
        val shippingFeeParams = LayoutParams(AppUtils.dpToPx(amountWidth.toFloat()), LayoutParams.WRAP_CONTENT)
        shippingFeeParams.addRule(ALIGN_PARENT_RIGHT)
        shippingFeeParams.addRule(CENTER_VERTICAL)
        tvShippingFee?.layoutParams = shippingFeeParams
        rvShipping?.addView(tvShippingFee)

        // add tvShippingCosts
        tvShippingCosts = ZalrirexTextView(context).apply { this.id = View.generateViewId() }
        tvShippingCosts?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AppUtils.getDimenPx(R.dimen.font_medium).toFloat()
        )
        tvShippingCosts?.setTextColor(AppUtils.getColor(R.color.light_black))
        tvShippingCosts?.gravity = Gravity.RIGHT
        tvShippingCosts?.isSingleLine = true
        tvShippingCosts?.text = AppUtils.getString(R.string.shopping_costs)
        val shippingCostsParams = LayoutParams(AppUtils.dpToPx(labelWidth.toFloat()), LayoutParams.WRAP_CONTENT)
        shippingCostsParams.setMargins(0, 0, AppUtils.dpToPx(5f), 0)
        shippingCostsParams.addRule(LEFT_OF, tvShippingFee?.id ?: 0)
        shippingCostsParams.addRule(CENTER_VERTICAL)
        tvShippingCosts?.layoutParams = shippingCostsParams
        rvShipping?.addView(tvShippingCosts)

        // add rvUsedPoint
        rvUsedPoint = RelativeLayout(context).apply { this.id = View.generateViewId() }
        val usedPointRowParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // This is the only row with a bottom margin; it adds 10 dp below the last row to the
        // height of this wrap-content view.
        usedPointRowParams.setMargins(
            AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
            AppUtils.dpToPx(10f),
            AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
            AppUtils.dpToPx(10f)
        )
        usedPointRowParams.addRule(BELOW, rvShipping?.id ?: 0)
        rvUsedPoint?.layoutParams = usedPointRowParams
        this.addView(rvUsedPoint)

        // add tvUsedPoint
        tvUsedPoint = ZalrirexTextView(context).apply { this.id = View.generateViewId() }
        tvUsedPoint?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AppUtils.getDimenPx(R.dimen.font_x_large).toFloat()
        )
        tvUsedPoint?.setTextColor(AppUtils.getColor(R.color.light_black))
        tvUsedPoint?.gravity = Gravity.RIGHT
        tvUsedPoint?.isSingleLine = true
        val usedPointParams = LayoutParams(AppUtils.dpToPx(amountWidth.toFloat()), LayoutParams.WRAP_CONTENT)
        usedPointParams.addRule(ALIGN_PARENT_RIGHT)
        usedPointParams.addRule(CENTER_VERTICAL)
        tvUsedPoint?.layoutParams = usedPointParams
        rvUsedPoint?.addView(tvUsedPoint)

        // add tvUseTitle
        tvUseTitle = ZalrirexTextView(context).apply { this.id = View.generateViewId() }
        tvUseTitle?.setTextSize(
            TypedValue.COMPLEX_UNIT_DIP,
            AppUtils.getDimenPx(R.dimen.font_medium).toFloat()
        )
        tvUseTitle?.setTextColor(AppUtils.getColor(R.color.light_black))
        tvUseTitle?.gravity = Gravity.RIGHT
        tvUseTitle?.isSingleLine = true
        tvUseTitle?.text = AppUtils.getString(R.string.used_point)
        // Unlike the other labels, this one wraps its text instead of using the labelWidth column.
        val useTitleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        useTitleParams.setMargins(0, 0, AppUtils.dpToPx(5f), 0)
        useTitleParams.addRule(LEFT_OF, tvUsedPoint?.id ?: 0)
        useTitleParams.addRule(CENTER_VERTICAL)
        tvUseTitle?.layoutParams = useTitleParams
        rvUsedPoint?.addView(tvUseTitle)

        // add line
        rvLine = RelativeLayout(context)
        rvLine?.setBackgroundColor(AppUtils.getColor(R.color.gray_line))
        // The width is the content width minus both side margins. For example, with a content
        // width of 1080 px and a double margin of 64 px, the line is 1016 px wide and exactly
        // spans the rows' margins.
        val width = (DisplayConfig.contentWidths.width) - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)
        val lineParams = LayoutParams(AppUtils.ceilToInt(width.toDouble()),AppUtils.dpToPx(1f))
        // Centring the line leaves the same space on each side, which matches the equal left and
        // right row margins.
        lineParams.addRule(CENTER_HORIZONTAL)
        rvLine?.layoutParams = lineParams
        this.addView(rvLine)
    }

    fun setData(data: UserOrderItem?) {
        // With null data the views keep their previous texts and visibility.
        if (data == null) return
        // 設定價格金額
        tvPrice?.text = AppUtils.formatPriceSpan(
            AppUtils.getString(R.string.dollar_sign),
            data.originalTotal,
            AppUtils.getDimenPx(R.dimen.font_xs_small)
        )
        // 設定商品數量
        tvQty?.text =
            String.format(AppUtils.getString(R.string.total_item), data.productQty)
        // Whether the discount row is visible depends only on this value; see setDiscountPrice.
        setDiscountPrice(data.discount)
        // 設定運費金額
        tvShippingFee?.text = AppUtils.formatPriceSpan(
            AppUtils.getString(R.string.dollar_sign),
            data.shippingFee,
            AppUtils.getDimenPx(R.dimen.font_xs_small)
        )
        // The deduction fills the used-point row, which is never hidden, even when the value is 0.
        setRemainingPrice(data.deduction)
    }

    // 設定折扣金額
    private fun setDiscountPrice(discount: Int) {
        // Only a positive discount is shown. For example, a discount of 50 displays the negative
        // dollar sign with 50. A discount of 0 or less hides the whole row, and the shipping row
        // moves up.
        if (discount > 0) {
            tvDiscount?.text = AppUtils.formatPriceSpan(
                AppUtils.getString(R.string.negative_dollar_sign), discount,
                AppUtils.getDimenPx(R.dimen.font_xs_small)
            )
            // The row is set back to VISIBLE explicitly, so a later setData with a positive
            // discount shows it again after an earlier call hid it.
            rvPrice?.visibility = VISIBLE
        } else {
            rvPrice?.visibility = GONE
        }
    }

    // 設定剩餘金額
    private fun setRemainingPrice(price: Int) {
        // The sign is chosen by comparing with 0: a deduction of 0 shows the plain dollar sign,
        // and any other value, such as 30 or a negative number, gets the negative sign. Unlike the
        // other amounts, this one uses formatSmallPrice without a small-font size argument.
        tvUsedPoint?.text = AppUtils.formatSmallPrice(
            AppUtils.getString(if (price == 0) R.string.dollar_sign else R.string.negative_dollar_sign),
            price
        )
    }
}
