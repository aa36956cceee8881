package util

/**
 * What the app's standard alert shows, from the top: a glyph or heading ([titleResId], a string
 * such as an icon glyph, at [titleSize] px; a style resource styles the [title] instead), the
 * [title], the message, then the buttons: the confirm button ([positiveButtonText], else OK) and,
 * with [showCancel] or a [negativeButtonText], the cancel button ([negativeButtonText], else
 * Cancel). [cancelable] lets back close it; [textColor] (a colour resource) colours the title and
 * message; [contentTextSize] (px) and [useMonospaceContent] set the message's type. The corner
 * radius is in pixels.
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
