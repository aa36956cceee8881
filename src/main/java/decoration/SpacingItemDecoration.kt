package decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** The same space around every cell of a list or grid; bottom alone puts the space below each cell only. */
class SpacingItemDecoration(private val space: Int = 0, private val bottom: Int = space / 2) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(space / 2, space / 2, space / 2, bottom)
    }
}
