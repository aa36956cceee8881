/*
 * Builds, entirely in code, one row that shows a consignee entry: an icon, an optional store name,
 * a name with a masked phone number, an optional default tag, the address, and an optional
 * out-of-service badge, with an edit label or a selection icon at the right and a divider line
 * underneath. The constructor creates every child view once, in a fixed order, because each view's
 * placement rules refer to the IDs of views made before it. setData then binds an
 * AllConsigneeItem, rewriting texts, visibilities and most layout rules, and sizes the name to fit
 * beside the phone and the action area. showSelectMode and the showSelected/showUnselected pair
 * switch the right-hand controls independently of setData.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.AllConsigneeItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import state.ScreenInfo;
import app.util2.AppUtils;

/**
 * Custom row whose children hang off two levels: contentLayout holds the text and icon block, and
 * the row itself holds contentLayout plus the divider placed below it.
 */
public class MemberConsigneeView extends RelativeLayout {
    /**
     * iconLayout wraps the delivery icon and is the left anchor for the name, tag and badge;
     * actionLayout sits at the right and holds selectLayout (with the select icon) and the edit
     * label.
     */
    private RelativeLayout contentLayout, iconLayout, actionLayout, selectLayout;
    private ZalrirexLoadImageView deliveryIconView;
    private ZalrirexTextView storeNameText, nameText, phoneText, defaultTag, addressText, stopServiceText, editText;
    /**
     * Scratch holder reassigned with a fresh LayoutParams before each use, so every child keeps
     * its own params object; only the most recent one remains in this field.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ZalrirexImageView selectIcon;
    private RelativeLayout dividerLine;
    /**
     * Captured once at construction; setData reads its width to cap the name's width.
     */
    private ScreenInfo screenInfo;

    public MemberConsigneeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * The call order below is required. nameText reads storeNameText's ID; phoneText reads
     * nameText; defaultTag reads iconLayout and nameText; addressText reads defaultTag and
     * nameText; stopServiceText reads addressText; selectLayout, selectIcon and editText need
     * actionLayout and selectLayout to exist; the divider reads contentLayout. Moving a call
     * earlier than a view it depends on would hit a null field.
     */
    private void initViews() {
        screenInfo = AppUtils.getScreenSize();
        setBackgroundColor(AppUtils.getColor(R.color.white));

        initContainer();
        initIconLayout();
        initDeliveryIcon();
        initStoreNameText();
        initNameText();
        initPhoneText();
        initDefaultTag();
        initAddressText();
        initStopServiceText();
        initActionLayout();
        initSelectLayout();
        initSelectIcon();
        initEditText();
        initDivider();
    }

    /**
     * The content block fills the width, with the shared side margin on the left and right and
     * 17dp above and below; its generated ID lets the divider be placed under it.
     */
    private void initContainer() {
        contentLayout = new RelativeLayout(getContext());
        contentLayout.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(17), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(17));
        contentLayout.setLayoutParams(layoutParams);
        addView(contentLayout);
    }

    /**
     * Starting rule for the address: to the right of the default tag and under the name. setData
     * replaces these params on every bind.
     */
    private void initAddressText() {
        addressText = new ZalrirexTextView(getContext());
        addressText.setId(View.generateViewId());
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        addressText.setTextColor(AppUtils.getColor(R.color.black));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(5), AppUtils.dpToPx(7), 0, 0);
        // If defaultTag is GONE, RelativeLayout follows this rule through it to the tag's own
        // anchor, iconLayout, so the address still lines up at the left edge of the text column.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, defaultTag.getId());
        layoutParams.addRule(RelativeLayout.BELOW, nameText.getId());
        addressText.setLayoutParams(layoutParams);
        contentLayout.addView(addressText);
    }

    /**
     * 20dp square selection marker, hidden until showSelectMode(true). Its drawable is set as the
     * background, which is what showSelectedIcon and showUnselectedIcon swap.
     */
    private void initSelectIcon() {
        selectIcon = new ZalrirexImageView(getContext());
        selectIcon.setId(View.generateViewId());
        selectIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        selectIcon.setBackgroundResource(R.drawable.ic_unselecticon);
        selectIcon.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(20), AppUtils.dpToPx(20));
        selectIcon.setLayoutParams(layoutParams);
        selectLayout.addView(selectIcon);
    }

    /**
     * Wrapper around the select icon inside actionLayout; editText is placed after it.
     */
    private void initSelectLayout() {
        selectLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        selectLayout.setLayoutParams(layoutParams);
        actionLayout.addView(selectLayout);
    }

    /**
     * Badge shown only for default entries, on the same row as the address and to its left;
     * setData toggles its visibility from the item's Default flag and resets its top margin (9dp
     * for stores, 10dp otherwise).
     */
    private void initDefaultTag() {
        defaultTag = new ZalrirexTextView(getContext());
        defaultTag.setId(View.generateViewId());
        defaultTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_small));
        defaultTag.setBackgroundResource(R.drawable.design_radius_latte_brown);
        defaultTag.setTextColor(AppUtils.getColor(R.color.white));
        defaultTag.setGravity(Gravity.CENTER);
        defaultTag.setText(AppUtils.getString(R.string.default_address));
        defaultTag.setPadding(AppUtils.dpToPx(4), AppUtils.dpToPx(2), AppUtils.dpToPx(4), AppUtils.dpToPx(2));
        defaultTag.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(9), 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
        layoutParams.addRule(RelativeLayout.BELOW, nameText.getId());
        defaultTag.setLayoutParams(layoutParams);
        contentLayout.addView(defaultTag);
    }


    /**
     * Right-aligned container for the edit label and select icon. setData measures it to know how
     * much width the name must leave free.
     */
    private void initActionLayout() {
        actionLayout = new RelativeLayout(getContext());
        actionLayout.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP);
        actionLayout.setLayoutParams(layoutParams);
        contentLayout.addView(actionLayout);
    }

    /**
     * Edit label shown when select mode is off; showSelectMode(true) hides it and shows selectIcon
     * instead.
     */
    private void initEditText() {
        editText = new ZalrirexTextView(getContext());
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        editText.setTextColor(AppUtils.getColor(R.color.black));
        editText.setText(AppUtils.getString(R.string.edit));
        editText.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, selectLayout.getId());
        editText.setLayoutParams(layoutParams);
        actionLayout.addView(editText);
    }

    private void initIconLayout() {
        iconLayout = new RelativeLayout(getContext());
        iconLayout.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconLayout.setLayoutParams(layoutParams);
        contentLayout.addView(iconLayout);
    }

    /**
     * 20dp square icon with its animation turned off; setData loads the item's deliveryIcon at the
     * same 20dp size.
     */
    private void initDeliveryIcon() {
        deliveryIconView = new ZalrirexLoadImageView(getContext());
        deliveryIconView.setId(generateViewId());
        deliveryIconView.disableAnimation();
        layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(20), AppUtils.dpToPx(20));
        deliveryIconView.setLayoutParams(layoutParams);
        iconLayout.addView(deliveryIconView);
    }

    /**
     * 1dp line in the gray line colour, inset by the side margins and placed under contentLayout,
     * so it follows the block's height.
     */
    private void initDivider() {
        dividerLine = new RelativeLayout(getContext());
        dividerLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.BELOW, contentLayout.getId());
        dividerLine.setLayoutParams(layoutParams);
        addView(dividerLine);
    }

    /**
     * Single-line name that truncates at the end. setData sets its maximum width so that
     * truncation happens before it can push the phone number into the action area.
     */
    private void initNameText() {
        nameText = new ZalrirexTextView(getContext());
        nameText.setId(View.generateViewId());
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        nameText.setTextColor(AppUtils.getColor(R.color.black));
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(7), 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
        layoutParams.addRule(RelativeLayout.BELOW, storeNameText.getId());
        nameText.setLayoutParams(layoutParams);
        contentLayout.addView(nameText);
    }

    /**
     * Sits to the right of the name, 16dp from it. It has no ID of its own because nothing is
     * anchored to it.
     */
    private void initPhoneText() {
        phoneText = new ZalrirexTextView(getContext());
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        phoneText.setTextColor(AppUtils.getColor(R.color.black));
        phoneText.setMaxLines(1);
        phoneText.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(16), AppUtils.dpToPx(7), 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, nameText.getId());
        layoutParams.addRule(RelativeLayout.BELOW, storeNameText.getId());
        phoneText.setLayoutParams(layoutParams);
        contentLayout.addView(phoneText);
    }

    /**
     * Badge placed under the address; setData shows it only for store entries whose isEnable flag
     * is false.
     */
    private void initStopServiceText() {
        stopServiceText = new ZalrirexTextView(getContext());
        stopServiceText.setId(View.generateViewId());
        stopServiceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
        stopServiceText.setBackgroundResource(R.drawable.design_action_circle_red);
        stopServiceText.setTextColor(AppUtils.getColor(R.color.red));
        stopServiceText.setGravity(Gravity.CENTER);
        stopServiceText.setText(AppUtils.getString(R.string.store_stop_service));
        stopServiceText.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(3), AppUtils.dpToPx(5), AppUtils.dpToPx(3));
        stopServiceText.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(11), 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
        layoutParams.addRule(RelativeLayout.BELOW, addressText.getId());
        stopServiceText.setLayoutParams(layoutParams);
        contentLayout.addView(stopServiceText);
    }

    /**
     * Fixed 20dp tall line at the top of the text column. It is visible only for store entries,
     * and in that case name and phone sit below it.
     */
    private void initStoreNameText() {
        storeNameText = new ZalrirexTextView(getContext());
        storeNameText.setId(View.generateViewId());
        storeNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        storeNameText.setTextColor(AppUtils.getColor(R.color.dark_black));
        storeNameText.setGravity(Gravity.CENTER);
        storeNameText.setMaxLines(1);
        storeNameText.setEllipsize(TextUtils.TruncateAt.END);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(20));
        layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
        storeNameText.setLayoutParams(layoutParams);
        contentLayout.addView(storeNameText);
    }

    /**
     * Only swaps the drawable. Whether the icon can be seen is decided separately by
     * showSelectMode.
     */
    public void showSelectedIcon() {
        selectIcon.setBackgroundResource(R.drawable.ic_selecticon_zalrirex_brown);
    }

    public void showUnselectedIcon() {
        selectIcon.setBackgroundResource(R.drawable.ic_unselecticon);
    }

    /**
     * true gives select mode (marker shown, edit label gone); false gives the reverse. The two
     * controls are never both visible after this call.
     */
    public void showSelectMode(boolean flag) {
        if (flag) {
            editText.setVisibility(GONE);
            selectIcon.setVisibility(VISIBLE);
        } else {
            editText.setVisibility(VISIBLE);
            selectIcon.setVisibility(GONE);
        }
    }

    /**
     * Rebinds the whole row from one item. Both branches rewrite the layout params of name, phone,
     * address and tag, so binding a store entry after a home entry, or the other way round, leaves
     * no rules from the earlier item behind.
     */
    public void setData(AllConsigneeItem allConsigneeItem) {
        try {
            // Only a 10-character phone number is shown, with its first seven characters replaced
            // by asterisks; for example "0912345678" becomes "*******678". Any other length shows
            // an empty phone text. A null phone throws here, which skips the rest of the bind.
            if (allConsigneeItem.phone.length() == 10) {
                phoneText.setText("*******" + allConsigneeItem.phone.substring(7, 10));
            } else {
                phoneText.setText("");
            }
            deliveryIconView.setDataWithSize(allConsigneeItem.deliveryIcon, AppUtils.dpToPx(20), AppUtils.dpToPx(20));
            defaultTag.setVisibility(allConsigneeItem.Default ? VISIBLE : GONE);

            // Store entries show the store line and put name and phone under it in the black,
            // larger style; home entries hide the store line and move name and phone to the top
            // row in the dark, smaller style.
            if (allConsigneeItem.isStore) {
                storeNameText.setVisibility(VISIBLE);
                // The badge appears only for a store that is not enabled; a non-store entry always
                // hides it in the else branch.
                stopServiceText.setVisibility(allConsigneeItem.isEnable ? GONE : VISIBLE);
                // The store line's text is built by AppUtils from the item's addressType and
                // storeName.
                storeNameText.setText(AppUtils.formatStoreAddress(allConsigneeItem.addressType, allConsigneeItem.storeName));
                addressText.setText(allConsigneeItem.address);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
                nameText.setTextColor(AppUtils.getColor(R.color.black));
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(7), 0, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
                layoutParams.addRule(RelativeLayout.BELOW, storeNameText.getId());
                nameText.setLayoutParams(layoutParams);

                phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
                phoneText.setTextColor(AppUtils.getColor(R.color.black));
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(AppUtils.dpToPx(16), AppUtils.dpToPx(7), 0, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, nameText.getId());
                layoutParams.addRule(RelativeLayout.BELOW, storeNameText.getId());
                phoneText.setLayoutParams(layoutParams);

                // The address always stays RIGHT_OF the tag. A non-default entry has the tag GONE,
                // so the address falls back to the tag's anchor and takes the tag's own 10dp
                // indent; a default entry uses 5dp as the gap after the visible tag.
                if (!allConsigneeItem.Default) {
                    layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(7), 0, 0);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, defaultTag.getId());
                    layoutParams.addRule(RelativeLayout.BELOW, nameText.getId());
                    addressText.setLayoutParams(layoutParams);
                } else {
                    layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(AppUtils.dpToPx(5), AppUtils.dpToPx(7), 0, 0);
                    layoutParams.addRule(RelativeLayout.RIGHT_OF, defaultTag.getId());
                    layoutParams.addRule(RelativeLayout.BELOW, nameText.getId());
                    addressText.setLayoutParams(layoutParams);
                }

                // Restores the tag's store-layout position, 9dp under the name, which keeps it
                // level with the address's 7dp top margin.
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(9), 0, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
                layoutParams.addRule(RelativeLayout.BELOW, nameText.getId());
                defaultTag.setLayoutParams(layoutParams);
            } else {
                storeNameText.setVisibility(GONE);
                stopServiceText.setVisibility(GONE);
                // Home addresses join city, region and street address directly, with no separator
                // between them.
                addressText.setText(allConsigneeItem.city + allConsigneeItem.region + allConsigneeItem.address);
                nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
                nameText.setTextColor(AppUtils.getColor(R.color.dark_black));
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // With the store line gone, the name has no BELOW rule and no top margin, so it
                // becomes the first row of the block.
                layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
                nameText.setLayoutParams(layoutParams);

                phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
                phoneText.setTextColor(AppUtils.getColor(R.color.dark_black));
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(AppUtils.dpToPx(16), 0, 0, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, nameText.getId());
                phoneText.setLayoutParams(layoutParams);

                // Same left margin choice as for stores (5dp after a visible tag, 10dp when the
                // tag is gone), but with an 8dp top margin for the home layout.
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (allConsigneeItem.Default) {
                    layoutParams.setMargins(AppUtils.dpToPx(5), AppUtils.dpToPx(8), 0, 0);
                } else {
                    layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(8), 0, 0);
                }
                layoutParams.addRule(RelativeLayout.RIGHT_OF, defaultTag.getId());
                layoutParams.addRule(RelativeLayout.BELOW, nameText.getId());
                addressText.setLayoutParams(layoutParams);

                // The home layout puts the tag 10dp under the name instead of the 9dp used for
                // stores.
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(10), 0, 0);
                layoutParams.addRule(RelativeLayout.RIGHT_OF, iconLayout.getId());
                layoutParams.addRule(RelativeLayout.BELOW, nameText.getId());
                defaultTag.setLayoutParams(layoutParams);
            }
            // measure(0, 0) passes UNSPECIFIED specs, so each view reports its natural width.
            // phoneText is measured after its text was set above, so the width includes the masked
            // number.
            actionLayout.measure(0,0);
            phoneText.measure(0,0);
            // leave room for the phone number and the action area on the same row
            nameText.setMaxWidth(AppUtils.ceilToInt(screenInfo.width - (double) (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2)) - phoneText.getMeasuredWidth() - actionLayout.getMeasuredWidth() - AppUtils.dpToPx(55));
            // The name is set only after its maximum width is fixed, so the first layout already
            // truncates it.
            nameText.setText(allConsigneeItem.name);
            // Sets only which selection drawable is shown; the marker stays hidden unless select
            // mode is on.
            if (allConsigneeItem.isSelected) {
                showSelectedIcon();
            } else {
                showUnselectedIcon();
            }
        } catch (Exception e) {
            // incomplete item data leaves the view as it is
        }
    }

    /**
     * Attaches the listener to the whole content block, not to the edit label.
     */
    public void setEditOnClickListener(OnClickListener onClickListener) {
        contentLayout.setOnClickListener(onClickListener);
    }

    /**
     * Sets the same contentLayout listener as setEditOnClickListener, so whichever of the two is
     * called last decides what a tap does.
     */
    public void setSelectDeleteOnClickListener(OnClickListener onClickListener) {
        contentLayout.setOnClickListener(onClickListener);
    }
}
