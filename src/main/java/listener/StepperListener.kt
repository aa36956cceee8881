package listener

import com.zalrirex.shopping.ui.view.Stepper

/** Told about a stepper's changes and refused taps. */
interface StepperListener {
    fun onMaxExceeded(view: Stepper, value: Int)

    fun onDisabledClick(view: Stepper)

    fun onCountChanged(view: Stepper, count: Int)

    fun onMaxReached(view: Stepper)
}
