package com.zalrirex.shopping.ui.order.detail

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** The order detail's actions (res/xml/nav_graph.xml). */
object OrderDetailDirections {
    /** A web page (not a link of the app) in the web view. */
    fun toUrl(url: String): NavDirections = object : NavDirections {
        override val actionId = R.id.to_url
        override val arguments = Bundle().apply { putString("url", url) }
    }
}
