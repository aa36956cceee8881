/*
 * Shows the ordered products for rating, lets the user type a review for each one, and submits the
 * typed reviews. The cart items and order id arrive as fragment arguments written by launch. The
 * view model's fetchRatings stream drives handleViewState, which toggles the submit area and
 * rebuilds the adapter rows through getRating and hasRating. The ratings map is shared state:
 * getRating seeds it with default entries, the adapter listener edits their content, and the
 * submit button sends the non-blank ones. observeViewModel can be reached from both onViewCreated
 * and onReload, so it subscribes only once per view lifecycle owner.
 */
package com.zalrirex.shopping.ui.rating

import dialog.DialogHelper
import state.UiState
import proto.RatingRequest
import dagger.hilt.android.AndroidEntryPoint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.NavController
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.zalrirex.shopping.R
import common.BaseFragment
import common.OnRatingChangedListener
import common.RatingAdapter
import common.RatingItem
import common.RatingViewModel
import datastore.DataStoreRepository
import databinding.RatingAddingBinding
import proto.OrderEvent
import proto.Rating
import util.NavigationHelper
import util.ToastHelper
import javax.inject.Inject

@AndroidEntryPoint(BaseFragment::class)
class RatingAddingFragment : Hilt_RatingAddingFragment<RatingAddingBinding>() {

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    /**
     * Parsed once, on first access, from the protobuf bytes stored by launch. With no arguments or
     * no bytes, the screen has no products, so needToRating is false and the success text shows.
     */
    private val cartItems: List<OrderEvent.ProductSelected> by lazy {
        val bytes = arguments?.getByteArray("key_cart_info")
        if (bytes != null) {
            OrderEvent.CartInfo.parseFrom(bytes).itemsList
        } else {
            emptyList()
        }
    }

    private fun getOrderId(): String {
        // A missing argument yields an empty id, which is still passed to fetchRatings.
        return arguments?.getString("key_order_id") ?: ""
    }

    private val viewModel: RatingViewModel by viewModels()

    override fun onReload(savedInstanceState: Bundle?) {
        viewModel.attach(viewLifecycleOwner)
        observeViewModel()
    }

    /**
     * Locally edited ratings keyed by product id. getRating creates entries for products with no
     * fetched rating, the adapter listener edits them, and submit sends those with non-blank
     * content.
     */
    private val ratings = mutableMapOf<String, Rating>()

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): RatingAddingBinding {
        return RatingAddingBinding.inflate(inflater, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModel()
    }

    override fun getScreenName(): String = "RatingAddingFragment"

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    private var observedOwner: LifecycleOwner? = null

    private fun observeViewModel() {
        // The identity check against the owner already observed stops a second call for the same
        // view from adding a duplicate observer and a second fetch. A recreated view has a new
        // owner, so it subscribes again.
        if (observedOwner === viewLifecycleOwner) return
        observedOwner = viewLifecycleOwner
        viewModel.fetchRatings(getOrderId()).observe(viewLifecycleOwner) { state ->
            handleViewState(state)
        }
    }

    private fun handleViewState(state: UiState<*>) {
        when (state) {
            is UiState.ErrorState -> {
                DialogHelper.showError(this, message = state.message)
            }
            is UiState.OrderEvent -> {
                binding.loadingView.hide()
                // 根據是否有評論來設置顯示
                val needToRating = cartItems.isNotEmpty() && cartItems.any {
                    !hasRating(it.id)
                }
                if (needToRating) {
                    binding.submitContainer.visibility = View.VISIBLE
                } else {
                    binding.messageText.text = getString(R.string.rating_success)
                    binding.submitContainer.visibility = View.GONE
                }
                updateAdapter()
            }
            else -> {}
        }
    }

    private fun hasRating(productId: String): Boolean {
        return viewModel.currentState()?.ratings?.get(productId) != null
    }

    private fun getRating(productId: String): Rating {
        val currentState = viewModel.currentState()
        val ratingsMap = currentState?.ratings
        if (ratingsMap != null) {
            // A rating from the fetched state wins over a local edit. The local map is used only
            // when the state has no key for the product.
            val rating = if (ratingsMap.containsKey(productId)) ratingsMap[productId] else ratings[productId]
            if (rating != null) {
                return rating
            }
        }
        // 沒有評論時建立預設評論並記錄下來，以便提交
        val newRating = Rating.getDefaultInstance()
        // When nothing is found, including when the state itself is null, a default instance is
        // stored. Later content edits then have an entry to build on, and submit can include it.
        ratings[productId] = newRating
        return newRating
    }

    private fun setupRecyclerView() {
        binding.recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            val ratingAdapter = RatingAdapter(context).apply {
                setOnRatingChangedListener(object : OnRatingChangedListener {
                    override fun onRatingChanged(productId: String, content: String) {
                        ratings[productId] = Rating.newBuilder(ratings[productId]).setContent(content).build()
                        // 找到並更新 currentList 中對應的項目
                        val index = cartItems.indexOfFirst { it.id == productId }
                        // The row is located by its position in cartItems. This matches the
                        // adapter list because updateAdapter maps cartItems in the same order, and
                        // a negative index means the product is not in the cart.
                        if (index >= 0) {
                            val item = currentList[index]
                            item.updateRating(Rating.newBuilder(item.rating).setContent(content).build())
                        }
                    }
                })
            }
            adapter = ratingAdapter
            
            // 設置 Submit 按鈕的點擊事件
            binding.submitButton.setOnClickListener { view ->
                val filterRatings = ratings.filterValues { it.content.isNotBlank() }
                val ratingReq = RatingRequest.newBuilder().putAllRatings(filterRatings).build()
                // Only ratings with non-blank content are sent. If there are none, for example
                // when every field is left empty, the screen just navigates back without making a
                // request.
                if (ratingReq.ratingsCount == 0) {
                    findNavController().navigateUp()
                    return@setOnClickListener
                }
                showLoading()
                // Loading is hidden on every emitted state. Success shows a thanks toast and
                // leaves the screen, while an error keeps the screen open behind a cancelable
                // dialog.
                viewModel.submitRatings(ratingReq, viewLifecycleOwner).observe(viewLifecycleOwner) { state ->
                    hideLoading()
                    when (state) {
                        is UiState.ErrorState -> {
                            DialogHelper.showError(this@RatingAddingFragment, message = state.message, enableCancel = true)
                        }

                        is UiState.OrderEvent -> {
                            ToastHelper.show(this@RatingAddingFragment, R.string.thanks_for_rating)
                            findNavController().navigateUp()
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    private fun updateAdapter() {
        (binding.recyclerView.adapter as? RatingAdapter)?.apply {
            // Rebuilt from cartItems on every state update, so the row order follows the cart
            // order.
            val ratingItems = cartItems.map {
                RatingItem(it, getRating(it.id), hasRating(it.id))
            }
            submitList(ratingItems)
        }
    }

    companion object {
        /**
         * Packs the cart as protobuf bytes and the order id under the keys read back by cartItems
         * and getOrderId, then navigates to this screen.
         */
        fun launch(navController: NavController, orderId: String, cartInfo: OrderEvent.CartInfo) {
            val args = Bundle().apply {
                putByteArray("key_cart_info", cartInfo.toByteArray())
                putString("key_order_id", orderId)
            }
            NavigationHelper.navigate(navController, R.id.action_home_to_rating_add, args)
        }
    }
}
