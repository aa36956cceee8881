/*
 * Makes the cart's summary row by adding a CartSummaryView, full width and as tall as its content,
 * into the holder's inflated item view; bind hands the cart item straight to that view.
 */
package holder;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.order.view.CartSummaryView;
import app.ui.view.BaseViewHolder;

import tw.com.zalrirex.shopping.api.model.ShoppingCartListItem;

/**
 * The cart's last row: the price summary of the whole cart.
 */
public class CartSummaryViewHolder extends BaseViewHolder<ShoppingCartListItem> {
    private final CartSummaryView summaryView;

    public CartSummaryViewHolder(ViewGroup parent, int layoutResId) {
        // The item view is cast to ViewGroup, so the layout passed in must have a ViewGroup root.
        super(parent, layoutResId);
        summaryView = new CartSummaryView(itemView.getContext());
        summaryView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) itemView).addView(summaryView);
    }

    @Override
    public void bind(ShoppingCartListItem item) {
        summaryView.setData(item);
    }
}
