/*
 * Shows one shopping cart item as a row: a square product image, then the item's name, grouped in
 * a container centered on a white background. initViews reads the screen size first, because the
 * name's width is derived from it. setData fills the image and name and swallows any exception,
 * such as one from a null item.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import state.ScreenInfo;

public class StockRemindListView  extends RelativeLayout {

    private RelativeLayout contentLayout;
    private ZalrirexTextView productName;
    private ZalrirexLoadImageView productImage;

    /**
     * Used as scratch space by every init method. Each method assigns a fresh object before using
     * it, so no two children share the same params.
     */
    private RelativeLayout.LayoutParams nameLayoutParams;

    private ScreenInfo screenInfo;

    /**
     * The image's side length in dp, converted by dpToPx each time it is used.
     */
    private int imageSize=50;

    public StockRemindListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    private void initViews() {
        // This must be read before initName, which sizes the name from screenInfo.width.
        screenInfo = AppUtils.getScreenSize();
        initBackground();
        initContainer();
        initImage();
        initName();
    }

    private void initContainer() {
        contentLayout = new RelativeLayout(getContext());
        nameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        contentLayout.setLayoutParams(nameLayoutParams);
        this.addView(contentLayout);
    }

    private void initImage(){
        productImage = new ZalrirexLoadImageView(getContext());
        productImage.setId(View.generateViewId());
        nameLayoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(imageSize), AppUtils.dpToPx(imageSize));
        nameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        productImage.setLayoutParams(nameLayoutParams);
        contentLayout.addView(productImage);
    }

    private void initBackground(){
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void initName(){
        productName = new ZalrirexTextView(getContext());
        productName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        productName.setTextColor(AppUtils.getColor(R.color.black));
        double screenWidth = screenInfo.width;
        // The name takes 38% of the screen width: for a 1080 px screen, 1080 / 100 * 38 = 410.4,
        // which ceilToInt turns into a whole pixel width.
        int width = AppUtils.ceilToInt(screenWidth / 100.0 * 38.0);
        nameLayoutParams = new RelativeLayout.LayoutParams(width, LayoutParams.WRAP_CONTENT);
        nameLayoutParams.setMargins(AppUtils.dpToPx(10),0,0,0);
        // Anchors to productImage's generated id, so initImage must run before initName.
        nameLayoutParams.addRule(RelativeLayout.RIGHT_OF,productImage.getId());
        nameLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        productName.setLayoutParams(nameLayoutParams);
        contentLayout.addView(productName);
    }

    public void setData(ShoppingCartListDetailItem shoppingCartListDetailItem){
        try{
            // The image is set before the name, so if setting the image throws, the name keeps its
            // previous text.
            productImage.setData(shoppingCartListDetailItem.image);
            productName.setText(shoppingCartListDetailItem.name);
        }
        catch (Exception e){
            //do nothing
        }
    }
}
