/*
 * Builds a white row with a select-all toggle on the left. On the right, a price title, a price
 * and a rounded action button are laid out from the right edge inward. setupViews builds the
 * button before the price and the price before its title, because each one is placed LEFT_OF the
 * previous one's ID; the check icon likewise comes before its text. The selected flag is kept in a
 * field and shown by the check icon's drawable. clearViews detaches the children and nulls most
 * fields, after which the setters can no longer reach those views.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import config.DisplayConfig;

public class SelectAllRowView extends RelativeLayout {
    private ZalrirexImageView checkIcon;
    private ZalrirexTextView selectAllText;
    private RelativeLayout dividerView;
    private RelativeLayout selectContainer;
    private ZalrirexTextView addText;
    private ZalrirexTextView priceText;
    private ZalrirexTextView priceTitleText;
    /**
     * Kept here rather than in View's own selected state; setSelected writes it and getSelected
     * reads it.
     */
    private boolean selected = false;

    public SelectAllRowView(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews(){
        applyBackground();

        addSelectContainer();
        // The check icon must come first so that selectAllText can anchor RIGHT_OF its ID.
        addCheckIcon();
        addSelectAllText();
        addDivider();
        // The order matters: priceText anchors to addText, and priceTitleText anchors to
        // priceText.
        addAddText();
        addPriceText();
        addPriceTitle();
    }

    private void addAddText(){
        addText = new ZalrirexTextView(getContext());
        addText.setId(View.generateViewId());

        addText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addText.setGravity(Gravity.CENTER);
        addText.setTextColor(AppUtils.getColor(R.color.white));

        // No text is set here, so the button stays empty until setAddText. setClickMode later
        // swaps this brown background for a gray one.
        addText.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));

        // This is 30.5% of the content width, for example 329.4 before ceilToInt when that width
        // is 1080 px.
        int layoutWidth = AppUtils.ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 30.5);
        int layoutHeight = AppUtils.getDimenPx(R.dimen.button_height);
        LayoutParams layoutParams = new LayoutParams(layoutWidth, layoutHeight);
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(CENTER_VERTICAL);
        layoutParams.setMargins( 0,0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides),0);
        addText.setLayoutParams(layoutParams);
        addView(addText);
    }

    private void applyBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addPriceText(){
        priceText = new ZalrirexTextView(getContext());
        priceText.setId(View.generateViewId());
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_xxxx_large));
        priceText.setTextColor(AppUtils.getColor(R.color.red));

        priceText.setMaxLines(1);
        priceText.setEllipsize(TextUtils.TruncateAt.END);

        priceText.setIncludeFontPadding(false);


        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,AppUtils.dpToPx(15),0);
        // Placed left of the action button with a 15dp gap and centered vertically, so it moves
        // with the button.
        layoutParams.addRule(LEFT_OF, addText.getId());

        layoutParams.addRule(CENTER_VERTICAL);
        priceText.setLayoutParams(layoutParams);
        addView(priceText);
    }

    private void addPriceTitle(){
        priceTitleText = new ZalrirexTextView(getContext());
        priceTitleText.setId(View.generateViewId());
        priceTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_medium));
        priceTitleText.setTextColor(AppUtils.getColor(R.color.dark_black));

        priceTitleText.setMaxLines(1);
        priceTitleText.setEllipsize(TextUtils.TruncateAt.END);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,0,AppUtils.dpToPx(10),0);
        // Anchored left of the price with a 10dp gap, which completes the right-to-left sequence
        // of button, price and title.
        layoutParams.addRule(LEFT_OF, priceText.getId());

        layoutParams.addRule(CENTER_VERTICAL);
        priceTitleText.setLayoutParams(layoutParams);
        addView(priceTitleText);

    }

    private void addSelectAllText(){
        selectAllText = new ZalrirexTextView(getContext());
        selectAllText.setId(View.generateViewId());
        selectAllText.setTextSize(TypedValue.COMPLEX_UNIT_SP, AppUtils.getDimenPx(R.dimen.font_x_small));
        selectAllText.setTextColor(AppUtils.getColor(R.color.black));
        selectAllText.setText(AppUtils.getString(R.string.select_all));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10),0,0,0);
        layoutParams.addRule(RIGHT_OF, checkIcon.getId());
        layoutParams.addRule(CENTER_VERTICAL);
        selectAllText.setLayoutParams(layoutParams);
        selectContainer.addView(selectAllText);
    }

    private void addCheckIcon(){
        checkIcon = new ZalrirexImageView(getContext());
        checkIcon.setId(View.generateViewId());
        checkIcon.setBackgroundResource(R.drawable.ic_unselecticon);
        // A 16dp square, inset from the row's left edge by the shared side margin.
        int imageViewSize = AppUtils.dpToPx(16);
        LayoutParams layoutParams = new LayoutParams(imageViewSize, imageViewSize);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0,0);
        layoutParams.addRule(CENTER_VERTICAL);
        checkIcon.setLayoutParams(layoutParams);
        selectContainer.addView(checkIcon);
    }

    private void addSelectContainer(){
        selectContainer = new RelativeLayout(getContext());
        // A fixed 30dp height at content width, vertically centered with no horizontal rule, so it
        // sits at the row's left. The whole area is one of the targets of the select listener.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(30));
        layoutParams.addRule(CENTER_VERTICAL);
        selectContainer.setLayoutParams(layoutParams);
        addView(selectContainer);
    }



    private void addDivider(){
        dividerView = new RelativeLayout(getContext());
        dividerView.setId(View.generateViewId());
        dividerView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,AppUtils.dpToPx(1));
        dividerView.setLayoutParams(layoutParams);
        // With no position rule, this 1dp line runs across the row's top edge.
        addView(dividerView);
    }

    public void clearViews(){
        if (checkIcon != null) {
            // Resource 0 clears the background drawable.
            checkIcon.setBackgroundResource(0);
            checkIcon = null;
        }

        if (selectAllText != null) {
            selectAllText.setText(null);
            selectAllText = null;
        }


        // The divider is only dropped from its field here; removeAllViews below detaches it along
        // with the other children.
        dividerView = null;

        if (addText != null) {
            addText.setText(null);
            addText  = null;
        }

        if (priceText != null) {
            priceText.setText(null);
            priceText = null;
        }

        if (priceTitleText != null) {
            priceTitleText.setText(null);
            priceTitleText = null;
        }


        // After this call the nulled fields make setPriceHide, setClickMode, setSelected and the
        // listener setters throw, while setAddText, setPrice and setPriceTitle catch the error.
        // Call the others only before this.
        removeAllViews();
    }

    public boolean getSelected(){
        return selected;
    }

    public void setAddText(String text){
        try {
            // Any exception is swallowed, including addText being null after clearViews, so in
            // that case the call has no effect.
            addText.setText(text);
        } catch (Exception e){

        }
    }

    public void setAddTextOnClickListener(OnClickListener onClickListener){
        addText.setOnClickListener(onClickListener);
    }

    public void setClickMode(boolean clickMode){
        // Only the background color changes, brown when true and gray when false; the listener
        // stays attached either way.
        addText.setBackground(AppUtils.createRoundedDrawableRes(clickMode ? R.color.zalrirex_brown : R.color.gray_white, R.dimen.button_height));
    }

    public void setPrice(String price){
        try {
            // Only whole decimal numbers parse. "980" is formatted, while "9.8", "" or null throw,
            // are caught, and leave the old text.
            int nPrice = Integer.valueOf(price);
            priceText.setText(AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign_nt), nPrice, AppUtils.getDimenPx(R.dimen.font_small)));
        } catch (Exception e){
            // an unparsable price leaves the current text
        }
    }

    public void setPriceHide(boolean hide){
        // Both views share one visibility. hide true makes the price and its title GONE; false
        // makes both VISIBLE.
        priceText.setVisibility(hide ? GONE : VISIBLE);
        priceTitleText.setVisibility(!hide ? VISIBLE : GONE);
    }

    public void setPriceTitle(String priceTitle){
        try {
            priceTitleText.setText(priceTitle);
        } catch (Exception e){

        }
    }


    public void setSelectOnClickListener(OnClickListener onClickListener){
        // The same listener goes on the container and on both children, so a tap on the icon, the
        // text or the area around them fires it.
        selectContainer.setOnClickListener(onClickListener);
        checkIcon.setOnClickListener(onClickListener);
        selectAllText.setOnClickListener(onClickListener);
    }

    @Override
    public void setSelected(boolean selected){
        // Overrides View.setSelected without calling super, so the View's own selected state is
        // untouched. The field and the icon change together, and checkIcon must still exist.
        this.selected = selected;
        checkIcon.setBackgroundResource(selected ? R.drawable.ic_selecticon_zalrirex_brown : R.drawable.ic_unselecticon);
    }
}
