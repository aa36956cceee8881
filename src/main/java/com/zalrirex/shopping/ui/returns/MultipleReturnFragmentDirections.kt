package com.zalrirex.shopping.ui.returns

import android.os.Bundle
import androidx.navigation.NavDirections
import com.zalrirex.shopping.R

/** The return form's actions (res/xml/nav_graph.xml). */
object MultipleReturnFragmentDirections {
    /** Leaves the form, back to where the return was entered from. */
    fun actionToReturnEntry(separateMultipleShipment: Int): NavDirections = object : NavDirections {
        override val actionId = R.id.action_to_return_entry
        override val arguments = Bundle().apply { putInt("separateMultipleShipment", separateMultipleShipment) }
    }

    fun actionToOrderDetail(orderId: String): NavDirections = object : NavDirections {
        override val actionId = R.id.action_to_order_detail
        override val arguments = Bundle().apply { putString("orderId", orderId) }
    }
}

/** The return screens' way back to the order. */
object ReturnDirections {
    fun toOrderDetail(orderId: String): NavDirections = MultipleReturnFragmentDirections.actionToOrderDetail(orderId)
}

/** The actions of the finished return's page. */
object ReturnCompleteFragmentDirections {
    object actions {
        fun toDetail(returnId: String): NavDirections = object : NavDirections {
            override val actionId = R.id.to_detail
            override val arguments = Bundle().apply { putString("returnId", returnId) }
        }

        fun toShopping(): NavDirections = object : NavDirections {
            override val actionId = R.id.to_shopping
            override val arguments = Bundle()
        }
    }
}

/** The actions of an order's returns page. */
object ReturnDetailFragmentDirections {
    object actions {
        /** The form that changes the return [id] of the order [returnId]. */
        fun toStatus(returnId: String, id: String): NavDirections = object : NavDirections {
            override val actionId = R.id.to_status
            override val arguments = Bundle().apply {
                putString("orderSn", returnId)
                putString("separateOrderSn", id)
            }
        }
    }
}

object HomePickupFragmentDirections {
    /** The finished return of the order [orderId]. */
    fun toReturnResult(orderId: String): NavDirections = object : NavDirections {
        override val actionId = R.id.to_return_result
        override val arguments = Bundle().apply { putString("returnId", orderId) }
    }
}
