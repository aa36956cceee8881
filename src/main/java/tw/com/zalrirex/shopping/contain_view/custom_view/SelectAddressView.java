/*
 * Builds a selectable address row entirely in code: a left select icon, then a text block with the
 * name, masked phone and address, an optional store-address line and a red reminder, a vertical
 * divider and an edit button, with a 10dp gray strip below. The constructor runs the build methods
 * in a fixed order, because later views anchor to the ids of earlier ones. One setData overload
 * binds a home-delivery consignee and the other a store-pickup consignee. The home overload
 * finishes through an async postcode check whose reply is applied by the handler, and
 * bindGeneration lets the handler ignore replies meant for an earlier bind.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import callback.ApiCallback;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import config.DisplayConfig;

public class SelectAddressView extends RelativeLayout {

    // --- Sub-views ---
    private RelativeLayout mainRow;
    /**
     * Holds the select icon; setViewOnClickListener gives it the same listener as textContainer,
     * so a tap on the icon or on the text reports one click.
     */
    private RelativeLayout iconContainer;
    private ZalrirexImageView selectIcon;
    private RelativeLayout textContainer;
    private ZalrirexTextView nameText;
    private ZalrirexTextView phoneText;
    private ZalrirexTextView addressText;
    private RelativeLayout storeInfoContainer;
    private ZalrirexTextView storeAddressText;
    private ZalrirexTextView addressRemindText;
    /**
     * A 1dp vertical line just left of the edit button; addressText and storeInfoContainer are
     * laid LEFT_OF it, so it must exist before either of them is built.
     */
    private RelativeLayout divider;
    private ZalrirexTextView editButton;
    private RelativeLayout bottomDivider;
    // Counts binds, so a postcode result for an earlier bind can be told apart.
    private int bindGeneration;

    // --- Configuration constants ---
    private int editButtonWidth = 60;
    /**
     * Height in dp of both the edit button and the divider beside it, so the two line up;
     * editButtonWidth is also subtracted when the name's maximum width is computed.
     */
    private int editButtonHeight = 29;

    public SelectAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The order is required: each RelativeLayout rule reads its anchor's id when it is added, so
     * the anchor must already exist. editButton comes before divider, divider before addressText,
     * addressText before storeInfoContainer, and that before addressRemindText; mainRow and the
     * containers come before their children.
     */
    private void initViews() {
        applyBackgroundColor();
        buildMainRow();
        buildIconContainer();
        buildSelectIcon();
        buildContentContainer();
        buildEditButton();
        buildDividerLine();
        buildNameText();
        buildPhoneText();
        buildAddressText();
        buildStoreInfoContainer();
        buildStoreAddressText();
        buildRemindText();
        buildBottomDivider();
    }

    private void applyBackgroundColor() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void buildMainRow() {
        mainRow = new RelativeLayout(getContext());
        mainRow.setId(View.generateViewId());
        mainRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        // The 75dp minimum matches iconContainer's fixed 75dp height, so the vertically centered
        // icon sits mid-row when the text is short.
        mainRow.setMinimumHeight(AppUtils.dpToPx(75));
        mainRow.setPadding(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        mainRow.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        ));
        addView(mainRow);
    }

    private void buildIconContainer() {
        iconContainer = new RelativeLayout(getContext());
        iconContainer.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(75)
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        iconContainer.setLayoutParams(params);
        mainRow.addView(iconContainer);
    }

    private void buildSelectIcon() {
        selectIcon = new ZalrirexImageView(getContext());
        selectIcon.setId(View.generateViewId());
        selectIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        selectIcon.setBackgroundResource(R.drawable.ic_unselecticon);
        LayoutParams params = new LayoutParams(
                AppUtils.dpToPx(16),
                AppUtils.dpToPx(16)
        );
        // The right margin is the gap between the icon and the text block, which sits RIGHT_OF
        // iconContainer.
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        selectIcon.setLayoutParams(params);
        iconContainer.addView(selectIcon);
    }

    private void buildContentContainer() {
        textContainer = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, AppUtils.dpToPx(20), 0, AppUtils.dpToPx(20));
        // RIGHT_OF needs iconContainer's generated id; textContainer gets no id of its own because
        // no view anchors to it.
        params.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        textContainer.setLayoutParams(params);
        mainRow.addView(textContainer);
    }

    private void buildNameText() {
        nameText = new ZalrirexTextView(getContext());
        nameText.setId(View.generateViewId());
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_x_large));
        nameText.setTextColor(AppUtils.getColor(R.color.black));
        // The name is held to one ellipsized line; its width cap is set later in setData, once
        // phoneText has been given its text.
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        nameText.setLayoutParams(new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        ));
        textContainer.addView(nameText);
    }

    private void buildPhoneText() {
        phoneText = new ZalrirexTextView(getContext());
        phoneText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        phoneText.setTextColor(AppUtils.getColor(R.color.black));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(AppUtils.dpToPx(20), 0, 0, 0);
        // The phone sits on the name's line to its right, which is why the name's maximum width
        // subtracts phoneText's width.
        params.addRule(RelativeLayout.RIGHT_OF, nameText.getId());
        phoneText.setLayoutParams(params);
        textContainer.addView(phoneText);
    }

    private void buildAddressText() {
        addressText = new ZalrirexTextView(getContext());
        addressText.setId(View.generateViewId());
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        addressText.setTextColor(AppUtils.getColor(R.color.black));
        addressText.setGravity(Gravity.LEFT);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, AppUtils.dpToPx(10), AppUtils.dpToPx(10), 0);
        params.addRule(RelativeLayout.BELOW, nameText.getId());
        // Being below the name and left of the divider makes long addresses wrap before they reach
        // the edit button; the 10dp right margin keeps a gap from the divider.
        params.addRule(RelativeLayout.LEFT_OF, divider.getId());
        addressText.setLayoutParams(params);
        textContainer.addView(addressText);
    }

    private void buildStoreInfoContainer() {
        storeInfoContainer = new RelativeLayout(getContext());
        storeInfoContainer.setId(View.generateViewId());
        storeInfoContainer.setVisibility(GONE); // hidden by default

        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // Stacks under the address. While it is GONE, RelativeLayout follows its own BELOW rule
        // instead, so the reminder still lands under the address.
        params.addRule(RelativeLayout.BELOW, addressText.getId());
        params.addRule(RelativeLayout.LEFT_OF, divider.getId());
        storeInfoContainer.setLayoutParams(params);
        textContainer.addView(storeInfoContainer);
    }

    private void buildStoreAddressText() {
        storeAddressText = new ZalrirexTextView(getContext());
        storeAddressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        storeAddressText.setTextColor(AppUtils.getColor(R.color.black));
        storeAddressText.setGravity(Gravity.LEFT);
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, AppUtils.dpToPx(10), AppUtils.dpToPx(10), 0);
        storeAddressText.setLayoutParams(params);
        storeInfoContainer.addView(storeAddressText);
    }

    private void buildRemindText() {
        addressRemindText = new ZalrirexTextView(getContext());
        addressRemindText.setId(View.generateViewId());
        addressRemindText.setTextColor(AppUtils.getColor(R.color.red));
        addressRemindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_x_small));
        // The white rounded box with a 1dp red border frames the red reminder text.
        addressRemindText.setBackground(createRemindDrawable());
        addressRemindText.setPadding(
                AppUtils.dpToPx(4), AppUtils.dpToPx(2),
                AppUtils.dpToPx(4), AppUtils.dpToPx(2)
        );
        addressRemindText.setVisibility(GONE);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        params.addRule(RelativeLayout.BELOW, storeInfoContainer.getId());
        addressRemindText.setLayoutParams(params);
        textContainer.addView(addressRemindText);
    }

    /**
     * Each call returns a new drawable with 3dp corners, a white fill and a 1dp red stroke.
     */
    private GradientDrawable createRemindDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dpToPx(3));
        drawable.setColor(AppUtils.getColor(R.color.white));
        drawable.setStroke(AppUtils.dpToPx(1), AppUtils.getColor(R.color.red));
        return drawable;
    }

    private void buildDividerLine() {
        divider = new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        LayoutParams params = new LayoutParams(
                AppUtils.dpToPx(1),
                AppUtils.dpToPx(editButtonHeight)
        );
        // Anchored by the edit button's id, so buildEditButton must run first.
        params.addRule(RelativeLayout.LEFT_OF, editButton.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        divider.setLayoutParams(params);
        textContainer.addView(divider);
    }

    private void buildEditButton() {
        editButton = new ZalrirexTextView(getContext());
        editButton.setId(View.generateViewId());
        editButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_medium));
        editButton.setTextColor(AppUtils.getColor(R.color.black));
        editButton.setText(AppUtils.getString(R.string.edit));
        editButton.setGravity(Gravity.CENTER);
        LayoutParams params = new LayoutParams(
                AppUtils.dpToPx(editButtonWidth),
                AppUtils.dpToPx(editButtonHeight)
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Right edge of textContainer, vertically centered however many lines the text block grows
        // to.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        editButton.setLayoutParams(params);
        textContainer.addView(editButton);
    }

    private void buildBottomDivider() {
        bottomDivider = new RelativeLayout(getContext());
        bottomDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(10)
        );
        // Placed below mainRow by its id and added to the outer layout, giving a 10dp gray strip
        // under the row.
        params.addRule(RelativeLayout.BELOW, mainRow.getId());
        bottomDivider.setLayoutParams(params);
        addView(bottomDivider);
    }

    // --- Public API ---

    public void setSelectedIcon() {
        // Only the background drawable changes and no selection state is kept, so callers pick one
        // of the two icon methods on each bind.
        selectIcon.setBackgroundResource(R.drawable.ic_selecticon_zalrirex_brown);
    }

    public void setUnselectedIcon() {
        selectIcon.setBackgroundResource(R.drawable.ic_unselecticon);
    }

    /** Set delivery address data */
    public void setData(ConsigneeItem consigneeItem) {
        // A null item returns before bindGeneration changes, so a postcode reply still pending for
        // the previous bind will still be applied.
        if (consigneeItem == null) return;
        // Captured before the async check; if another setData runs before the reply arrives,
        // bindGeneration moves on and the handler drops this reply.
        final int generation = ++bindGeneration;
        try {
            if (consigneeItem.phone == null || consigneeItem.phone.length() == 0) {
                phoneText.setText("");
            } else {
                // Only a 10-character phone is shown, masked to its last three characters, e.g.
                // "0912345678" shows "*******678". Any other non-empty length clears phoneText.
                if (consigneeItem.phone.length() == 10) {
                    // Mask phone: show last 3 digits only
                    phoneText.setText("*******" + consigneeItem.phone.substring(7, 10));
                } else {
                    phoneText.setText("");
                }
            }

            // The address line is city, region and address joined with no separator.
            addressText.setText(consigneeItem.city + consigneeItem.region + consigneeItem.address);
            // A store bind may have shown the store line on this same view; hiding it keeps it off
            // a home address.
            storeInfoContainer.setVisibility(GONE);

            // The reminder and the name are applied through the handler once this check returns.
            // On failure, the name is still applied and the reminder stays hidden.
            AppUtils.checkPostcodeServiced(consigneeItem.postalCode, new ApiCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean serviced) {
                    // what 0 is the only code the handler acts on, and arg1 carries this bind's
                    // generation for the staleness check.
                    Message message = new Message();
                    message.what = 0;
                    message.arg1 = generation;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("addressService", serviced);
                    bundle.putParcelable("consigneeItem", consigneeItem);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(String errorMsg) {
                    onSuccess(true);
                }
            });
        } catch (Exception e) {}
    }

    /** Set store pickup (超商取貨) data */
    public void setData(StoreConsigneeItem storeConsigneeItem) {
        if (storeConsigneeItem == null) return;
        // Bumping the generation makes the handler discard any postcode reply still pending from
        // an earlier home bind, which would otherwise overwrite this store's reminder and name.
        bindGeneration++;
        try {
            if (storeConsigneeItem.phone == null || storeConsigneeItem.phone.length() == 0) {
                phoneText.setText("");
            } else {
                // Same masking as the home overload: a 10-character phone shows seven asterisks
                // and its last three characters, and any other non-empty phone shows nothing.
                if (storeConsigneeItem.phone.length() == 10) {
                    phoneText.setText("*******" + storeConsigneeItem.phone.substring(7, 10));
                } else {
                    phoneText.setText("");
                }
            }

            // Show store name as the address line, formatted for the payment type
            addressText.setText(AppUtils.formatAddressByType(
                    DisplayConfig.paymentType, storeConsigneeItem.storeName));

            // Show store address below
            storeInfoContainer.setVisibility(VISIBLE);
            storeAddressText.setText(storeConsigneeItem.address);

            // Show remind if the store is not available
            setAddressRemindVisible(!storeConsigneeItem.isEnable);
            // The reminder view is shared with the postcode case; here it carries the
            // store-unavailable text and shows only when isEnable is false.
            addressRemindText.setText(AppUtils.getString(R.string.store_pick_up_unavailable));

            // Deferred through post so the width is read after phoneText has had a chance to lay
            // out with its new text. Example with assumed values at density 3: content width
            // 1080px, double margin 60px, 46dp = 138px, 60dp = 180px, phone 300px gives 1080 - 60
            // - 138 - 180 - 300 = 402, so the name is capped at 402px and ellipsized beyond that.
            phoneText.post(new Runnable() {
                @Override
                public void run() {
                    double maxWidth = DisplayConfig.contentWidths.width
                            - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)
                            - AppUtils.dpToPx(46)
                            - AppUtils.dpToPx(editButtonWidth)
                            - phoneText.getWidth();
                    nameText.setMaxWidth(AppUtils.ceilToInt(maxWidth));
                    nameText.setText(storeConsigneeItem.name);
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Edit taps go only to editButton, apart from the row listener set below.
     */
    public void setEditTextViewOnClickListener(OnClickListener listener) {
        editButton.setOnClickListener(listener);
    }

    public void setViewOnClickListener(OnClickListener listener) {
        iconContainer.setOnClickListener(listener);
        textContainer.setOnClickListener(listener);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden reminder takes no space and the row shrinks.
     */
    private void setAddressRemindVisible(boolean visible) {
        addressRemindText.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the view, so the
     * postcode callback only sends a message and every view update happens here on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // A result for an earlier bind is dropped.
                if (msg.arg1 != bindGeneration) return;
                // A failed check carries no result, so no reminder is shown.
                boolean isServiced = msg.getData().getBoolean("addressService", true);
                // The item comes back out of the bundle so that the posted runnable below can set
                // its name.
                ConsigneeItem consigneeItem = msg.getData().getParcelable("consigneeItem");

                // Show remind if the postcode is not serviced and payment is COD
                boolean showRemind = !isServiced
                        && DisplayConfig.paymentType == PaymentType.COD;
                // Example: an unserviced postcode with PaymentType.COD shows the reminder; a
                // serviced postcode, or any other payment type, hides it.
                setAddressRemindVisible(showRemind);
                // The text is set even while the reminder is hidden, so that it never keeps the
                // store-unavailable text left by a store bind.
                addressRemindText.setText(AppUtils.getString(R.string.cod_taiwan_only));

                // Applies the same deferred width cap as the store overload, then sets the name.
                phoneText.post(new Runnable() {
                    @Override
                    public void run() {
                        double maxWidth = DisplayConfig.contentWidths.width
                                - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)
                                - AppUtils.dpToPx(46)
                                - AppUtils.dpToPx(editButtonWidth)
                                - phoneText.getWidth();
                        nameText.setMaxWidth(AppUtils.ceilToInt(maxWidth));
                        nameText.setText(consigneeItem.name);
                    }
                });
            }
        }
    };
}
