package com.zalrirex.shopping.ui.view

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.zalrirex.shopping.R
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import kotlin.reflect.KProperty
import com.zalrirex.shopping.ui.view.DialogCallback
import util.DialogFactory
import util.setSize
import listener.StepperListener

class Stepper @JvmOverloads constructor(
        context           : Context,
        attrs             : AttributeSet? = null,
        defStyleAttr      : Int           = 0): ConstraintLayout(context, attrs, defStyleAttr) {

    companion object

    //region delegated properties

    /** Maximum value allowed in the stepper. A value of 0 disables the stepper. Values
        above 50 are capped; if not set, the maximum value is 50. */
    var maxValue: Int = 50
    set(value) {
        // Values above 50 are capped, so assigning 80 stores 50. The property's own initial value
        // never runs this setter.
        field = min(value, 50)
        when {
            // Disabling runs the overridden setEnabled, which redraws the text colour and both
            // icons for the disabled state.
            field == 0 ->
                isEnabled = false
            // The count is not lowered here, so a count above the new maximum stays as it is and
            // only the plus icon changes to its end state.
            count >= field ->
                plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light_max else R.drawable.i__stepper_plus_dark_max)
            else ->
                plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light else R.drawable.i__stepper_plus_dark)
        }
    }

    /** Title for the dialog shown when the number view is touched. */
    var dialogTitle  : Int     = R.string.stepper_dialog_title
    /** When true, touching the number view does not open the dialog. Enabling it
        makes the number view directly editable; typed values are limited to
        <code>maxValue</code>. Default is false. */
    var blockDialog  : Boolean = false
    set(value) {
        // Only true changes the number view. Assigning false changes only the field.
        if (value) {
            number.isFocusable = true
            number.isFocusableInTouchMode = true
            number.isCursorVisible = true
            number.addTextChangedListener(object: TextWatcher {
                override fun afterTextChanged(s: Editable?) {}

                override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                ) {}

                override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                ) {
                    // The watcher detaches itself because assigning count calls setText on this
                    // view, which would fire this callback again.
                    number.removeTextChangedListener(this)
                    // Text that does not parse, including empty text, is ignored and the count
                    // stays unchanged.
                    s.toString().toIntOrNull()?.let {
                        if (it > maxValue)
                            listener?.onMaxExceeded(this@Stepper, it)
                        // Typing 75 with a maximum of 50 reports 75 and stores 50. There is no
                        // lower clamp here, so a typed 0 is stored.
                        this@Stepper.count = min(it, maxValue)
                    }
                    number.addTextChangedListener(this)
                    // setText leaves the cursor at the start, so it is moved to the end to keep
                    // typing after the digits.
                    number.setSelection(number.text.length)
                }

            })
        }
        field = value
    }

    /** Current number of the stepper. Every change updates the number text and the
        icons of the minus and plus buttons. */
    var count        : Int     by Delegates
            .observable(-1) {
            // Delegates.observable runs this on every assignment, even when the value is
            // unchanged. Inside it, count already holds newValue.
            _: KProperty<*>, _: Int, newValue: Int ->
        number.setText(newValue.toString())
        if (isEnabled && (count != 1 || count != maxValue)) {
            when {
                // At 1 or below, the minus icon shows its end state.
                newValue <= 1 -> {
                    minus.setImageResource(if (lightTheme) R.drawable.i__stepper_minus_light_min else R.drawable.i__stepper_minus_dark_min)
                    plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light else R.drawable.i__stepper_plus_dark)
                }
                newValue >= maxValue -> {
                    minus.setImageResource(if (lightTheme) R.drawable.i__stepper_minus_light else R.drawable.i__stepper_minus_dark)
                    plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light_max else R.drawable.i__stepper_plus_dark_max)
                }
                else    -> {
                    minus.setImageResource(if (lightTheme) R.drawable.i__stepper_minus_light else R.drawable.i__stepper_minus_dark)
                    plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light else R.drawable.i__stepper_plus_dark)
                }
            }
        } else {
            // A disabled stepper shows end-state icons on both buttons.
            minus.setImageResource(if (lightTheme) R.drawable.i__stepper_minus_light_min else R.drawable.i__stepper_minus_dark_min)
            plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light_max else R.drawable.i__stepper_plus_dark_max)
        }
    }

    /** Specifies whether the light theme should be used to display the stepper. If not set,
        the light theme is used. */
    var lightTheme : Boolean = true
    set(value) {
        // The field is stored before setTheme runs, so the icons are drawn for the new theme.
        field = value
        setTheme(value)
    }

    /** Listener that is informed about stepper state changes. */
    var listener: StepperListener? = null

    //endregion

    //region internal properties

    /** Dialog displaying the number input. */
    var dialog: AlertDialog? = null

    /**
     * These lookups resolve on first use, which must come after the layout is inflated in init.
     */
    private val  minusBg       : View      by lazy { findViewById<View>(R.id.minus_background) }
    private val  minus         : ImageView by lazy { findViewById<ImageView>(R.id.minus) }
    private val  plusBg        : View      by lazy { findViewById<View>(R.id.plus_background) }
    private val  plus          : ImageView by lazy { findViewById<ImageView>(R.id.plus) }
    private val  number        : EditText  by lazy { findViewById<EditText>(R.id.number) }
    private val  textColor     : Int       by lazy { ContextCompat.getColor(context, R.color.strong) }
    private val  lightColor    : Int       by lazy { ContextCompat.getColor(context, R.color.weak) }

    //endregion

    init {
        // Inflating must come first because the count observer reads number, minus and plus.
        inflate(context, R.layout.v__stepper, this)
        // This moves the count off its -1 start value and draws the initial text and icons.
        // lightTheme keeps its default without running setTheme.
        count = 1
        minusBg  .setOnClickListener   { decrement(it) }
        plusBg   .setOnClickListener   { increment(it) }
        number   .setOnClickListener   { showDialog(it) }
    }

    /** Handles a click on the minus button: lowers the count by one while it is above 1
        and informs the listener. A disabled stepper only reports the click. */
    private fun decrement(view: View): Unit {
        if (!isEnabled)
            listener?.onDisabledClick(this)
        else if (count > 1) {
            count -= 1
            listener?.onCountChanged(this, count)
        }
    }

    /** Handles a click on the plus button: raises the count by one below the maximum and
        informs the listener, otherwise reports that the maximum is reached. A disabled
        stepper only reports the click. */
    private fun increment(view: View): Unit {
        if (!isEnabled)
            listener?.onDisabledClick(this)
        else if (count >= maxValue)
            listener?.onMaxReached(this)
        else {
            count += 1
            listener?.onCountChanged(this, count)
        }
    }

    /** Handles a click on the number view. Unless <code>blockDialog</code> is set, the
        number dialog is shown; a disabled stepper only reports the click. The listener
        is informed about the count chosen in the dialog. */
    private fun showDialog(view: View): Unit {
        if (!isEnabled)
            listener?.onDisabledClick(this)
        else if (!this.blockDialog) {
            // The previous dialog is dismissed before it is replaced, so at most one stays open.
            dialog?.dismiss()
            dialog = DialogFactory.createNumberDialog(
                    this.context,
                    this.dialogTitle,
                    maxValue,
                    count, object : DialogCallback {
                override fun onMaxExceeded(view: Stepper, value: Int) {
                    listener?.onMaxExceeded(view, value)
                }

                override fun onCountSet(count: Int) {
                    // Dialog values below 1 become 1, so a returned 0 is stored as 1.
                    this@Stepper.count = max(count, 1)
                    listener?.onCountChanged(this@Stepper, this@Stepper.count)
                }

            })
        }
    }

    private fun setTheme(light: Boolean): Unit {
        val buttonSize: Int = resources.getDimensionPixelSize(
                if (light) R.dimen.l_stepper_button_size else R.dimen.d_stepper_button_size)
        val buttonMargin: Int = resources.getDimensionPixelSize(
                if (light) R.dimen.l_stepper_button_margin else R.dimen.d_stepper_button_margin)
        minusBg.setBackgroundResource(if (light) R.drawable.i__stepper_background_round_light else R.drawable.i__stepper_background_round_dark)
        minusBg.setSize(buttonSize, buttonMargin)
        plusBg.setBackgroundResource(if (light) R.drawable.i__stepper_plus_background_light else R.drawable.i__stepper_plus_background_dark)
        plusBg.setSize(buttonSize, buttonMargin)
        number.setBackgroundResource(if (light) R.drawable.i__stepper_background_light else R.drawable.i__stepper_background_dark)
        // getDimension already returns pixels, so the size is applied as pixels to avoid scaling
        // it a second time.
        number.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(if (light) R.dimen.l_stepper_text_size else R.dimen.d_stepper_text_size))
        // Reassigning count runs the observer, which redraws the icons for the count and enabled state.
        count = count
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // This redraws the text colour and icons immediately for the new enabled state.
        count.let {
            number.setTextColor(if (enabled) textColor else lightColor)
            when {
                !enabled -> {
                    minus.setImageResource(if (lightTheme) R.drawable.i__stepper_minus_light_min else R.drawable.i__stepper_minus_dark_min)
                    plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light_max else R.drawable.i__stepper_plus_dark_max)
                }
                it <= 1 -> {
                    minus.setImageResource(if (lightTheme) R.drawable.i__stepper_minus_light_min else R.drawable.i__stepper_minus_dark_min)
                    plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light else R.drawable.i__stepper_plus_dark)
                }
                else            -> {
                    when {
                        it >= maxValue -> {
                            minus.setImageResource(if (lightTheme) R.drawable.i__stepper_minus_light else R.drawable.i__stepper_minus_dark)
                            plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light_max else R.drawable.i__stepper_plus_dark_max)
                        }
                        else    -> {
                            minus.setImageResource(if (lightTheme) R.drawable.i__stepper_minus_light else R.drawable.i__stepper_minus_dark)
                            plus.setImageResource(if (lightTheme) R.drawable.i__stepper_plus_light else R.drawable.i__stepper_plus_dark)
                        }
                    }
                }
            }
        }
        // Assigning -1 and then the old value runs the observer twice. The second run redraws the
        // text and icons under the new isEnabled.
        count.let {
            count = -1
            count = it
        }
    }
}
