/*
 * Holds one SwipeRefreshLayout, either supplied by the caller or created on demand from a Context.
 * It applies the app's brown progress colour to that layout and wires a Callable as its refresh
 * action. The reference stays until it is cleared, and the next lookup after that builds a new
 * layout.
 */
package app.ui.view

import android.content.Context
import android.widget.RelativeLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.util.concurrent.Callable
import tw.com.zalrirex.shopping.R

class SwipeRefreshController {
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    private fun invokeCallable(func: Callable<Void>) {
        func.call()
    }

    private fun applyColorScheme() {
        swipeRefreshLayout?.setColorSchemeResources(R.color.zalrirex_brown)
    }

    private fun createSwipeRefreshLayout(context: Context) {
        swipeRefreshLayout = SwipeRefreshLayout(context)
        applyColorScheme()
        swipeRefreshLayout?.layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
    }

    fun setSwipeRefreshLayout(swipeRefreshLayout: SwipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout
        applyColorScheme()
    }

    fun clearSwipeRefreshLayout() {
        swipeRefreshLayout = null
    }

    fun stopRefreshing() {
        swipeRefreshLayout?.isRefreshing = false
    }

    fun setRefreshAction(context: Context, func: Callable<Void>) {
        getSwipeRefreshLayout(context).setOnRefreshListener { invokeCallable(func) }
    }

    /**
     * When no layout is held, this creates one, colours it, gives it MATCH_PARENT RelativeLayout
     * params and stores it, then returns that stored instance. The fallback constructor after the
     * let only runs if the field is still null.
     */
    fun getSwipeRefreshLayout(context: Context): SwipeRefreshLayout =
        this.swipeRefreshLayout
            ?: createSwipeRefreshLayout(context).let {
                swipeRefreshLayout ?: SwipeRefreshLayout(context)
            }
}
