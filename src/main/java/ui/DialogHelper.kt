package ui

import android.os.Bundle

/**
 * The screen contract of the K fragments (the base fragment implements it): the name the
 * Tracker reports when the screen is entered and left, and the call MainActivity makes when a
 * queued fragment's pending dialog is confirmed.
 */
interface DialogHelper {
    fun getScreenName(): String

    fun onPendingShown(bundle: Bundle) {}
}
