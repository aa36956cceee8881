/*
 * Shows a store row: an icon loaded from the store type string, followed by the store name, inside
 * a white container that fills this view apart from side margins. setupViews builds the container,
 * then the icon, then the label, because the label anchors RIGHT_OF the icon's generated id.
 * setIconAndText loads the icon at 25dp square, sets the label and swallows any exception.
 * setTextColor recolors only the label.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

public class StoreTypeTextView extends RelativeLayout {

    private RelativeLayout contentLayout;
    private ZalrirexTextView labelView;

    private ZalrirexLoadImageView iconView;

    /**
     * Scratch params shared by the init methods. Each one assigns a new object before use, so the
     * children never share params.
     */
    private RelativeLayout.LayoutParams layoutParams;

    public StoreTypeTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setupViews();
    }

    private void initIcon(){
        iconView = new ZalrirexLoadImageView(getContext());
        iconView.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(25), AppUtils.dpToPx(25));
        // The 8dp left margin insets the icon, and the 10dp right margin is the gap before the
        // label.
        layoutParams.setMargins(AppUtils.dpToPx(8),0,AppUtils.dpToPx(10),0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        iconView.setLayoutParams(layoutParams);
        contentLayout.addView(iconView);
    }

    private void initContainer(){
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The same margin_on_both_sides dimension is applied on the left and the right, so the row
        // is inset equally on both sides.
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        contentLayout.setLayoutParams(layoutParams);
        this.addView(contentLayout);
    }

    private void initLabel(){
        labelView = new ZalrirexTextView(getContext());
        labelView.setId(View.generateViewId());
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        labelView.setTextColor(AppUtils.getColor(R.color.black));
        labelView.setGravity(Gravity.CENTER_VERTICAL);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The label fills the remaining width and height to the right of the icon, and
        // CENTER_VERTICAL gravity keeps its text level with the icon.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        labelView.setLayoutParams(layoutParams);
        contentLayout.addView(labelView);
    }

    /**
     * Called from the constructor. The container must come first, since the icon and label are
     * added to it, and the icon must come before the label, which uses the icon's id.
     */
    public void setupViews() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));

        //add content container --> content layout
        initContainer();
        //add default icon --> icon
        initIcon();
        //add default text --> label view
        initLabel();
    }

    public void setIconAndText(String storeType, String storeName){
        try {
            // The icon is loaded at the same 25dp size that its layout params reserve. If this
            // call throws, the label is not updated.
            iconView.setDataWithSize(storeType, AppUtils.dpToPx(25), AppUtils.dpToPx(25));
            labelView.setText(storeName);
        }
        catch (Exception e){
            //do nothing
        }
    }

    /**
     * Has no exception guard and relies on labelView, which the constructor always creates.
     */
    public void setTextColor(int color){
        labelView.setTextColor(color);
    }
}
