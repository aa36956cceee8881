package com.zalrirex.shopping.ui.view

/** What the stepper's number dialog reports back to the stepper. */
interface DialogCallback {
    fun onMaxExceeded(view: Stepper, value: Int)

    fun onCountSet(count: Int)
}
