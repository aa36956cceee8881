package holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.ui.view.BaseViewHolder;

import tw.com.zalrirex.shopping.contain_view.custom_view.NoProductView;

/**
 * The only row of an empty cart: the no-product notice with its go-shopping button.
 */
public class CartEmptyViewHolder extends BaseViewHolder<Object> {
    private final NoProductView noProductView;

    public CartEmptyViewHolder(ViewGroup parent, int layoutResId) {
        super(parent, layoutResId);
        noProductView = new NoProductView(itemView.getContext(), null);
        noProductView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((ViewGroup) itemView).addView(noProductView);
    }

    /**
     * The go-shopping button leaves the cart through this listener.
     */
    public void setNavigateBackListener(View.OnClickListener listener) {
        noProductView.setGoShoppingTextViewOnClickListener(listener);
    }
}
