/*
 * Builds an invoice-request form entirely in code: a scroll view holding stacked name, phone, city
 * and address rows with 1dp dividers, followed by two numbered reminder texts. A host first calls
 * loadApplyInvoice to pass in the order id, the invoice number and the city list for the picker,
 * and any previously saved request is then posted to messageHandler (what 1) to prefill the
 * fields. Picking a city copies city and region into the shared consigneeItem. queryPostalCode
 * then looks up the postcode and posts it (what 0), where the handler builds an ApplyInvoice,
 * validates it, asks for confirmation and submits it through InvoiceApi. setReadOnlyData is a
 * separate path that fills the fields from an InvoiceUserInfo and locks them.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import app.dialog.AddressPickerDialog;
import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;
import app.navigation.ClickThrottle;
import app.order.view.TitleContentView;
import app.ui.view.NoOverscrollScrollView;
import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import callback.ApiCallback;

import state.ScreenInfo;

import api.InvoiceApi;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.api.model.ApplyInvoice;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.InvoiceUserInfo;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.Alignment;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;

/**
 * Both async callbacks in this class hand their results to messageHandler instead of touching the
 * views directly, so field reads and view updates run on the handler's thread.
 */
public class ApplyReceiptLayout extends RelativeLayout {

    private NoOverscrollScrollView scrollView;
    private RelativeLayout contentLayout;
    private RelativeLayout nameRow;
    private ZalrirexEditText nameInput;
    private RelativeLayout nameDivider;
    private RelativeLayout phoneRow;
    private ZalrirexEditText phoneInput;
    private RelativeLayout phoneDivider;
    private ZalrirexArrowListView cityView;
    private RelativeLayout cityDivider;
    private RelativeLayout addressRow;
    private ZalrirexEditText addressInput;
    private TitleContentView remindItem1;
    private TitleContentView remindItem2;
    private AddressPickerDialog cityPicker;
    /**
     * Shared between the picker listener, the prefill branch and queryPostalCode: the first two
     * write city and region, the lookup reads them, and the submit branch builds the city string
     * from them.
     */
    private ConsigneeItem consigneeItem = new ConsigneeItem();
    private ScreenInfo screenMetrics;
    /**
     * Scratch params reused by every init method; each one assigns a new instance before
     * configuring it, so no two views end up sharing one params object.
     */
    private LayoutParams layoutParams;
    /**
     * orderId and invoiceNo are only assigned in loadApplyInvoice and are read when the request is
     * submitted, so that call has to come before submission.
     */
    private String orderId;
    private String invoiceNo;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs this layout. what 0 carries a postcode and runs validate-and-submit; what 1
     * carries a saved ApplyInvoice and prefills the form.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 0:
                    final String postcode = message.getData().getString("postalCode");
                    final ApplyInvoice invoice = new ApplyInvoice();
                    invoice.invoiceNo = invoiceNo;
                    invoice.consigneeName = nameInput.getText().toString().trim();
                    invoice.consigneePhone = phoneInput.getText().toString().trim();
                    // The city string is only set when a postcode came back; otherwise
                    // consigneeCity keeps whatever new ApplyInvoice() gave it, and the city check
                    // below judges that. Example: postcode "100", city "Taipei", region
                    // "Zhongzheng" gives "100 Taipei Zhongzheng", the three-part shape the what 1
                    // branch splits.
                    if (postcode != null && !postcode.isEmpty()) {
                        invoice.consigneeCity = String.format("%s %s %s",
                                postcode,
                                consigneeItem.city,
                                consigneeItem.region
                        );
                    }
                    invoice.consigneeAddress = addressInput.getText().toString().trim();

                    // The checks form one if/else-if chain in form order, so only the first
                    // failing rule sets a message; an empty name together with an empty phone
                    // reports only the name error.
                    Integer nErrorRes = null;
                    // ====== 1. Name =======
                    if (invoice.consigneeName == null || invoice.consigneeName.isEmpty()) {
                        nErrorRes = R.string.input_name_plz;
                    } else if (invoice.consigneeName.length() > 20) {
                        nErrorRes = R.string.name_out_of_range;
                    }

                    // ===== 2. Phone =======
                    else if (invoice.consigneePhone == null || invoice.consigneePhone.isEmpty()) {
                        nErrorRes = R.string.please_input_phone;
                    } else if (!PhoneValidator.isValidPhone(invoice.consigneePhone)) {
                        nErrorRes = R.string.please_input_correct_phone;
                    }

                    // ====== 3. City =======
                    else if (invoice.consigneeCity == null || invoice.consigneeCity.isEmpty()) {
                        nErrorRes = R.string.return_validation_city_empty;
                    }
                    // ====== 4. Address =======
                    else if (invoice.consigneeAddress == null || invoice.consigneeAddress.isEmpty()) {
                        nErrorRes = R.string.please_input_full_address;
                    } else if (invoice.consigneeAddress.length() < 5) {
                        nErrorRes = R.string.input_address_length_too_short;
                    } else if (invoice.consigneeAddress.length() > 70) {
                        nErrorRes = R.string.input_address_out_of_range;
                    }

                    // A null value means every check passed; the > 0 test relies on resource ids
                    // being positive.
                    if (nErrorRes != null && nErrorRes > 0) {
                        ToastHelper.show(AppUtils.getString(nErrorRes));
                        return;
                    }
                    final MessageDialog dialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                    dialog.setCancelText(AppUtils.getString(R.string.cancel));
                    dialog.setConfirmText(AppUtils.getString(R.string.confirm));
                    // Fills the invoice_apply_info format with the name and with the city string
                    // and address joined by a space, so the user sees exactly what will be sent.
                    String content = String.format(
                            AppUtils.getString(R.string.invoice_apply_info),
                            invoice.consigneeName,
                            invoice.consigneeCity + " " + invoice.consigneeAddress
                    );
                    dialog.setContentAligned(AppUtils.getString(R.string.invoice_send_address), content, Alignment.LEFT);
                    dialog.show();
                    // Cancelling only closes the dialog; the form keeps its values and nothing is
                    // submitted.
                    dialog.setCancelListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                dialog.dismiss();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                    dialog.setConfirmListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // The request only starts when ClickThrottle.allowSlowClick() lets
                                // the tap through, so taps it rejects do nothing; a LoadingDialog
                                // covers the wait for the response.
                                if (ClickThrottle.allowSlowClick()) {
                                    final LoadingDialog loadingDialog = new LoadingDialog(getContext(), R.style.FullHeightDialog);
                                    loadingDialog.showIfActivityAlive(getContext());
                                    // invoice is the final object built and validated above, so
                                    // what is sent and saved does not pick up edits made to the
                                    // fields after the confirmation dialog opened.
                                    new InvoiceApi().applyInvoice(orderId, invoice, new ApiCallback() {
                                        @Override
                                        public void onSuccess(Object result) {
                                            try {
                                                // Saving the request before leaving lets
                                                // loadApplyInvoice prefill the same values next
                                                // time; the failure path below saves it too, so a
                                                // rejected request can be retried without retyping.
                                                PreferenceStore.Companion.saveApplyInvoice(invoice);
                                                dialog.dismiss();
                                                loadingDialog.dismiss();
                                                ToastHelper.show(AppUtils.getString(R.string.already_apply_invoice));
                                                // Only the success path finishes the hosting
                                                // activity after the confirmation toast.
                                                ZalrirexApplication.finishActivity(getContext());
                                            } catch (Exception e) {}
                                        }

                                        @Override
                                        public void onFailure(String errorMessage) {
                                            try {
                                                // Both dialogs are closed and the server's message
                                                // is shown, leaving the user back on the
                                                // still-filled form.
                                                PreferenceStore.Companion.saveApplyInvoice(invoice);
                                                dialog.dismiss();
                                                loadingDialog.dismiss();
                                                ToastHelper.showError(errorMessage);
                                            } catch (Exception e) {}
                                        }
                                    });
                                }
                            } catch (Exception ignored) {}
                        }
                    });
                    break;
                case 1:
                    // Restores a saved request; the "applyInvoice" key has to match the one
                    // written in loadApplyInvoice.
                    final Bundle bundle = message.getData();
                    ApplyInvoice applyInvoice = bundle.getParcelable("applyInvoice");
                    nameInput.setText(applyInvoice.consigneeName);
                    phoneInput.setText(applyInvoice.consigneePhone);
                    // Splits on runs of whitespace and expects the three-part "postcode city
                    // region" string built in the what 0 branch: "100 Taipei Zhongzheng" yields
                    // city "Taipei" and region "Zhongzheng".
                    String[] cityInfos = applyInvoice.consigneeCity.split("\\s+");
                    // index 0 為郵遞區號
                    consigneeItem.city = cityInfos[1];
                    consigneeItem.region = cityInfos[2];
                    // Switching from the deep_gray placeholder color to dark_black marks the row
                    // as holding a real value; the picker listener does the same after a
                    // selection.
                    cityView.setTextColor(R.color.dark_black);
                    cityView.setIconAndText(0, consigneeItem.city + " " + consigneeItem.region);
                    addressInput.setText(applyInvoice.consigneeAddress);
                    break;
            }
        }
    };

    public ApplyReceiptLayout(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Order matters. screenMetrics is read first because the input widths use it,
     * initScrollContainer must run before any row because rows are added to contentLayout, and
     * each row or divider is placed BELOW the id of the view built just before it, so a call moved
     * ahead of its anchor would call getId() on a null field.
     */
    private void init() {
        screenMetrics = AppUtils.getScreenSize();
        initBackground();
        initScrollContainer();
        initNameRow();
        initNameInput();
        initNameDivider();
        initPhoneRow();
        initPhoneInput();
        initPhoneDivider();
        initCityRow();
        initCityDivider();
        initAddressRow();
        initAddressInput();
        initRemindItem1();
        initRemindItem2();
    }

    private void initCityRow() {
        cityView = new ZalrirexArrowListView(getContext());
        // Needs an id because cityDivider is anchored below it.
        cityView.setId(generateViewId());
        cityView.setIconAndTextRes(0, R.string.detail_city);
        cityView.layoutTextWithLeftMargin();
        cityView.setTextColor(R.color.deep_gray);
        cityView.setTextSize(R.dimen.font_medium);
        cityView.setImage(R.drawable.ic_arrow_right_gray);
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        layoutParams.addRule(RelativeLayout.BELOW, phoneDivider.getId());
        cityView.setLayoutParams(layoutParams);
        // The picker is created once here and reused; its city list arrives later through
        // loadApplyInvoice.
        cityPicker = new AddressPickerDialog(getContext(), R.style.FullHeightDialog);
        cityView.setArrowListViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // The cast requires the context to be an Activity; if it is not, the exception
                    // is swallowed and the picker does not open.
                    AppUtils.hideKeyboardFromFocus((Activity) getContext());
                    cityPicker.showAtBottom(getContext());
                } catch (Exception ignored) {
                }
            }
        });
        cityPicker.setListener(new AddressPickerDialog.OnConsigneeSelectedListener() {
            @Override
            public void onConsigneeSelected(ConsigneeItem item) {
                try {
                    // Only city and region are copied into the shared consigneeItem; the postcode
                    // is looked up later by queryPostalCode.
                    consigneeItem.city = item.city;
                    consigneeItem.region = item.region;
                    cityView.setTextColor(R.color.dark_black);
                    cityView.setIconAndText(
                            0, consigneeItem.city + " " + consigneeItem.region
                    );
                } catch (Exception ignored) {}
            }
        });
        contentLayout.addView(cityView);
    }

    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void initAddressInput() {
        addressInput = new ZalrirexEditText(getContext());
        addressInput.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        addressInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        addressInput.setTextColor(AppUtils.getColor(R.color.dark_black));
        addressInput.setHintTextColor(AppUtils.getColor(R.color.gray));
        addressInput.setHint(AppUtils.getString(R.string.detail_address));
        addressInput.setSingleLine();
        addressInput.setGravity(Gravity.LEFT);
        // Width is the screen width minus both side margins, and the left margin equals one side
        // margin, so the field is centred horizontally: with a 1080 px screen and 48 px margins it
        // is 984 px wide and starts at x = 48.
        layoutParams = new LayoutParams(
                AppUtils.ceilToInt(screenMetrics.width -
                        (2 * AppUtils.getDimenPx(R.dimen.margin_on_both_sides))
                ),
                AppUtils.dpToPx(75)
        );
        layoutParams.setMargins(
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0,
                0,
                0
        );
        // Centres the field vertically inside the white 50dp addressRow.
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addressInput.setLayoutParams(layoutParams);
        addressRow.addView(addressInput);
    }

    private void initAddressRow() {
        addressRow = new RelativeLayout(getContext());
        addressRow.setId(generateViewId());
        addressRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        // Anchored below cityDivider, so cityDivider must exist before this runs.
        layoutParams.addRule(RelativeLayout.BELOW, cityDivider.getId());
        addressRow.setLayoutParams(layoutParams);
        contentLayout.addView(addressRow);
    }

    private void initRemindItem1() {
        remindItem1 = new TitleContentView(getContext());
        // Needs an id because remindItem2 is placed below it.
        remindItem1.setId(generateViewId());
        remindItem1.expandContent();
        remindItem1.setData("1. ");
        remindItem1.setContent(AppUtils.getString(R.string.apply_receipt_remind_item01));
        remindItem1.setTitleTextViewBackgroundColor(Color.TRANSPARENT);
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        // The 10dp top margin separates the reminders from the address row.
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, addressRow.getId());
        remindItem1.setLayoutParams(layoutParams);
        contentLayout.addView(remindItem1);
    }

    private void initCityDivider() {
        cityDivider = new RelativeLayout(getContext());
        cityDivider.setId(generateViewId());
        cityDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1)
        );
        // Anchored below cityView, so initCityRow has to run first.
        layoutParams.addRule(RelativeLayout.BELOW, cityView.getId());
        cityDivider.setLayoutParams(layoutParams);
        contentLayout.addView(cityDivider);
    }

    private void initNameDivider() {
        nameDivider = new RelativeLayout(getContext());
        nameDivider.setId(generateViewId());
        nameDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1)
        );
        // Anchored below nameRow, so initNameRow has to run first.
        layoutParams.addRule(RelativeLayout.BELOW, nameRow.getId());
        nameDivider.setLayoutParams(layoutParams);
        contentLayout.addView(nameDivider);
    }

    private void initPhoneDivider() {
        phoneDivider = new RelativeLayout(getContext());
        phoneDivider.setId(generateViewId());
        phoneDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1)
        );
        layoutParams.addRule(RelativeLayout.BELOW, phoneRow.getId());
        phoneDivider.setLayoutParams(layoutParams);
        contentLayout.addView(phoneDivider);
    }

    private void initNameInput() {
        nameInput = new ZalrirexEditText(getContext());
        nameInput.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        nameInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        nameInput.setTextColor(AppUtils.getColor(R.color.dark_black));
        nameInput.setHintTextColor(AppUtils.getColor(R.color.gray));
        nameInput.setHint(AppUtils.getString(R.string.delivery_name));
        // Together with setSingleLine this keeps the name on one line inside the 50dp row.
        nameInput.setMaxLines(1);
        nameInput.setSingleLine(true);
        layoutParams = new LayoutParams(
                AppUtils.ceilToInt(screenMetrics.width -
                        (2 * AppUtils.getDimenPx(R.dimen.margin_on_both_sides))
                ),
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0,
                0,
                0
        );
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nameInput.setLayoutParams(layoutParams);
        nameRow.addView(nameInput);
    }

    private void initNameRow() {
        nameRow = new RelativeLayout(getContext());
        nameRow.setId(generateViewId());
        nameRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        // No BELOW rule is added, so nameRow sits at the top of contentLayout and acts as the
        // anchor for the whole chain.
        nameRow.setLayoutParams(layoutParams);
        contentLayout.addView(nameRow);
    }

    private void initPhoneInput() {
        phoneInput = new ZalrirexEditText(getContext());
        phoneInput.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        phoneInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        phoneInput.setTextColor(AppUtils.getColor(R.color.dark_black));
        phoneInput.setHintTextColor(AppUtils.getColor(R.color.gray));
        phoneInput.setHint(AppUtils.getString(R.string.phone));
        phoneInput.setMaxLines(1);
        phoneInput.setSingleLine(true);
        // A numeric keyboard and a LengthFilter cap the phone at 10 characters, so longer input is
        // cut off while typing rather than reported by validation.
        phoneInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
        layoutParams = new LayoutParams(
                AppUtils.ceilToInt(screenMetrics.width -
                        (2 * AppUtils.getDimenPx(R.dimen.margin_on_both_sides))
                ),
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0,
                0,
                0
        );
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneInput.setLayoutParams(layoutParams);
        phoneRow.addView(phoneInput);
    }

    private void initPhoneRow() {
        phoneRow = new RelativeLayout(getContext());
        phoneRow.setId(generateViewId());
        phoneRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        // Anchored below nameDivider, so initNameDivider has to run first.
        layoutParams.addRule(RelativeLayout.BELOW, nameDivider.getId());
        phoneRow.setLayoutParams(layoutParams);
        contentLayout.addView(phoneRow);
    }

    /**
     * The scroll view fills this layout, and contentLayout wraps its content so the view can
     * scroll when the rows and reminders are taller than the screen.
     */
    private void initScrollContainer() {
        scrollView = new NoOverscrollScrollView(getContext());
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
        );
        scrollView.setLayoutParams(layoutParams);
        addView(scrollView);
        contentLayout = new RelativeLayout(getContext());
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        contentLayout.setLayoutParams(layoutParams);
        scrollView.addView(contentLayout);
    }

    /**
     * No id is generated because nothing is positioned relative to this last item.
     */
    private void initRemindItem2() {
        remindItem2 = new TitleContentView(getContext());
        remindItem2.expandContent();
        remindItem2.setData("2. ");
        remindItem2.setContent(AppUtils.getString(R.string.apply_receipt_remind_item02));
        remindItem2.setTitleTextViewBackgroundColor(Color.TRANSPARENT);
        layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, 0);
        // Relies on remindItem1 having an id, which is why initRemindItem1 calls generateViewId.
        layoutParams.addRule(RelativeLayout.BELOW, remindItem1.getId());
        remindItem2.setLayoutParams(layoutParams);
        contentLayout.addView(remindItem2);
    }

    /**
     * Supplies the city list for the picker and the order id and invoice number used at
     * submission. The saved request is delivered through messageHandler as what 1; a failed fetch
     * leaves the form empty, and any exception here is swallowed.
     */
    public void loadApplyInvoice(final String orderId, final String invoiceNo, ArrayList<Address> cityItems) {
        try {
            cityPicker.setCities(cityItems);
            this.orderId = orderId;
            this.invoiceNo = invoiceNo;
            PreferenceStore.Companion.fetchApplyInvoice(new ApiCallback<ApplyInvoice>() {
                @Override
                public void onSuccess(ApplyInvoice applyInvoice) {
                    Message message = new Message();
                    message.what = 1;
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("applyInvoice", applyInvoice);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        } catch (Exception ignored) {

        }
    }

    /**
     * Shows existing recipient details without allowing edits: each field is filled, then
     * disabled. city is shown as a single string, and consigneeItem is not touched.
     */
    public void setReadOnlyData(InvoiceUserInfo invoiceUserInfo) {
        try {
            nameInput.setText(invoiceUserInfo.name);
            nameInput.setEnabled(false);
            phoneInput.setText(invoiceUserInfo.phone);
            phoneInput.setEnabled(false);
            cityView.setTextColor(R.color.dark_black);
            cityView.setIconAndText(0, invoiceUserInfo.city);
            cityView.setEnabled(false);
            // Clearing both listeners and hiding the arrow, on top of disabling the view, keeps
            // the picker from opening on a locked form.
            cityView.setArrowListViewOnClickListener(null);
            cityView.setArrowListViewOnTouchListener(null);
            cityView.hideArrowIcon();
            addressInput.setText(invoiceUserInfo.address);
            addressInput.setEnabled(false);
        } catch (Exception ignored) {

        }
    }

    /**
     * Starts submission: the form is only validated and sent once the postcode lookup succeeds and
     * posts what 0. A failed lookup posts nothing, so no check or message follows.
     */
    public void queryPostalCode() {
        try {
            if (consigneeItem == null) {
                return;
            }
            // Uses whatever city and region consigneeItem holds at this moment, from either the
            // picker or a restored request.
            AppUtils.getPostcode(consigneeItem.city, consigneeItem.region, new ApiCallback<String>() {
                @Override
                public void onSuccess(String postalCode) {
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putString("postalCode", postalCode);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onFailure(String errorMessage) {

                }
            });
        } catch (Exception ignored) {

        }
    }
}
