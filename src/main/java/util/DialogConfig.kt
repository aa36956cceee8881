package util

/**
 * What the app's standard alert shows: a title (a string resource, or text), a message, one or
 * two buttons, and whether a tap outside or back closes it. The corner radius is in pixels.
 */
data class DialogConfig(
    val titleResId: Int = 0,
    val cornerRadiusDp: Float = 0f,
    val title: String? = null,
    val messageText: CharSequence? = null,
    val cancelable: Boolean = true,
    val negativeButtonText: String? = null,
    val positiveButtonText: String? = null,
)
