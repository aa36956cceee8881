package util

/**
 * What the app's standard alert shows, from the top: [titleResId], a string (an icon glyph or a
 * heading) at [titleSize] px (within the dialog's width and not below the message's size), or a
 * style for the [title]; the title; the message; the confirm button ([positiveButtonText], else
 * OK) and, with [showCancel] or a [negativeButtonText], the cancel button. [textColor] (a colour
 * resource) colours the title and message; [contentTextSize] (px) and [useMonospaceContent] set
 * the message's type. The corner radius is in pixels.
 */
data class DialogConfig(
    val titleResId: Int = 0,
    val titleSize: Float = 0f,
    val title: String? = null,
    val messageText: CharSequence? = null,
    val showCancel: Boolean = false,
    val positiveButtonText: String? = null,
    val negativeButtonText: String? = null,
    val cancelable: Boolean = true,
    val cornerRadiusDp: Float = 0f,
    val textColor: Int = 0,
    val contentTextSize: Float = 0f,
    val useMonospaceContent: Boolean = false,
)
