/*
 * Shows refund tracking progress from a RefundRequested message passed as serialized bytes in the
 * fragment arguments. navigateToTracking writes the message under "refund_indicator" and navigates
 * to refundTrackingFragment. inflateBinding then sets the compose content, which reads that key
 * back, parses it and hands the result to TrackingContent.
 */
package com.zalrirex.shopping.ui.refund

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.navigation.NavController
import com.zalrirex.shopping.R
import common.BaseFragment
import dagger.hilt.android.AndroidEntryPoint
import core.TrackingContent
import databinding.RefundTrackingBinding
import datastore.DataStoreRepository
import javax.inject.Inject
import proto.OrderEvent.RefundRequested
import util.NavigationHelper

/**
 * 退貨進度頁面（Compose）
 * 以 ComposeView 顯示由參數帶入的退貨進度資料。
 */
@AndroidEntryPoint(BaseFragment::class)
class RefundTrackingFragment : Hilt_RefundTrackingFragment<RefundTrackingBinding>() {

    companion object {

        /**
         * Serializes the message with toByteArray so it fits in a Bundle, and the key written here
         * must match the one read in inflateBinding.
         */
        fun navigateToTracking(controller: NavController, refundIndicator: RefundRequested) {
            val bundle = Bundle().apply {
                putByteArray("refund_indicator", refundIndicator.toByteArray())
            }
            NavigationHelper.navigate(controller, R.id.refundTrackingFragment, bundle)
        }
    }

    @Inject
    lateinit var dataStoreRepository: DataStoreRepository

    override fun getScreenName() = "RefundTrackingFragment"

    override fun getRepository(): DataStoreRepository = dataStoreRepository

    override fun onReload(savedInstanceState: Bundle?) {
    }

    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?) =
        RefundTrackingBinding.inflate(inflater, container, false).also {
            it.composeView.setContent {
                // The argument is read and parsed inside setContent, so the parse runs when the
                // content is composed. Without it (the balance page's action carries none) the
                // indicator is empty.
                val args = arguments?.getByteArray("refund_indicator")
                // A missing argument is replaced with an empty array, so parseFrom always receives
                // a non-null input.
                val data = RefundRequested.parseFrom(args ?: ByteArray(0))
                TrackingContent(data)
            }
        }
}
