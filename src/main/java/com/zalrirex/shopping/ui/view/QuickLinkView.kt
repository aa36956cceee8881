package com.zalrirex.shopping.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.navigation.Navigation
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.product.ProductFragmentDirections
import main.MainViewModel
import util.NavigationHelper

/**
 * Quick links of the K lists: back to the home tab, and the cart. [bind] gives the position the
 * screen reports (a scroll offset or a page): the links show from position 0 on.
 */
class QuickLinkView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : LinearLayout(context, attrs) {

    private var viewModel: MainViewModel? = null

    init {
        gravity = Gravity.END
        addView(link(R.string.quick_link_home) {
            val nav = Navigation.findNavController(this)
            viewModel?.let { NavigationHelper.navigateHome(nav, it) } ?: nav.popBackStack(R.id.homeFragment, false)
        })
        addView(link(R.string.quick_link_cart) {
            NavigationHelper.navigate(Navigation.findNavController(this), ProductFragmentDirections.toCart(true))
        })
    }

    fun bind(position: Int, viewModel: MainViewModel) {
        this.viewModel = viewModel
        isVisible = position >= 0
    }

    private fun link(text: Int, onClick: () -> Unit) = TextView(context).apply {
        setText(text)
        setPadding(24, 8, 24, 8)
        setTextColor(context.getColor(R.color.link_blue))
        setOnClickListener { onClick() }
    }
}
