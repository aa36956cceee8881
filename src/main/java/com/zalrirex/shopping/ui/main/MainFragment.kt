/*
 * Hosts the app's main screen: a four-page ViewPager2 with swiping turned off, where the bottom
 * navigation bar picks the page and tints the system bars. For the member and cart items, users
 * who are not logged in are sent to login instead. Page changes are written to the activity-scoped
 * MainViewModel. The fragment also observes that view model for home-tab requests, the cart count
 * badge, an overlay toggle and one-shot dialog events. After the view is created, pending
 * arguments are copied into the view model on the pager's next post, and a matching VIEW deep link
 * from the activity intent is opened once and then cleared.
 */
package com.zalrirex.shopping.ui.main

import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.addCallback
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import auth.AuthManager
import common.BaseFragment
import main.HomeAction
import main.MainViewModel
import catalog.CatalogFragment
import com.zalrirex.shopping.MainActivity
import com.zalrirex.shopping.R
import com.zalrirex.shopping.ui.shoppingcart.ShoppingCartFragment
import dagger.hilt.android.AndroidEntryPoint
import databinding.SearchViewModel
import datastore.DataStoreRepository
import dialog.CatalogDialog
import dialog.OffsetDialog
import dialog.RequestDialog
import home.HomeFragment
import java.time.Instant
import javax.inject.Inject
import language.LanguageDialog
import member.MemberFragment
import settings.AppSettings
import util.navigateTo
import util.openDeepLink
import util.release
import util.showBadgeCount
import util.showToast
import util.updateSystemBars

@AndroidEntryPoint(BaseFragment::class)
class MainFragment : Hilt_MainFragment<SearchViewModel>() {

    /**
     * Scoped to the activity, so this state is shared with any other fragment of the same activity
     * that asks for MainViewModel.
     */
    private val viewModel by activityViewModels<MainViewModel>()

    @Inject
    lateinit var authManager: AuthManager

    @Inject
    lateinit var appSettings: AppSettings

    @Inject
    lateinit var application: Application

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Epoch milliseconds of the previous back press. Zero means none yet, so the first press
     * always falls to the toast branch.
     */
    private var lastBackPressTime = 0L
    /**
     * Created by the first cartCount emission and cleared in onDestroyView, so each new view
     * builds its own badge.
     */
    private var cartBadgeView: TextView? = null
    /**
     * Added to the center layout only the first time the overlay is shown. It is null until then
     * and is reset along with the view.
     */
    private var overlayView: View? = null

    /**
     * Resolved on first use and then cached for the fragment's lifetime; it needs an attached
     * context at that moment.
     */
    private val unselectedColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.ui_4_b9b9b9)
    }
    private val selectedColor by lazy {
        ContextCompat.getColor(requireContext(), R.color.ui_0_000000)
    }
    /**
     * Cached by lazy, so it reflects the night mode at first access, not later changes seen by the
     * same fragment instance.
     */
    private val darkMode by lazy {
        val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
        currentNightMode == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * These getters re-read arguments on every access, so once handlePendingArguments removes a
     * key the value falls back to its default.
     */
    private val big: String
        get() = arguments?.getString("big", "") ?: ""

    private val promotionId: String
        get() = arguments?.getString("promotion_id", "") ?: ""

    /**
     * The default is "-1", which is not blank, so when this key is absent the check in
     * handlePendingArguments depends only on promotionId.
     */
    private val salesEventCategory: String
        get() = arguments?.getString("sales_event_category", "-1") ?: "-1"

    override fun inflateBinding(inflater: LayoutInflater, parent: ViewGroup?): SearchViewModel =
        SearchViewModel.inflate(inflater, parent, false)

    override fun onReload(savedInstanceState: Bundle?) {
    }

    /**
     * Activity 返回鍵事件處理
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Bound to this fragment's lifecycle, so the callback only fires while the fragment is
        // started and is removed when it is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            onBackPressed()
        }
        // 語言選擇
        dataStoreRepository.getString("laguage_select", "").let {
            // The dialog appears only when a non-null, blank value comes back; a null result skips
            // it.
            if (it != null && it.isBlank()) {
                LanguageDialog.create().display(childFragmentManager, LanguageDialog.toString())
            }
        }
    }

    override fun onDestroyView() {
        // The fragment can outlive its view and get a new one, so the pager, the listener and the
        // cached views tied to the old view are dropped here.
        binding.pager.release()
        binding.bottomNavigationView.setOnItemSelectedListener(null)
        cartBadgeView = null
        overlayView = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            with(pager) {
                // The adapter is owned by this fragment, so the pages are its child fragments.
                // Input is disabled so only the navigation bar changes pages.
                adapter = MainPagerAdapter(this@MainFragment)
                isUserInputEnabled = false
                registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                    override fun onPageSelected(position: Int) {
                        super.onPageSelected(position)
                        // Mirrors the shown page index (0 home, 1 catalog, 2 cart, 3 member) into
                        // the shared view model.
                        viewModel.currentPage.setValue(position)
                    }
                })
            }
            // Clicking the center layout opens search directly instead of selecting a menu item.
            bottomNavigationView.findViewById<View>(R.id.center_layout).setOnClickListener {
                onSearchClicked(it)
            }
            bottomNavigationView.setOnItemSelectedListener {
                onNavigationItemSelected(it)
            }
        }
        viewModel.homeTabRequest.observe(viewLifecycleOwner) {
            // 值不為 -1 時切回首頁並重設為 -1
            if (it != -1) {
                // Assigning selectedItemId runs onNavigationItemSelected for home. Resetting the
                // value keeps a later observation of the same value from switching tabs again.
                binding.bottomNavigationView.selectedItemId = R.id.nav_home
                viewModel.homeTabRequest.setValue(-1)
            }
        }
        // 購物車 badge 顯示
        viewModel.cartCount.observe(viewLifecycleOwner) {
            // The badge is inflated into the cart item's FrameLayout at end gravity on the first
            // emission only; later emissions reuse cartBadgeView.
            if (cartBadgeView == null) {
                val cartView = binding.bottomNavigationView.findViewById<FrameLayout>(R.id.nav_shoppingcart)
                val badgeView = LayoutInflater.from(context)
                    .inflate(R.layout.badge_cart_view, binding.bottomNavigationView, false)
                cartView.addView(badgeView, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    Gravity.END
                ))
                cartBadgeView = badgeView.findViewById(R.id.cart_textView)
            }
            showBadgeCount(it!!, cartBadgeView)
        }
        // 顯示畫面遮罩
        viewModel.overlayVisible.observe(viewLifecycleOwner) {
            setOverlayVisible(it)
        }
        if (!viewModel.requestDialogShown) {
            // The outer check runs once at view creation. The inner check repeats it because the
            // flag may change between subscribing and a later emission.
            viewModel.requestDialogEvent.observe(viewLifecycleOwner) { value ->
                if (value && !viewModel.requestDialogShown) {
                    RequestDialog().showDialog(viewLifecycleOwner.lifecycleScope, childFragmentManager, RequestDialog::class.simpleName)
                }
            }
        }
        if (!viewModel.offsetDialogShown) {
            viewModel.offsetDialogEvent.observe(viewLifecycleOwner) {
                if (it && !viewModel.offsetDialogShown) {
                    // A false or null usePeekHeight gives an offset of 0; only true passes the
                    // peek-height dimension.
                    val size = if (viewModel.usePeekHeight.value == true)
                        resources.getDimensionPixelSize(R.dimen.bottom_sheet_peek_height) else 0
                    OffsetDialog.newInstance(size).showDialog(viewLifecycleOwner.lifecycleScope, childFragmentManager, OffsetDialog::class.simpleName)
                }
            }
        }
        // Posted to the pager instead of run inline, so the arguments reach the view model after
        // onViewCreated has finished.
        binding.pager.post {
            handlePendingArguments()
        }
        // Deep link 處理
        handleDeepLink()
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // 未登入時購物車與會員分頁改選首頁
        with(binding.bottomNavigationView) {
            // A restored selection may point at member or cart while logged out. Assigning
            // selectedItemId runs the normal selection logic for the chosen item.
            when (selectedItemId) {
                R.id.nav_member -> selectedItemId = if (authManager.isLoggedIn()) R.id.nav_member else R.id.nav_home
                R.id.nav_shoppingcart -> selectedItemId = if (authManager.isLoggedIn()) R.id.nav_shoppingcart else R.id.nav_home
            }
        }
    }

    /**
     * deepLink 動態連結處理
     */
    private fun handleDeepLink() {
        val intent = activity?.intent ?: return
        // A null data Uri becomes the text "null" here, which does not contain the host, so no
        // link is opened.
        val deepLink = "${intent.data}"
        val mainActivity = activity as? MainActivity
        if (Intent.ACTION_VIEW == intent.action && deepLink.contains("store.example")) {
            // 與 MainActivity 記錄的連結相同時不再開啟
            if (mainActivity?.lastUrl != deepLink) {
                view?.openDeepLink(deepLink, getRepository())
            }
            // Swaps in an empty intent so that recreating this view does not open the same link
            // again.
            activity?.intent = Intent()
        }
    }

    /**
     * arguments 傳入參數處理
     */
    private fun handlePendingArguments() {
        // Each argument is consumed once: it is removed after being forwarded, so a recreated view
        // does not send it again.
        if (big.isNotBlank()) {
            viewModel.bigArgument.setValue(big)
            arguments?.remove("big")
        }
        if (salesEventCategory.isNotBlank() && promotionId.isNotEmpty()) {
            viewModel.promotion.setValue(Pair(salesEventCategory, promotionId))
            arguments?.remove("sales_event_category")
            arguments?.remove("promotion_id")
        }
    }

    /**
     * Activity 返雙擊鍵事件處理
     */
    private fun onBackPressed() {
        val currentTime = Instant.now().toEpochMilli()
        // Example: presses at 10,000 and 11,500 ms give 12,000 > 11,500, so the activity finishes.
        // A press at 13,000 after 10,000 shows the toast instead, and the window restarts from
        // 13,000.
        if (lastBackPressTime + 2000L > currentTime) {
            requireActivity().finish()
        } else {
            requireContext().showToast(getString(R.string.exit_str))
        }
        lastBackPressTime = currentTime
    }

    private fun onSearchClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        findNavController().navigateTo(MainFragmentDirections.actionToSearch())
    }

    /**
     * BottomNavigation 點擊事件處理
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        // setMenuCheckable is public and may have turned checking off; any selection turns it back
        // on.
        setMenuCheckable(true)
        when (item.itemId) {
            R.id.nav_home -> {
                activity?.window?.updateSystemBars(darkMode, unselectedColor)
                // The indexes follow MainPagerAdapter; false switches pages without the scroll
                // animation.
                binding.pager.setCurrentItem(0, false)
                viewModel.homeAction.setValue(HomeAction.BACK_HOME_KEEP_SCROLL)
            }
            R.id.nav_catalog -> {
                activity?.window?.updateSystemBars(darkMode, unselectedColor)
                binding.pager.setCurrentItem(1, false)
                showCatalogDialog()
            }
            R.id.nav_member -> {
                if (authManager.isLoggedIn()) {
                    // Unlike the other pages, the member page passes true and selectedColor
                    // instead of darkMode and unselectedColor.
                    activity?.window?.updateSystemBars(true, selectedColor)
                    binding.pager.setCurrentItem(3, false)
                } else {
                    findNavController().navigateTo(MainFragmentDirections.actionToLogin())
                }
            }
            R.id.nav_shoppingcart -> {
                if (authManager.isLoggedIn()) {
                    activity?.window?.updateSystemBars(darkMode, unselectedColor)
                    binding.pager.setCurrentItem(2, false)
                } else {
                    findNavController().navigateTo(MainFragmentDirections.actionToLogin())
                }
            }
        }
        // Returning true marks the tapped item as selected, even when the branch navigated to
        // login instead of switching pages.
        return true
    }

    /**
     * 導覽列是否可點選 (true, 可選, false, 不可選)
     */
    fun setMenuCheckable(isCheckable: Boolean) {
        // Group 0 is made exclusive, so at most one item is checked; passing false leaves no item
        // shown as checked.
        binding.bottomNavigationView.menu.setGroupCheckable(0, isCheckable, true)
    }

    /**
     * 切換畫面遮罩
     */
    private fun setOverlayVisible(visible: Boolean) {
        // The overlay is inflated only when it is first shown, so a hide request before that does
        // nothing.
        if (overlayView == null && visible) {
            overlayView = LayoutInflater.from(context).inflate(R.layout.overlay_view, binding.bottomNavigationView, false)
            binding.bottomNavigationView.findViewById<FrameLayout>(R.id.center_layout).addView(overlayView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            ))
        }
        overlayView?.isVisible = visible
    }

    private fun showCatalogDialog() {
        // The dialog opens only while the shared flag reports it has not been shown.
        if (!viewModel.catalogDialogShown) {
            CatalogDialog().showDialog(viewLifecycleOwner.lifecycleScope, childFragmentManager, CatalogDialog::class.simpleName)
        }
    }

    override fun getScreenName() = "MainFragment"

    override fun getRepository() = dataStoreRepository

    /**
     * 主頁 ViewPager2 各分頁 Fragment
     */
    private class MainPagerAdapter(fa: Fragment) : FragmentStateAdapter(fa) {

        /**
         * Fixed at four pages, matching the indexes used by onNavigationItemSelected.
         */
        override fun getItemCount(): Int = 4

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> HomeFragment()
                1 -> CatalogFragment()
                2 -> ShoppingCartFragment().apply {
                    // The cart page is the only one given an arguments Bundle, and it starts
                    // empty.
                    arguments = Bundle()
                }
                3 -> MemberFragment()
                else -> HomeFragment()
            }
        }

        companion object
    }

    companion object
}
