package extensions

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import proto.Review
import proto.ReviewPage

/** The reviews of a page, in the order shown. */
fun ReviewPage.toRatingItems(context: Context): List<Review> = reviewsList

/** A list of the K screens: fixed size off, no change animations (items are replaced, not moved). */
fun RecyclerView.setupDefaults() {
    itemAnimator = null
    setHasFixedSize(false)
}
