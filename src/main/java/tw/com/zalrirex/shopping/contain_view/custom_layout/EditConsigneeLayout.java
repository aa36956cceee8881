/*
 * Builds and runs an edit form for one delivery contact, in one of two modes: a street address
 * with a city and region picker, or a pickup store chosen from a store picker. setData or
 * setStoreData first builds the view tree through initLayout and then starts an asynchronous load
 * of the picker data. Callbacks from those loads and from validation post Messages to
 * messageHandler, whose what codes 0 to 3 route them to the handler's thread. The save button,
 * wired by setSaveListener, picks the address or store flow from the global
 * DisplayConfig.paymentType, then validates and calls an add task when the id is 0 or an update
 * task otherwise. The fields consignee and storeConsignee carry the current record and the
 * picker's selection between those steps.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import config.DisplayConfig;
import state.ScreenInfo;

import callback.ApiCallback;

import app.dialog.ConsigneeAddressPickerDialog;
import app.dialog.EditStoreDialog;
import app.dialog.LoadingDialog;

import app.ui.view.NoOverscrollScrollView;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import okhttp3.ResponseBody;

import app.api.consignee.AddConsigneeTask;
import app.api.consignee.AddStoreConsigneeTask;
import app.api.consignee.AddressListTask;
import app.api.consignee.ConsigneeListTask;
import app.api.consignee.StoreTypeTask;
import app.api.consignee.UpdateConsigneeTask;
import app.api.consignee.UpdateStoreConsigneeTask;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.MemberConsignees;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.api.model.StoreTypeCityInfo;
import tw.com.zalrirex.shopping.api.model.StoreTypeInfo;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.AddressType;
import tw.com.zalrirex.shopping.enum_package.ConsigneeScope;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import app.order.view.ArrowListItemView;

/**
 * Two areas make up the screen: bottomLayout, pinned to the parent's bottom with a divider, the
 * default switch and the save button, and a scroll view above it whose contentLayout stacks the
 * name, phone, selector and address or reminder rows. Every view is created in code, and none
 * comes from the XML attributes passed to the constructor.
 */
public class EditConsigneeLayout extends RelativeLayout {
    private RelativeLayout bottomLayout;
    private RelativeLayout bottomDivider;
    private RelativeLayout nameLayout;
    private RelativeLayout nameDivider;
    private RelativeLayout phoneLayout;
    private RelativeLayout phoneDivider;
    private RelativeLayout selectorDivider;
    private RelativeLayout addressLayout;
    private RelativeLayout remindLayout;
    private ZalrirexArrowListView defaultSwitch;
    private ZalrirexTextView saveButton;
    private ZalrirexTextView remindText;
    private ScreenInfo screenInfo;
    private RelativeLayout contentLayout;
    private ZalrirexEditText nameEdit;
    private ZalrirexEditText phoneEdit;
    private ZalrirexEditText addressEdit;
    private ArrowListItemView selectorView;
    private NoOverscrollScrollView scrollView;
    /**
     * Scratch field reused by every init method and by the two store-selection paths. Each use
     * assigns a new instance before adding rules, so no rule leaks onto an earlier view's
     * parameters.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Created only in setupStorePicker when message 3 arrives, and replaced on each such message.
     */
    private EditStoreDialog storeDialog;
    /**
     * Created only in initCityDialog when message 1 arrives.
     */
    private ConsigneeAddressPickerDialog cityDialog;
    /**
     * Set by setDefaultArrowListViewShow. When true, setupStorePicker keeps only the stores that
     * match the current payment type.
     */
    private boolean defaultSwitchHidden = false;
    /**
     * Current address record. setData replaces it with the item being edited, and the city picker
     * writes the chosen city and region into it; setMemberAddressModel reads the id, city and
     * region from here at save time.
     */
    private ConsigneeItem consignee = new ConsigneeItem();
    /**
     * Current store record. setStoreData replaces it, and the store picker overwrites its store
     * fields and sets isEnable to true; collectStoreConsignee copies the id, storeNumber,
     * addressType and isEnable from it.
     */
    private StoreConsigneeItem storeConsignee = new StoreConsigneeItem();

    /**
     * Creates no child views; they appear only when setData or setStoreData runs initLayout.
     */
    public EditConsigneeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 0: login phone, 1: address list, 2: address validation, 3: store list
    Handler messageHandler = new Handler() {
        // Built with the no-argument Handler constructor during field initialisation, so messages
        // are handled on the thread that created this view. Callbacks from background work post
        // here so that every view update and dialog happens on that thread.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String phone = msg.getData().getString("phone");
                    String loginPhone = msg.getData().getString("loginPhone");
                    // Prefers the remembered login phone when it is non-empty and falls back to
                    // the phone passed to fillPhone. With loginPhone empty and phone "12345", the
                    // field shows "12345".
                    phoneEdit.setText(loginPhone != null && !loginPhone.isEmpty() ? loginPhone : phone);
                    break;
                case 1:
                    ConsigneeItem item = msg.getData().getParcelable("consigneeItem");
                    ArrayList<Address> addresses = msg.getData().getParcelableArrayList("addresses");
                    // The city dialog and the selector's click handler exist only after this
                    // message, so the selector does nothing on tap until the address list has
                    // loaded.
                    initCityDialog(item, addresses);
                    break;
                case 2:
                    boolean isNew = msg.getData().getBoolean("isNew");
                    ConsigneeItem consigneeItem = msg.getData().getParcelable("consigneeItem");
                    // The checks below run in order and stop at the first failure, so only one
                    // message is shown per tap, for the earliest bad field.
                    int nameLen = consigneeItem.name.trim().length();
                    String errorMessage = "";

                    if (nameLen == 0) {
                        errorMessage = AppUtils.getString(R.string.input_name_plz);
                    } else if (consigneeItem.phone.trim().length() == 0) {
                        errorMessage = AppUtils.getString(R.string.input_phone_plz);
                    } else if (consigneeItem.phone.trim().length() < 10) {
                        errorMessage = AppUtils.getString(R.string.input_phone_length_error);
                    } else if (!PhoneValidator.isValidPhone(consigneeItem.phone.trim())) {
                        errorMessage = AppUtils.getString(R.string.input_phone_error);
                    } else if (TextUtils.isEmpty(consigneeItem.postalCode) ||
                            TextUtils.isEmpty(consigneeItem.city) ||
                            TextUtils.isEmpty(consigneeItem.region)) {
                        errorMessage = AppUtils.getString(R.string.input_city_district);
                        requestPicker(false);
                    } else if (consigneeItem.address.trim().length() == 0) {
                        errorMessage = AppUtils.getString(R.string.input_address_plz);
                    } else {
                        // Trims and then removes CR, LF and CRLF breaks, and the saved address
                        // keeps this joined form. "ab\ncd" becomes "abcd", which has 4 characters
                        // and so fails the 5-character minimum below.
                        consigneeItem.address = consigneeItem.address.trim().replaceAll("\r\n|\r|\n", "");
                        if (consigneeItem.address.trim().length() < 5) {
                            errorMessage = AppUtils.getString(R.string.input_address_length_err);
                        }
                    }
                    if (errorMessage.length() > 0) {
                        ToastHelper.show(errorMessage);
                        // Leaves the handler without saving. The message text decides which field
                        // gets focus and the keyboard.
                        focusErrorField(errorMessage);
                        return;
                    }
                    saveAddress(isNew, consigneeItem);
                    break;
                case 3:
                    ArrayList<StoreTypeCityInfo> storeList = msg.getData().getParcelableArrayList("storeList");
                    String storeNumber = msg.getData().getString("storeNumber");
                    // The store number passed through here is the preselection used when the
                    // picker opens.
                    setupStorePicker(storeList, storeNumber);
                    break;
            }
        }
    };

    /**
     * The order is required: screenInfo must be set before any width is computed, every container
     * must exist before its children are added, and each RelativeLayout rule refers to the id of a
     * view created earlier. The content chain is name row, name divider, phone row, phone divider,
     * selector, selector divider, then the address and reminder rows.
     */
    private void initLayout() {
        screenInfo = AppUtils.getScreenSize();
        initBackground();
        initBottomLayout();
        initBottomDivider();
        initDefaultSwitch();
        initSaveButton();
        initScrollView();
        initNameLayout();
        initNameEdit();
        initNameDivider();
        initPhoneLayout();
        initPhoneEdit();
        initPhoneDivider();
        initSelectorView();
        initSelectorDivider();
        initAddressLayout();
        initAddressEdit();
        // remindLayout and addressLayout are both placed below selectorDivider. Each mode hides
        // one of them: setAddressDialog hides remindLayout and setStoreDialog hides
        // addressLayout.
        initRemindLayout();
        initRemindText();
    }

    /**
     * A 1dp line at the top of bottomLayout; defaultSwitch is positioned below its id.
     */
    private void initBottomDivider() {
        bottomDivider = new RelativeLayout(getContext());
        bottomDivider.setId(View.generateViewId());
        bottomDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_white_EEE));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        bottomDivider.setLayoutParams(layoutParams);
        bottomLayout.addView(bottomDivider);
    }

    /**
     * Gets a generated id so that the scroll view can be placed ABOVE it and never runs under the
     * save button.
     */
    private void initBottomLayout() {
        bottomLayout = new RelativeLayout(getContext());
        bottomLayout.setId(View.generateViewId());
        bottomLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(layoutParams);
        addView(bottomLayout);
    }

    /**
     * A 50dp row. The store paths replace its parameters with a 70dp height once store details are
     * shown.
     */
    private void initSelectorView() {
        selectorView = new ArrowListItemView(getContext());
        selectorView.setId(View.generateViewId());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        layoutParams.addRule(RelativeLayout.BELOW, phoneDivider.getId());
        selectorView.setLayoutParams(layoutParams);
        contentLayout.addView(selectorView);
    }

    /**
     * Its switch value becomes the Default flag on both address and store records when they are
     * saved.
     */
    private void initDefaultSwitch() {
        defaultSwitch = new ZalrirexArrowListView(getContext());
        defaultSwitch.setId(View.generateViewId());
        defaultSwitch.layoutTextWithLeftMargin();
        defaultSwitch.hideArrowIcon();
        defaultSwitch.showSwitch();
        defaultSwitch.setTextColor(R.color.black);
        defaultSwitch.setTextSize(R.dimen.font_large);
        defaultSwitch.setIconAndText(0, AppUtils.getString(R.string.set_default));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(46.0F));
        layoutParams.addRule(RelativeLayout.BELOW, bottomDivider.getId());
        defaultSwitch.setLayoutParams(layoutParams);
        bottomLayout.addView(defaultSwitch);
    }

    /**
     * A multi-line field of up to 3 lines and 80 characters, as tall as its 90dp container.
     */
    private void initAddressEdit() {
        addressEdit = new ZalrirexEditText(getContext());
        addressEdit.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        addressEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        addressEdit.setTextColor(AppUtils.getColor(R.color.black));
        addressEdit.setHintTextColor(AppUtils.getColor(R.color.gray));
        addressEdit.setMaxLines(3);
        addressEdit.setHint(AppUtils.getString(R.string.detail_address));
        addressEdit.setGravity(Gravity.LEFT);
        addressEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(80)});
        // The screen width minus a side margin on each side; with a 1080px screen and a 40px
        // margin this is 1000px. The left margin then centres it.
        int editWidth = AppUtils.ceilToInt(screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        int editHeight = AppUtils.dpToPx(90.0F);
        layoutParams = new RelativeLayout.LayoutParams(editWidth, editHeight);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        addressEdit.setLayoutParams(layoutParams);
        addressLayout.addView(addressEdit);
    }

    /**
     * Has no id because nothing is positioned relative to it. It shares its slot below
     * selectorDivider with remindLayout.
     */
    private void initAddressLayout() {
        addressLayout = new RelativeLayout(getContext());
        addressLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(90.0F));
        layoutParams.addRule(RelativeLayout.BELOW, selectorDivider.getId());
        addressLayout.setLayoutParams(layoutParams);
        contentLayout.addView(addressLayout);
    }

    /**
     * This gray shows through wherever the white rows and bottom bar do not cover the view.
     */
    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Separates the selector from the address or reminder row that follows it.
     */
    private void initSelectorDivider() {
        selectorDivider = new RelativeLayout(getContext());
        selectorDivider.setId(View.generateViewId());
        selectorDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        layoutParams.addRule(RelativeLayout.BELOW, selectorView.getId());
        selectorDivider.setLayoutParams(layoutParams);
        contentLayout.addView(selectorDivider);
    }

    /**
     * Sits below nameLayout and anchors phoneLayout.
     */
    private void initNameDivider() {
        nameDivider = new RelativeLayout(getContext());
        nameDivider.setId(View.generateViewId());
        nameDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        layoutParams.addRule(RelativeLayout.BELOW, nameLayout.getId());
        nameDivider.setLayoutParams(layoutParams);
        contentLayout.addView(nameDivider);
    }

    /**
     * Anchors selectorView, including when the store paths replace its layout parameters.
     */
    private void initPhoneDivider() {
        phoneDivider = new RelativeLayout(getContext());
        phoneDivider.setId(View.generateViewId());
        phoneDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        layoutParams.addRule(RelativeLayout.BELOW, phoneLayout.getId());
        phoneDivider.setLayoutParams(layoutParams);
        contentLayout.addView(phoneDivider);
    }

    /**
     * Builds a fresh snapshot for saving. The store identity comes from storeConsignee and the
     * contact fields from the edits, trimmed. deliveryType is not copied; submitStoreConsignee
     * takes it from AppUtils.getDeliveryType.
     */
    private StoreConsigneeItem collectStoreConsignee() {
        StoreConsigneeItem item = new StoreConsigneeItem();
        item.id = storeConsignee.id;
        item.storeNumber = storeConsignee.storeNumber;
        item.addressType = storeConsignee.addressType;
        item.isEnable = storeConsignee.isEnable;
        item.Default = defaultSwitch.getSwitchValue();
        item.name = nameEdit.getText().toString().trim();
        item.phone = phoneEdit.getText().toString().trim();
        return item;
    }

    /**
     * An id of 0 means add and any other id means update. In the add path with isNew set, the full
     * consignee list is fetched and the order-confirm screen is opened before this one finishes.
     */
    private void saveAddress(boolean isNew, ConsigneeItem item) {
        LoadingDialog dialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
        dialog.showIfActivityAlive(getContext());

        if (item.id == 0) {
            new AddConsigneeTask().addConsignee(item, new ApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer newId) {
                    if (dialog != null) dialog.dismiss();
                    if (isNew) {
                        new ConsigneeListTask().getConsigneesByType(ConsigneeScope.ALL, new ApiCallback<MemberConsignees>() {
                            @Override
                            public void onSuccess(MemberConsignees consignees) {
                                // The new id is stored on the item only in this path, before
                                // navigating and saving the phone.
                                item.id = newId;
                                new Navigator().openOrderConfirm(getContext(), consignees);
                                onAddressAdded(item, newId);
                            }
                            @Override
                            public void onError(String error) {
                                // onAddressAdded is not called on this path, so the screen stays
                                // open and only a generic error is shown.
                                ToastHelper.show(AppUtils.getString(R.string.system_error));
                            }
                        });
                    } else {
                        onAddressAdded(item, newId);
                    }
                }
                @Override
                public void onError(String error) {
                    if (dialog != null) dialog.dismiss();
                    ToastHelper.showError(error);
                }
            });
        } else {
            // The phone is stored under the current payment type and record id before the update
            // request is sent, whatever its result. consignee.id equals item.id here because
            // setMemberAddressModel copies it.
            AppUtils.savePhoneNumber(DisplayConfig.paymentType, item.phone, consignee.id);
            new UpdateConsigneeTask().updateConsignee(item, new ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody response) {
                    if (dialog != null) dialog.dismiss();
                    ToastHelper.show(AppUtils.getString(R.string.edit_address_success));
                    ZalrirexApplication.finishActivity(getContext());
                }
                @Override
                public void onError(String error) {
                    if (dialog != null) dialog.dismiss();
                    ToastHelper.showError(error);
                }
            });
        }
    }

    /**
     * Mirrors saveAddress for stores, but adding also needs a non-null delivery type from
     * AppUtils.
     */
    private void submitStoreConsignee(boolean isNew, StoreConsigneeItem item) {
        LoadingDialog dialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
        dialog.showIfActivityAlive(getContext());

        // Overwrites the global payment type from the store's address type: the SEVEN value maps
        // to PaymentType.SEVEN and any other value to CVS. Later save taps and store-list
        // filtering read this global.
        DisplayConfig.paymentType = (item.addressType == AddressType.SEVEN.getValue()) ? PaymentType.SEVEN : PaymentType.CVS;
        ConsigneeScope deliveryType = AppUtils.getDeliveryType();

        // With id 0 but a null delivery type, control falls into the else branch: the phone is
        // saved, then the null check there shows a system error without sending any request.
        if (item.id == 0 && deliveryType != null) {
            new AddStoreConsigneeTask().addStoreConsignee(deliveryType, item, new ApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer storeNumberId) {
                    if (dialog != null) dialog.dismiss();
                    if (isNew) {
                        new ConsigneeListTask().getConsigneesByType(ConsigneeScope.ALL, new ApiCallback<MemberConsignees>() {
                            @Override
                            public void onSuccess(MemberConsignees consignees) {
                                new Navigator().openOrderConfirm(getContext(), consignees);
                                onStoreAdded(item, storeNumberId);
                            }
                            @Override
                            public void onError(String error) {
                                ToastHelper.show(AppUtils.getString(R.string.system_error));
                            }
                        });
                    } else {
                        onStoreAdded(item, storeNumberId);
                    }
                }
                @Override
                public void onError(String error) {
                    if (dialog != null) dialog.dismiss();
                    ToastHelper.showError(error);
                }
            });
        } else {
            // The phone is saved before the delivery type is checked, so it is stored even when no
            // update is sent.
            AppUtils.savePhoneNumber(DisplayConfig.paymentType, item.phone, storeConsignee.id);
            UpdateStoreConsigneeTask updateStoreTask = new UpdateStoreConsigneeTask();
            if (deliveryType != null) {
                updateStoreTask.updateStoreConsignee(deliveryType, item, new ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        if (dialog != null) dialog.dismiss();
                        ToastHelper.show(AppUtils.getString(R.string.edit_store_success));
                        ZalrirexApplication.finishActivity(getContext());
                    }
                    @Override
                    public void onError(String error) {
                        if (dialog != null) dialog.dismiss();
                        ToastHelper.showError(error);
                    }
                });
            } else {
                if (dialog != null) dialog.dismiss();
                ToastHelper.show(AppUtils.getString(R.string.system_error));
            }
        }
    }

    /**
     * Shared success step after an add: it toasts, stores the phone under the current payment type
     * and the new id, then closes the hosting activity.
     */
    final void onAddressAdded(ConsigneeItem item, Integer newId) {
        ToastHelper.show(AppUtils.getString(R.string.add_address_success));
        AppUtils.savePhoneNumber(DisplayConfig.paymentType, item.phone, newId);
        ZalrirexApplication.finishActivity(getContext());
    }

    /**
     * Same closing sequence as onAddressAdded, keyed by the id returned for the new store record.
     */
    final void onStoreAdded(StoreConsigneeItem item, Integer newId) {
        ToastHelper.show(AppUtils.getString(R.string.add_store_success));
        AppUtils.savePhoneNumber(DisplayConfig.paymentType, item.phone, newId);
        ZalrirexApplication.finishActivity(getContext());
    }

    private void initSaveButton() {
        saveButton = new ZalrirexTextView(getContext());
        saveButton.setId(View.generateViewId());
        saveButton.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        saveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        saveButton.setTextColor(AppUtils.getColor(R.color.white));
        saveButton.setText(AppUtils.getString(R.string.save));
        // setBackground replaces the transparent color set just above, so the rounded brown
        // drawable is what appears.
        Drawable background = AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height);
        saveButton.setBackground(background);
        saveButton.setGravity(Gravity.CENTER);
        int buttonWidth = AppUtils.ceilToInt(screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        int buttonHeight = AppUtils.getDimenPx(R.dimen.button_height);
        layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.setMargins(0, AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F));
        // Stacks the button under the default switch inside bottomLayout, with 5dp above and
        // below.
        layoutParams.addRule(RelativeLayout.BELOW, defaultSwitch.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        saveButton.setLayoutParams(layoutParams);
        bottomLayout.addView(saveButton);
    }

    /**
     * Red reminder text, vertically centred in remindLayout, which only store mode leaves visible.
     */
    private void initRemindText() {
        remindText = new ZalrirexTextView(getContext());
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        remindText.setTextColor(AppUtils.getColor(R.color.red));
        remindText.setText(AppUtils.getString(R.string.store_remind));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        remindText.setLayoutParams(layoutParams);
        remindLayout.addView(remindText);
    }

    /**
     * A 50dp row in the same slot as addressLayout; setAddressDialog hides it in address mode.
     */
    private void initRemindLayout() {
        remindLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        layoutParams.addRule(RelativeLayout.BELOW, selectorDivider.getId());
        remindLayout.setLayoutParams(layoutParams);
        contentLayout.addView(remindLayout);
    }

    private void showKeyboard(View view) {
        AppUtils.showKeyboard(view);
    }

    /**
     * A ScrollView holds a single child, so every content row goes into contentLayout rather than
     * into the scroll view itself.
     */
    private void initScrollView() {
        scrollView = new NoOverscrollScrollView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, bottomLayout.getId());
        scrollView.setLayoutParams(layoutParams);
        addView(scrollView);

        contentLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        scrollView.addView(contentLayout);
    }

    /**
     * A single-line field capped at 20 characters; store validation also measures the name in GBK
     * bytes.
     */
    private void initNameEdit() {
        nameEdit = new ZalrirexEditText(getContext());
        nameEdit.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        nameEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        nameEdit.setTextColor(AppUtils.getColor(R.color.black));
        nameEdit.setHintTextColor(AppUtils.getColor(R.color.gray));
        nameEdit.setHint(AppUtils.getString(R.string.name));
        nameEdit.setMaxLines(1);
        nameEdit.setSingleLine(true);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        int editWidth = AppUtils.ceilToInt(screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        layoutParams = new RelativeLayout.LayoutParams(editWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nameEdit.setLayoutParams(layoutParams);
        nameLayout.addView(nameEdit);
    }

    /**
     * Has no BELOW rule, so it is the top row of contentLayout and the root of the chain of rows
     * below it.
     */
    private void initNameLayout() {
        nameLayout = new RelativeLayout(getContext());
        nameLayout.setId(View.generateViewId());
        nameLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        nameLayout.setLayoutParams(layoutParams);
        contentLayout.addView(nameLayout);
    }

    /**
     * Numeric input capped at 10 characters, matching the 10-character minimum in both
     * validations.
     */
    private void initPhoneEdit() {
        phoneEdit = new ZalrirexEditText(getContext());
        phoneEdit.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        phoneEdit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        phoneEdit.setTextColor(AppUtils.getColor(R.color.black));
        phoneEdit.setHintTextColor(AppUtils.getColor(R.color.gray));
        phoneEdit.setHint(AppUtils.getString(R.string.phone));
        phoneEdit.setMaxLines(1);
        phoneEdit.setSingleLine(true);
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        int editWidth = AppUtils.ceilToInt(screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        layoutParams = new RelativeLayout.LayoutParams(editWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneEdit.setLayoutParams(layoutParams);
        phoneLayout.addView(phoneEdit);
    }

    private void initPhoneLayout() {
        phoneLayout = new RelativeLayout(getContext());
        phoneLayout.setId(View.generateViewId());
        phoneLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        layoutParams.addRule(RelativeLayout.BELOW, nameDivider.getId());
        phoneLayout.setLayoutParams(layoutParams);
        contentLayout.addView(phoneLayout);
    }

    /**
     * Clears focus from all three fields, then focuses whichever field's label string appears in
     * the message. The name label is tested first, so a message containing both the name and phone
     * labels focuses the name. A message that contains none of the labels leaves all three fields
     * unfocused.
     */
    private void focusErrorField(String errorMessage) {
        nameEdit.clearFocus();
        phoneEdit.clearFocus();
        addressEdit.clearFocus();

        if (errorMessage != null) {
            if (errorMessage.contains(AppUtils.getString(R.string.personal_name))) {
                nameEdit.setSelection(nameEdit.getText().length());
                nameEdit.requestFocus();
                showKeyboard(nameEdit);
            } else if (errorMessage.contains(AppUtils.getString(R.string.phone))) {
                phoneEdit.setSelection(phoneEdit.getText().length());
                phoneEdit.requestFocus();
                showKeyboard(phoneEdit);
            } else if (errorMessage.contains(AppUtils.getString(R.string.member_address))) {
                addressEdit.setSelection(addressEdit.getText().length());
                addressEdit.requestFocus();
                showKeyboard(addressEdit);
            }
        }
    }

    /**
     * Reads the cached address list first. When the cache returns null, it fetches the list from
     * the server, stores it, and calls itself again so the second pass reads the cache. Results
     * and errors are posted to messageHandler, so the dialog setup and toasts run on the view's
     * thread. setAddressDialog passes true for onlyHaveRegion when the payment type is COD.
     */
    final void loadAddresses(boolean onlyHaveRegion, ConsigneeItem item) {
        PreferenceStore.Companion.fetchAddresses(onlyHaveRegion, new ApiCallback<ArrayList<Address>>() {
            @Override
            public void onSuccess(ArrayList<Address> addresses) {
                if (addresses != null) {
                    Message msg = new Message();
                    msg.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("consigneeItem", item);
                    bundle.putParcelableArrayList("addresses", addresses);
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                } else {
                    new AddressListTask().getAddresses(new ApiCallback<ArrayList<Address>>() {
                        @Override
                        public void onSuccess(ArrayList<Address> addresses) {
                            PreferenceStore.Companion.saveAddresses(addresses);
                            loadAddresses(onlyHaveRegion, item);
                        }
                        @Override
                        public void onError(String error) {
                            messageHandler.post(() -> ToastHelper.showError(error));
                        }
                    });
                }
            }
            @Override
            public void onError(String error) {
                messageHandler.post(() -> ToastHelper.showError(error));
            }
        });
    }

    /**
     * Preselection prefers the record's own city and region when both are non-empty. It otherwise
     * uses consigneeItem's, again only when both are non-empty, and if neither pair qualifies the
     * picker opens with nothing preselected.
     */
    private void showCityPicker(ConsigneeItem consigneeItem) {
        if (consignee != null && consignee.city != null && !consignee.city.isEmpty()
                && consignee.region != null && !consignee.region.isEmpty()) {
            cityDialog.restoreSelection(consignee.city, consignee.region);
        } else if (consigneeItem != null && consigneeItem.city != null && !consigneeItem.city.isEmpty()) {
            if (consigneeItem.region != null && !consigneeItem.region.isEmpty()) {
                cityDialog.restoreSelection(consigneeItem.city, consigneeItem.region);
            }
        }
        cityDialog.showAtBottom(getContext());
        // The listener is attached after the dialog is shown, and each opening attaches a new one.
        cityDialog.setListener(new ConsigneeAddressPickerDialog.OnConsigneeSelectedListener() {
            @Override
            public void onSelected(ConsigneeItem selectedItem) {
                try {
                    // Only city and region are stored here; the postcode is looked up from them
                    // later, in setMemberAddressModel, at save time.
                    consignee.city = selectedItem.city;
                    consignee.region = selectedItem.region;
                    selectorView.setTextColor(R.color.dark_black);
                    selectorView.setData(consignee.city + " " + consignee.region);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * A failed read of the cached store list triggers a fetch of the store types, builds the city
     * info from them, and retries. If that fetch also fails, nothing is posted, so the store
     * picker is never set up and the selector stays inert.
     */
    final void loadStores(String selectedStoreNumber) {
        PreferenceStore.Companion.getStoreCityList(new ApiCallback<ArrayList<StoreTypeCityInfo>>() {
            @Override
            public void onSuccess(ArrayList<StoreTypeCityInfo> storeList) {
                Message msg = new Message();
                msg.what = 3;
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList("storeList", storeList);
                bundle.putString("storeNumber", selectedStoreNumber);
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
            @Override
            public void onError(String error) {
                new StoreTypeTask().getStoreTypes(new ApiCallback<ArrayList<StoreTypeInfo>>() {
                    @Override
                    public void onSuccess(ArrayList<StoreTypeInfo> storeTypes) {
                        AppUtils.buildStoreTypeCityInfos(storeTypes);
                        loadStores(selectedStoreNumber);
                    }
                    @Override
                    public void onError(String error) {
                    }
                });
            }
        });
    }

    /**
     * Chooses which picker opens: isStore true opens the store picker and false opens the city
     * picker.
     */
    private void openPicker(boolean isStore, String selectedStoreNumber, ConsigneeItem consigneeItem) {
        if (isStore) {
            showStorePicker(selectedStoreNumber);
        } else {
            showCityPicker(consigneeItem);
        }
    }

    /**
     * Does nothing before the views exist. When the remembered login phone has loaded, both
     * numbers are posted as message 0, where the login phone wins when non-empty. A failed read
     * leaves the phone field unchanged.
     */
    private void fillPhone(String phoneNumber) {
        if (phoneEdit != null) {
            PreferenceStore.Companion.getLoginPhoneMemory(new ApiCallback<String>() {
                @Override
                public void onSuccess(String loginPhone) {
                    Message msg = new Message();
                    msg.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("phone", phoneNumber);
                    bundle.putString("loginPhone", loginPhone);
                    msg.setData(bundle);
                    messageHandler.sendMessage(msg);
                }
                @Override
                public void onError(String error) {
                }
            });
        }
    }

    /**
     * Preselection prefers the store already on storeConsignee over the number passed in, and both
     * use storeConsignee's delivery type.
     */
    private void showStorePicker(String selectedStoreNumber) {
        if (storeConsignee != null && storeConsignee.storeNumber != null && !storeConsignee.storeNumber.isEmpty()) {
            storeDialog.preselectStore(storeConsignee.deliveryType, storeConsignee.storeNumber);
        } else if (storeConsignee != null && selectedStoreNumber != null && !selectedStoreNumber.isEmpty()) {
            storeDialog.preselectStore(storeConsignee.deliveryType, selectedStoreNumber);
        }
        storeDialog.showDialog(getContext());
        storeDialog.setListener(new EditStoreDialog.OnStoreSelectedListener() {
            @Override
            public void onStoreSelected(StoreConsigneeItem selectedStore) {
                try {
                    storeConsignee.deliveryIcon = selectedStore.deliveryIcon;
                    storeConsignee.addressType = selectedStore.addressType;
                    storeConsignee.storeNumber = selectedStore.storeNumber;
                    storeConsignee.city = selectedStore.city;
                    storeConsignee.region = selectedStore.region;
                    storeConsignee.address = selectedStore.address;
                    storeConsignee.storeName = selectedStore.storeName;
                    storeConsignee.road = selectedStore.road;
                    // Marks the selection as usable, which clears the isEnable check in
                    // validateStore.
                    storeConsignee.isEnable = true;
                    selectorView.setTextColor(R.color.dark_black);
                    // Unlike the city picker, the second line joins city, region and road with no
                    // separators.
                    selectorView.setContent(storeConsignee.deliveryIcon,
                            AppUtils.formatStoreAddress(selectedStore.addressType, selectedStore.storeName),
                            storeConsignee.city + storeConsignee.region + storeConsignee.road);
                    // Grows the selector to 70dp to fit the two-line store content, keeping its
                    // place below phoneDivider.
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(70.0F));
                    layoutParams.addRule(RelativeLayout.BELOW, phoneDivider.getId());
                    selectorView.setLayoutParams(layoutParams);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * When the default switch is hidden, only stores of the delivery type matching the payment
     * type are kept. SEVEN maps to 1, CVS keeps the initial 2, and any other type maps to 0. With
     * paymentType CVS, only entries whose deliveryType is 2 remain; otherwise the full list is
     * used.
     */
    private void setupStorePicker(ArrayList<StoreTypeCityInfo> storeList, String selectedStoreNumber) {
        ArrayList<StoreTypeCityInfo> filteredList = new ArrayList<>();
        if (defaultSwitchHidden) {
            int deliveryType = 2;
            switch (DisplayConfig.paymentType) {
                case SEVEN:
                    deliveryType = 1;
                    break;
                case CVS:
                    break;
                default:
                    deliveryType = 0;
                    break;
            }
            for (int i = 0; i < storeList.size(); i++) {
                if (storeList.get(i).deliveryType == deliveryType) {
                    filteredList.add(storeList.get(i));
                }
            }
            storeList = filteredList;
        }
        storeDialog = new EditStoreDialog(getContext(), R.style.FullHeightDialog);
        storeDialog.setStoreTypes(storeList);
        // The click handler captures the store number given at load time; showStorePicker then
        // prefers any newer selection held on storeConsignee.
        selectorView.setViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    postPickerDelayed(true, selectedStoreNumber, null);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Hides the keyboard first, then opens the picker 300ms later through a Handler on the calling
     * thread, so the picker appears after the keyboard has begun to close. The context must be an
     * Activity for the cast to succeed.
     */
    private void postPickerDelayed(boolean isStore, String storeNumber, ConsigneeItem consigneeItem) {
        AppUtils.hideKeyboardFromView((Activity) getContext(), nameEdit);
        new Handler().postDelayed(() -> openPicker(isStore, storeNumber, consigneeItem), 300L);
    }

    /**
     * Switches the selector to a gray city placeholder, hides the store reminder row, and starts
     * the address load; setData then replaces the placeholder when it has a record.
     */
    private void setAddressDialog(ConsigneeItem consigneeItem) {
        try {
            boolean isCod = DisplayConfig.paymentType == PaymentType.COD;
            selectorView.setData(AppUtils.getString(R.string.detail_city));
            selectorView.setTextColor(R.color.gray);
            remindLayout.setVisibility(GONE);
            loadAddresses(isCod, consigneeItem);
        } catch (Exception e) {
        }
    }

    /**
     * Switches the form to store mode: it hides the address row, swaps the name and phone hints,
     * and starts loading the store list with the given preselection.
     */
    private void setStoreDialog(String selectedStoreNumber) {
        try {
            selectorView.setTextColor(R.color.gray);
            selectorView.setData(AppUtils.getString(R.string.choose_store_type));
            addressLayout.setVisibility(GONE);
            nameEdit.setHint(AppUtils.getString(R.string.name_store));
            phoneEdit.setHint(AppUtils.getString(R.string.phone_store));
            loadStores(selectedStoreNumber);
        } catch (Exception e) {
        }
    }

    /**
     * Binds the loaded addresses to a new city dialog and makes the selector open it.
     * consigneeItem is captured for the preselection fallback in showCityPicker.
     */
    private void initCityDialog(ConsigneeItem consigneeItem, ArrayList<Address> addresses) {
        cityDialog = new ConsigneeAddressPickerDialog(getContext(), R.style.FullHeightDialog);
        cityDialog.setAddresses(addresses);
        selectorView.setViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    postPickerDelayed(false, null, consigneeItem);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Mirrors the checks in message 2 for stores and stops at the first failure. The name is
     * measured in GBK bytes: "Amy" is 3 bytes and fails the 4-byte minimum, while two CJK
     * characters take 4 bytes and pass. If encoding throws, the length stays 0, so any non-empty
     * name fails that check.
     */
    private void validateStore(boolean isNew) {
        StoreConsigneeItem storeItem = collectStoreConsignee();
        int nameLength = 0;
        try {
            nameLength = storeItem.name.getBytes("GBK").length;
        } catch (Exception e) {
        }

        String errorMessage = "";
        // Passed to ToastHelper.showFor; it is 2 only for the name-length reminder and 1 for every
        // other message.
        int toastDuration = 1;

        if (TextUtils.isEmpty(storeItem.name)) {
            errorMessage = AppUtils.getString(R.string.input_name_plz);
        } else if (nameLength < 4) {
            errorMessage = AppUtils.getString(R.string.check_name_remind);
            toastDuration = 2;
        } else if (TextUtils.isEmpty(storeItem.phone)) {
            errorMessage = AppUtils.getString(R.string.input_phone_plz);
        } else if (storeItem.phone.length() < 10) {
            errorMessage = AppUtils.getString(R.string.input_phone_length_error);
        } else if (!PhoneValidator.isValidPhone(storeItem.phone)) {
            errorMessage = AppUtils.getString(R.string.input_phone_error);
        } else if (TextUtils.isEmpty(storeItem.storeNumber)) {
            errorMessage = AppUtils.getString(R.string.input_store_select);
            // A missing store also reopens the store picker after the usual delay.
            requestPicker(true);
        } else if (!storeItem.isEnable) {
            errorMessage = AppUtils.getString(R.string.input_store_select_correct);
        }
        if (errorMessage.length() > 0) {
            ToastHelper.showFor(errorMessage, toastDuration);
            focusErrorField(errorMessage);
        } else {
            submitStoreConsignee(isNew, storeItem);
        }
    }

    /**
     * Looks up the postcode for the chosen city and region, then builds a snapshot from the record
     * and the edits. On a lookup error it runs the same success path with null, so the item is
     * still built, postalCode stays unset, and the empty-postcode check in message 2 handles it.
     */
    private void setMemberAddressModel(final ApiCallback<ConsigneeItem> callback) {
        AppUtils.getPostcode(consignee.city, consignee.region, new ApiCallback<String>() {
            @Override
            public void onSuccess(String postcode) {
                ConsigneeItem consigneeItem = new ConsigneeItem();
                consigneeItem.id = consignee.id;
                consigneeItem.Default = defaultSwitch.getSwitchValue();
                consigneeItem.name = nameEdit.getText().toString().trim();
                consigneeItem.city = consignee.city;
                consigneeItem.region = consignee.region;
                if (postcode != null) {
                    consigneeItem.postalCode = postcode;
                }
                consigneeItem.address = addressEdit.getText().toString().trim();
                consigneeItem.phone = phoneEdit.getText().toString().trim();
                callback.onSuccess(consigneeItem);
            }
            @Override
            public void onError(String error) {
                onSuccess(null);
            }
        });
    }

    /**
     * The snapshot may arrive on whatever thread the postcode lookup uses, so it is posted as
     * message 2 and validated and saved on the handler's thread.
     */
    private void validateAddress(boolean isNew) {
        setMemberAddressModel(new ApiCallback<ConsigneeItem>() {
            @Override
            public void onSuccess(ConsigneeItem consigneeItem) {
                Message msg = new Message();
                msg.what = 2;
                Bundle bundle = new Bundle();
                bundle.putBoolean("isNew", isNew);
                bundle.putParcelable("consigneeItem", consigneeItem);
                msg.setData(bundle);
                messageHandler.sendMessage(msg);
            }
            @Override
            public void onError(String error) {
            }
        });
    }

    /**
     * Reads the payment type at tap time, not at wiring time. CREDIT, COD and LINEPay use the
     * address flow and every other type uses the store flow. ClickThrottle drops rapid repeat
     * taps. saveButton exists only after initLayout, so this must be called after setData or
     * setStoreData.
     */
    public void setSaveListener(boolean isNew) {
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ClickThrottle.allowSlowClick()) {
                    if (DisplayConfig.paymentType == PaymentType.CREDIT || DisplayConfig.paymentType == PaymentType.COD || DisplayConfig.paymentType == PaymentType.LINEPay) {
                        validateAddress(isNew);
                    } else {
                        validateStore(isNew);
                    }
                }
            }
        });
    }

    /**
     * Builds the view tree in address mode. A phone of exactly 10 characters is shown as is;
     * anything else, including an empty string, goes through fillPhone, which shows the login
     * phone when one is remembered. A non-null item becomes the record that later picker choices
     * and the save read. Each call runs initLayout and adds a fresh set of child views.
     */
    public void setData(ConsigneeItem consigneeItem) {
        try {
            initLayout();
            setAddressDialog(consigneeItem);
            if (consigneeItem != null) {
                selectorView.setTextColor(R.color.black);
                selectorView.setData(consigneeItem.city + " " + consigneeItem.region);
                defaultSwitch.setSwitchButtonValue(consigneeItem.Default);
                nameEdit.setText(consigneeItem.name);
                if (consigneeItem.phone.length() == 10) {
                    phoneEdit.setText(consigneeItem.phone);
                } else {
                    fillPhone(consigneeItem.phone);
                }
                addressEdit.setText(consigneeItem.address);
                consignee = consigneeItem;
            } else {
                fillPhone("");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Opens a picker with no preselection arguments, so only the state already held on consignee
     * or storeConsignee can preselect.
     */
    private void requestPicker(boolean isStore) {
        postPickerDelayed(isStore, null, null);
    }

    /**
     * defaultSwitch exists only after initLayout, so call this after setData or setStoreData. The
     * hidden flag must be set before message 3 is handled for the store filtering to apply.
     */
    public void setDefaultArrowListViewShow(boolean show) {
        defaultSwitchHidden = !show;
        defaultSwitch.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Builds the view tree in store mode. A store number counts as a preselection only when
     * non-empty. A non-null item shows its store details in a 70dp selector, fills the contact
     * fields with the same 10-character phone rule as setData, and becomes storeConsignee. A null
     * item only fills the phone from memory.
     */
    public void setStoreData(StoreConsigneeItem storeConsigneeItem) {
        try {
            initLayout();

            String selectedStoreNumber = null;
            if (storeConsigneeItem != null && storeConsigneeItem.storeNumber != null && !storeConsigneeItem.storeNumber.isEmpty()) {
                selectedStoreNumber = storeConsigneeItem.storeNumber;
            }
            setStoreDialog(selectedStoreNumber);

            if (storeConsigneeItem != null) {
                selectorView.setTextColor(R.color.dark_black);
                selectorView.setContent(storeConsigneeItem.deliveryIcon,
                        AppUtils.formatStoreAddress(storeConsigneeItem.addressType,
                                storeConsigneeItem.storeName),
                        storeConsigneeItem.address);
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(70.0F));
                layoutParams.addRule(RelativeLayout.BELOW, phoneDivider.getId());
                selectorView.setLayoutParams(layoutParams);
                nameEdit.setText(storeConsigneeItem.name);
                defaultSwitch.setSwitchButtonValue(storeConsigneeItem.Default);
                if (storeConsigneeItem.phone.length() == 10) {
                    phoneEdit.setText(storeConsigneeItem.phone);
                } else {
                    fillPhone(storeConsigneeItem.phone);
                }
                // addressEdit is filled even though store mode hides its row; only the hidden
                // field holds this text.
                addressEdit.setText(storeConsigneeItem.address);
                storeConsignee = storeConsigneeItem;
            } else {
                fillPhone("");
            }
        } catch (Exception e) {
        }
    }
}
