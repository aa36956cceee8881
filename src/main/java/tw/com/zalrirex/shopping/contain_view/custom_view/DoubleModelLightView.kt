/*
 * Builds a white panel that shows two products, made entirely in code. A top area holds an
 * optional centered title and a hidden countdown row, a middle row holds one product item view at
 * each side, and an 18 dp spacer sits at the bottom. initViews must run its steps in the order
 * given, because later views attach to, or are placed relative to, views made earlier. Callers
 * bind a pair of products with one of the bind methods and wire listeners per side. They may also
 * call updateCountdown, which either prints the event's end time or runs the CountDownTimer held
 * in countDownTimer and stopped by clearTimer.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view

import android.content.Context
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.RelativeLayout
import app.order.view.ModelProductItemView
import app.util2.AppUtils
import app.util2.DateUtils
import tw.com.zalrirex.shopping.R
import tw.com.zalrirex.shopping.api.model.AllProductDetailItem
import tw.com.zalrirex.shopping.api.model.ProductListItem
import tw.com.zalrirex.shopping.api.model.ProductListItemAll
import tw.com.zalrirex.shopping.api.model.ProductListItemV2
import tw.com.zalrirex.shopping.api.model.SalesEvent
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView
import java.util.Date
import java.util.TimeZone

class DoubleModelLightView(context: Context, attributeSet: AttributeSet) : RelativeLayout(context, attributeSet) {

    /**
     * One day in milliseconds, 86,400,000. It decides between showing the end date and running the
     * live countdown, and onTick uses it to strip whole days.
     */
    private val dayMillis: Long = 1000 * 60 * 60 * 24
    private var topLayout: RelativeLayout? = null
    private var middleLayout: RelativeLayout? = null
    private var bottomLayout: RelativeLayout? = null
    private var timeLayout: RelativeLayout? = null
    private var leftView: ModelProductItemView? = null
    private var rightView: ModelProductItemView? = null
    private var timeView: ZalrirexTextView? = null
    private var titleView: ZalrirexTextView? = null
    /**
     * The one running countdown. startCountdown cancels it before creating a new one, so at most
     * one timer writes to timeView.
     */
    private var countDownTimer: CountDownTimer? = null

    // -------------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------------

    init {
        initViews()
    }

    /**
     * Order matters here. topLayout must exist before the title and time layout are added to it,
     * and timeLayout before timeView. middleLayout must exist before the two item views and before
     * bottomLayout, which is placed BELOW its id. In another order the safe-call addView steps
     * would skip silently, or the layout rule would lose its anchor.
     */
    fun initViews() {
        initBackground()
        createTopLayout()
        createTitleView()
        createTimeLayout()
        createTimeView()
        createMiddleLayout()
        createLeftView()
        createRightView()
        createBottomLayout()
    }

    fun startAnimation() {
        leftView?.recycleImages()
        rightView?.recycleImages()
    }

    fun pauseAnimation() {
        leftView?.loadImage()
        rightView?.loadImage()
    }

    fun stopAnimation() {
        leftView?.clearColorThumbnails()
        rightView?.clearColorThumbnails()
    }

    /**
     * Empties the three row layouts and this view, resets both item views and nulls their
     * references, so later bind, listener and color calls do nothing. timeView is kept, so
     * clearTimer can still blank its text.
     */
    fun recycle() {
        topLayout?.removeAllViews()
        topLayout = null
        middleLayout?.removeAllViews()
        middleLayout = null
        bottomLayout?.removeAllViews()
        bottomLayout = null
        leftView?.resetViews()
        leftView = null
        rightView?.resetViews()
        rightView = null
        clearTimer()
        removeAllViews()
    }

    /**
     * Hides the countdown row and has each item view hide its own parts through hideViews.
     */
    fun hideTimeLayout() {
        timeLayout?.visibility = GONE
        leftView?.hideViews()
        rightView?.hideViews()
    }

    /**
     * A side is bound only when its item is non-null. A null item leaves whatever that side showed
     * before.
     */
    fun bindProductListItemAll(left: ProductListItemAll?,
                               right: ProductListItemAll?,
                               isLighter: Boolean) {
        left?.let {
            leftView?.bindAll(it, isLighter)
        }
        right?.let {
            rightView?.bindAll(it, isLighter)
        }
    }

    fun bindProductDetailItem(left: AllProductDetailItem?, right: AllProductDetailItem?,
                              showAddCartState: Boolean, isLighter: Boolean) {
        left?.let {
            // The add-to-cart state is applied before binding, so the bind call runs with that
            // state already set.
            if (showAddCartState) {
                leftView?.showAddCartState()
            }
            leftView?.bindAllDetail(it, isLighter)
        }
        right?.let {
            if (showAddCartState) {
                rightView?.showAddCartState()
            }
            rightView?.bindAllDetail(it, isLighter)
        }
    }

    fun bindProductListItem(left: ProductListItem?, right: ProductListItem?,
                            showAddCartState: Boolean, isLighter: Boolean) {
        left?.let {
            if (showAddCartState) {
                leftView?.showAddCartState()
            }
            leftView?.bindListItem(it, isLighter)
        }
        right?.let {
            if (showAddCartState) {
                rightView?.showAddCartState()
            }
            rightView?.bindListItem(it, isLighter)
        }
    }

    fun bindProductListItemV2(left: ProductListItemV2?, right: ProductListItemV2?,
                              isLighter: Boolean) {
        left?.let {
            // Both sides pass a fixed false as the middle argument, so callers cannot change it.
            leftView?.bindListItemV2(it, false, isLighter)
        }
        right?.let {
            rightView?.bindListItemV2(it, false, isLighter)
        }
    }

    /**
     * The countdown row becomes visible even when event or currentTime is null or eventTime is
     * empty. In those cases the text keeps its previous value.
     */
    fun updateCountdown(event: SalesEvent?, currentTime: Date?) {
        timeLayout?.visibility = VISIBLE
        if (event != null && !event.eventTime.isNullOrEmpty() && currentTime != null) {
            val serverTime = DateUtils.parseDateTime(event.serverTime)
            val eventTime = DateUtils.parseDateTime(event.eventTime)
            // Time left until the event, as the server saw it when serverTime was stamped.
            val gapTime = eventTime.time - serverTime.time
            // How long ago, by the device clock, currentTime was recorded, which ages the server
            // gap. Example: event at 10:00 and server at 09:00 give 3,600,000 ms. With 30 s
            // elapsed (30,000 ms), leftTime is 3,570,000 ms and a countdown starts.
            val deviceTime = DateUtils.nowGmt().time - currentTime.time
            val leftTime = gapTime - deviceTime
            // An event more than a day away gets no timer, only the end date. Exactly one day or
            // less, including negative values, goes to startCountdown.
            if (leftTime > dayMillis) {
                clearTimer()
                // rawOffset is the default zone's standard offset, without daylight saving. The
                // event instant is shifted by it before it is formatted.
                val gmtOffset = TimeZone.getDefault().rawOffset
                val localEventDate = Date(eventTime.time + gmtOffset.toLong())
                timeView?.text = AppUtils.getString(R.string.end_time).plus(" ")
                    .plus(AppUtils.getSlashDateMinuteFormat().format(localEventDate))
            } else {
                startCountdown(leftTime)
            }
        }
    }

    /**
     * Passes the thumbnail count to both item views. stopAnimation clears those thumbnails again.
     */
    fun setColorSize(colorSize: Int) {
        leftView?.createColorThumbnails(colorSize)
        rightView?.createColorThumbnails(colorSize)
    }

    fun setLeftAddImageViewLight(shouldLight: Boolean) {
        leftView?.let {
            it.setAddImageViewLight(shouldLight)
        }
    }

    fun setLeftAddImageViewOnClickListener(l: OnClickListener) {
        leftView?.let {
            it.setAddImageViewOnClickListener(l)
        }
    }

    fun setLeftImageViewOnClickListener(l: OnClickListener) {
        leftView?.let {
            it.setImageViewOnClickListener(l)
        }
    }

    /**
     * One listener covers the item's background, image and add button alike. The per-part setters
     * let callers split them.
     */
    fun setLeftViewOnClickListener(l: OnClickListener) {
        leftView?.let {
            it.setGroundOnClickListener(l)
            it.setImageViewOnClickListener(l)
            it.setAddImageViewOnClickListener(l)
        }
    }

    fun setRightAddImageViewLight(shouldLight: Boolean) {
        rightView?.let {
            it.setAddImageViewLight(shouldLight)
        }
    }

    fun setRightAddImageViewOnClickListener(l: OnClickListener) {
        rightView?.let {
            it.setAddImageViewOnClickListener(l)
        }
    }

    fun setRightImageViewOnClickListener(l: OnClickListener) {
        rightView?.let {
            it.setImageViewOnClickListener(l)
        }
    }

    fun setRightViewOnClickListener(l: OnClickListener) {
        rightView?.let {
            it.setGroundOnClickListener(l)
            it.setImageViewOnClickListener(l)
            it.setAddImageViewOnClickListener(l)
        }
    }

    fun setTitle(text: String) {
        titleView?.text = text
    }

    /**
     * Replaces the title's layout params entirely. margin is taken in dp for the top, the bottom
     * is fixed at 13 dp, and the title is centered horizontally in topLayout. Until this runs, the
     * title keeps the default params from addView.
     */
    fun setTitleMargin(margin: Int) {
        val layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(0, AppUtils.dpToPx(margin.toFloat()), 0, AppUtils.dpToPx(13.0f))
        layoutParams.addRule(CENTER_HORIZONTAL)
        titleView?.layoutParams = layoutParams
    }

    fun setTitleShow(show: Boolean) {
        titleView?.let {
            it.visibility = if (show) VISIBLE else GONE
        }
    }

    /**
     * height is in pixels and is written into the existing params object.
     */
    fun setTopHeight(height: Int) {
        topLayout?.layoutParams?.let {
            it.height = height
        }
    }

    // -------------------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------------------

    private fun clearTimer() {
        // Blanks the text and cancels any timer. The countDownTimer reference itself is kept.
        timeView?.let {
            it.text = ""
        }
        countDownTimer?.cancel()
    }

    private fun createBottomLayout() {
        bottomLayout = RelativeLayout(context)
        bottomLayout?.let {
            it.id = generateViewId()
            val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    AppUtils.dpToPx(18.0f)
            )
            // Placed under middleLayout, so createMiddleLayout must run first.
            layoutParams.addRule(BELOW, middleLayout?.id ?: 0)
            it.layoutParams = layoutParams
            addView(it)
        }
    }

    private fun createTimeLayout() {
        timeLayout = RelativeLayout(context)
        timeLayout?.let {
            it.id = generateViewId()
            // Hidden until updateCountdown shows it. hideTimeLayout hides it again.
            it.visibility = GONE
            val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    AppUtils.dpToPx(46.0f)
            )
            layoutParams.addRule(CENTER_IN_PARENT)
            it.layoutParams = layoutParams
            topLayout?.addView(it)
        }
    }

    private fun initBackground() {
        setBackgroundColor(
                AppUtils.getColor(R.color.white)
        )
    }

    private fun createMiddleLayout() {
        middleLayout = RelativeLayout(context)
        middleLayout?.let {
            it.id = generateViewId()
            val layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )
            // Stacks under topLayout, whose height can change through setTopHeight.
            layoutParams.addRule(BELOW, topLayout?.id ?: 0)
            it.layoutParams = layoutParams
            addView(it)
        }
    }

    private fun createLeftView() {
        leftView = ModelProductItemView(context)
        leftView?.let {
            it.id = generateViewId()
            val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            )
            // Only a left margin, so the left item hugs the left edge of middleLayout.
            layoutParams.setMargins(
                    AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                    0,
                    0,
                    0
            )
            it.layoutParams = layoutParams
            middleLayout?.addView(it)
        }
    }

    private fun createRightView() {
        rightView = ModelProductItemView(context)
        rightView?.let {
            it.id = generateViewId()
            val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            )
            layoutParams.setMargins(
                    0,
                    0,
                    AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                    0
            )
            // Mirrors the left item: right margin plus ALIGN_PARENT_RIGHT puts it at the far edge.
            layoutParams.addRule(ALIGN_PARENT_RIGHT)
            it.layoutParams = layoutParams
            middleLayout?.addView(it)
        }
    }

    private fun createTimeView() {
        timeView = ZalrirexTextView(context)
        timeView?.let {
            it.id = generateViewId()
            it.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    AppUtils.getDimenPx(R.dimen.font_medium).toFloat()
            )
            it.setTextColor(
                    AppUtils.getColor(R.color.gray_b)
            )
            // One line with an end ellipsis keeps a long end date or countdown text in a single
            // row inside the 46 dp time layout.
            it.maxLines = 1
            it.ellipsize = TextUtils.TruncateAt.END
            it.gravity = Gravity.CENTER

            val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT
            )
            layoutParams.addRule(CENTER_VERTICAL)

            it.layoutParams = layoutParams
            timeLayout?.addView(it)
        }
    }

    private fun createTitleView() {
        titleView = ZalrirexTextView(context)
        titleView?.let {
            it.id = generateViewId()
            it.setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    AppUtils.getDimenPx(R.dimen.font_large).toFloat()
            )
            it.setTextColor(
                    AppUtils.getColor(R.color.black)
            )
            it.gravity = Gravity.CENTER
            // Hidden until setTitleShow(true).
            it.visibility = GONE
            topLayout?.addView(it)
        }
    }

    private fun createTopLayout() {
        topLayout = RelativeLayout(context)
        topLayout?.let {
            it.id = generateViewId()
            it.layoutParams = LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT
            )
            addView(it)
        }
    }

    private fun startCountdown(time: Long) {
        // Cancels first, so repeated updateCountdown calls never leave two timers writing to
        // timeView.
        countDownTimer?.cancel()
        timeView?.text = ""
        // Under 5 seconds, including zero or negative values, no timer runs and the ending message
        // shows at once.
        if (time >= 5000) {
            // Ticks every 100 ms, so the seconds field changes within a tenth of a second of each
            // real boundary.
            countDownTimer = object : CountDownTimer(time, 100) {
                // When the time runs out, the ending message replaces the countdown text.
                override fun onFinish() {
                    timeView?.text = ""
                    timeView?.text = AppUtils.getString(R.string.coming_to_end)
                    countDownTimer?.cancel()
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Whole days are dropped, so only hours, minutes and seconds are shown.
                    // Example: 90,061,500 ms leaves 3,661,500 ms after one day. That gives hour 1,
                    // then 61,500 ms gives minute 1, then 1,500 ms gives second 1, shown as
                    // 01:01:01.
                    val dayTime = millisUntilFinished / dayMillis * dayMillis
                    val newUntilFinished = millisUntilFinished - dayTime
                    val hourTime = 60 * 60 * 1000
                    val hour = newUntilFinished / hourTime
                    val newHourFinished = newUntilFinished - hour * hourTime
                    val minuteTime = 60 * 1000
                    val minute = newHourFinished / minuteTime
                    val second = newHourFinished - minute * minuteTime

                    timeView?.text = AppUtils.getString(R.string.time_left).plus(" ") +
                            String.format("%02d", hour) + ":" +
                            String.format("%02d", minute) + ":" +
                            String.format("%02d", (second / 1000))
                }
            }.start()
        } else {
            timeView?.text = ""
            timeView?.text = AppUtils.getString(R.string.coming_to_end)
        }
    }
}
