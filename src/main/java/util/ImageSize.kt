package util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import com.zalrirex.shopping.R

/** How large a picture is loaded. */
enum class ImageSize(val pixels: Int) {
    ORIGINAL(Target.SIZE_ORIGINAL),
}

/** Shows the picture [hash] (a shop picture, or any URL or content URI). */
fun ImageView.loadImage(hash: String, size: ImageSize) {
    if (hash.isBlank()) return
    Glide.with(this).load(imageUrl(hash)).override(size.pixels).into(this)
}

/** The member's card type as the profile shows it ("Member" before a card is issued). */
fun displayPickerVersion(cardType: String, context: Context): String =
    if (cardType.isBlank()) context.getString(R.string.member) else context.getString(R.string.member_card_type, cardType)
