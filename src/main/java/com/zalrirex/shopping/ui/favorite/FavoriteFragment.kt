/*
 * Hosts a two-page pager with tabs: a favorites list at position 0 and an arrivals list at any
 * other position, plus an action button that opens a confirm dialog. setupPager attaches the
 * adapter and tab titles when the view is created. After layout it registers a page listener that
 * saves the selected page in the view model and fragment arguments, reports screen views, and
 * watches dialog state on page 1. Confirming the dialog observes the current page's confirm result
 * and, on an order event, sets refreshPage to that page.
 */
package com.zalrirex.shopping.ui.favorite

import analytics.ScreenName
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.navArgs
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.zalrirex.shopping.R
import dialog.DialogHelper.showError as showMessage
import databinding.FavoriteBinding
import datastore.DataStoreRepository
import dialog.InfoDialogFragment
import favorites.ArrivalListFragment
import common.BaseFragment
import favorites.FavoriteArgs
import favorites.FavoriteListFragment
import favorites.FavoriteViewModel
import state.UiState
import util.DialogConfig
import util.DialogFactory
import widget.applyDefaults
import util.release
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

// お気に入り + 新着
@AndroidEntryPoint(BaseFragment::class)
class FavoriteFragment : Hilt_FavoriteFragment<FavoriteBinding>() {

    companion object

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    private val args by navArgs<FavoriteArgs>()
    private val favoriteViewModel by viewModels<FavoriteViewModel>()
    private var tabMediator: TabLayoutMediator? = null
    /**
     * Lazy because resources need an attached fragment; the value is first read when a confirm
     * dialog is built.
     */
    private val tabOffset by lazy { resources.getDimension(R.dimen.margin_200) }


    /**
     * A null selectedPosition, before any page has been selected, counts as 0 and reports the
     * favorites screen; every nonzero position reports arrivals.
     */
    override fun getScreenName(): String {
        val position = favoriteViewModel.selectedPosition.value ?: 0
        return when (position) {
            0 -> ScreenName.FAVORITE.value
            else -> ScreenName.ARRIVAL.value
        }
    }

    override fun getRepository(): DataStoreRepository {
        return dataStoreRepository
    }

    override fun onReload(savedInstanceState: Bundle?) {}

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): FavoriteBinding {
        return FavoriteBinding.inflate(inflater, container, false)
    }

    /**
     * The pager is released and the mediator detached before super while the binding is still
     * usable; clearing the field lets the next onViewCreated attach a fresh mediator.
     */
    override fun onDestroyView() {
        binding.pager.release()
        tabMediator?.detach()
        tabMediator = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupPager()
    }

    /**
     * Requests from a page other than the visible one are ignored. For example, with currentItem
     * 1, a call with currentPage 0 leaves the button unchanged.
     */
    fun setActionVisible(show: Boolean, currentPage: Int) {
        if (currentPage != binding.pager.currentItem) return
        binding.actionButton.isVisible = show
    }

    private fun setupPager() {
        val pager = binding.pager
        pager.adapter = FavoritePagerAdapter(this)
        applyDefaults(pager)

        tabMediator =
            TabLayoutMediator(
                binding.tabLayout,
                pager
            ) { tab, position ->
                tab.text = pager.resources.getStringArray(
                    R.array.favorite_title
                )[position]
            }
        tabMediator?.attach()
        // Deferred until the pager is laid out. The listener is registered before setCurrentItem
        // so that jumping to a restored page raises onPageSelected.
        pager.post {
            pager.registerOnPageChangeCallback(object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    favoriteViewModel.selectedPosition.value  = position
                    // Saving the page in arguments lets a recreated view return to the last tab
                    // instead of the navigation argument.
                    arguments?.putInt("key_position", position)
                    tracker.trackScreenEntered(getTabTitle(position))
                    if (position == 1) observeDialogState()
                }
            })
            // A saved position wins over args.position. For example, saved 1 with nav arg 0
            // reopens arrivals.
            val position = arguments?.getInt("key_position", args.position) ?: args.position
            pager.setCurrentItem(position, false)
            // Page 0 is tracked here because moving to the item the pager already shows normally
            // raises no onPageSelected.
            if (position == 0) {
                tracker.trackScreenEntered(ScreenName.FAVORITE.value)
            }
        }

        binding.actionButton.setOnClickListener {
            showConfirmDialog()
        }
    }

    private fun getTabTitle(position: Int) =
        if (position == 0) ScreenName.FAVORITE.value
        else ScreenName.ARRIVAL.value

    private fun showConfirmDialog() {
        val config = DialogConfig(
            R.string.favorite_description,
            tabOffset,
            null,
            null,
            true
        )
        val dialog = DialogFactory.create(
            requireContext(),
            config,
            { onConfirmClicked() },
            null
        )
        showDialog(dialog)
    }

    private fun onConfirmClicked() {
        // Positions other than 0 and 1 start no observation, but the dialog is dismissed in every
        // case.
        when (binding.pager.currentItem) {
            0 -> observeFirstTabEvents()
            1 -> observeSecondTabEvents()
        }
        currentDialog?.dismiss()
    }

    // 1番のイベント
    private fun observeFirstTabEvents() {
        runCatching {
            // Bound to viewLifecycleOwner, so the observer stops at onDestroyView; an OrderEvent
            // asks page 0 to refresh.
            favoriteViewModel.openFirstTabConfirmWithResult(viewLifecycleOwner).observe(viewLifecycleOwner) {
                when (it) {
                    is UiState.ErrorState -> showMessage(this, it.message, true)
                    is UiState.OrderEvent -> favoriteViewModel.refreshPage.value = 0
                    else -> {}
                }
            }
        }
    }

    // 2番のイベント
    private fun observeSecondTabEvents() {
        // Same handling as the first tab, except that an OrderEvent asks page 1 to refresh.
        favoriteViewModel.openSecondTabConfirmWithResult(viewLifecycleOwner).observe(viewLifecycleOwner) {
            when (it) {
                is UiState.ErrorState -> showMessage(this, it.message, true)
                is UiState.OrderEvent -> favoriteViewModel.refreshPage.value = 1
                else -> {}
            }
        }
    }

    // Shows the info dialog whenever the dialog state turns false.
    private fun observeDialogState() {
        favoriteViewModel.getDialogState().observe(viewLifecycleOwner) {
            if (!it) {
                InfoDialogFragment().showDialog(
                    viewLifecycleOwner.lifecycleScope,
                    childFragmentManager,
                    InfoDialogFragment::class.simpleName
                )
            }
        }
    }

    /**
     * Passing the fragment ties the pages to its child fragment manager and lifecycle.
     */
    private class FavoritePagerAdapter(fragment: Fragment) :
        FragmentStateAdapter(fragment) {

        override fun getItemCount(): Int = 2

        /**
         * The mapping matches getTabTitle and getScreenName: 0 is favorites, anything else is
         * arrivals.
         */
        override fun createFragment(position: Int): Fragment =
            when (position) {
                0 -> FavoriteListFragment()
                else -> ArrivalListFragment()
            }
    }
}
