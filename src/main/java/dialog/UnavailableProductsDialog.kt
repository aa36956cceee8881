package dialog

import android.app.Dialog
import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.zalrirex.shopping.R
import proto.ShoppingCart

/** Tells which cart lines can't be bought as they are (not for sale, or short of stock). */
object UnavailableProductsDialog {
    fun create(context: Context, items: List<ShoppingCart.Item>): Dialog =
        AlertDialog.Builder(context)
            .setTitle(R.string.stock_shortage)
            .setMessage(items.joinToString("\n") { item ->
                val reason = if (item.purchasable) context.getString(R.string.cart_line_stock, item.stock) else context.getString(R.string.sold_out)
                "${item.name} (${item.color} / ${item.size}): $reason"
            })
            .setPositiveButton(R.string.dialog_ok, null)
            .create()
}
