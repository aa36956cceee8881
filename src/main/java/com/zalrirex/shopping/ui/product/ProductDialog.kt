package com.zalrirex.shopping.ui.product

import androidx.fragment.app.DialogFragment
import util.imageUrl

/** Pictures given by their hashes (or addresses), full screen: an [ImagePreviewDialog] of them. */
class ProductDialog private constructor() {
    companion object {
        /** The pictures [hashes] (with their [titles] and [names]), opened on [index]. */
        fun newInstance(index: Int, titles: ArrayList<String>, hashes: ArrayList<String>, names: ArrayList<String>): DialogFragment =
            ImagePreviewDialog.newInstance(index, titles, names, ArrayList(hashes.map { imageUrl(it) }))
    }
}
