package base

import android.os.Bundle
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import common.BaseFragment
import source.PageSource

/**
 * Base of the screens that show products in tabs, one page per category: the pager and its tabs,
 * the category shown (kept in the arguments under key_current_category, so it is shown again when
 * the screen comes back), and the mode button that switches the pages' grid between two columns
 * and one.
 */
abstract class CategoryPagerFragment<VB : ViewBinding> : BaseFragment<VB>() {

    abstract val pager: ViewPager2

    abstract val modeView: ImageView

    abstract fun dataSource(): PageSource

    /** Starts loading the categories; called from [initViews]. */
    abstract fun observeData()

    private var categories: List<String> = emptyList()
    private var mediator: TabLayoutMediator? = null

    private val pageChange = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            categories.getOrNull(position)?.let { arguments = (arguments ?: Bundle()).apply { putString(KEY_CURRENT_CATEGORY, it) } }
        }
    }

    fun initViews() {
        pager.offscreenPageLimit = 1
        pager.registerOnPageChangeCallback(pageChange)
        val source = dataSource()
        modeView.setOnClickListener { source.mode.value = if (source.mode.value == 1) 0 else 1 }
        source.mode.observe(viewLifecycleOwner) { modeView.isActivated = it == 1 }
        observeData()
    }

    fun currentCategory(): String = arguments?.getString(KEY_CURRENT_CATEGORY).orEmpty()

    fun updateCategories(ids: List<String>) {
        categories = ids
    }

    fun attachTabs(tabLayout: TabLayout, configure: (TabLayout.Tab, Int) -> Unit) {
        mediator?.detach()
        mediator = TabLayoutMediator(tabLayout, pager, configure).also { it.attach() }
    }

    fun notifyPagesReady() {
        dataSource().pagesReady()
    }

    fun isViewActive(): Boolean = isViewAlive()

    override fun onDestroyView() {
        mediator?.detach()
        mediator = null
        pager.unregisterOnPageChangeCallback(pageChange)
        pager.adapter = null
        super.onDestroyView()
    }

    companion object {
        const val KEY_CURRENT_CATEGORY = "key_current_category"
    }
}
