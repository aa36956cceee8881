/*
 * Reads the order's return id from navigation arguments. A missing "returnId" key becomes an empty
 * string.
 */
package com.zalrirex.shopping.ui.returns

import android.os.Bundle
import androidx.navigation.NavArgs

/** The order whose returns are shown. */
data class ReturnArgs(val returnId: String = "") : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ReturnArgs = ReturnArgs(bundle.getString("returnId").orEmpty())
    }
}
