/*
 * Builds a scrollable form for a return or delivery contact, with name, phone, a city/region row
 * chosen from an AddressPickerDialog, a street address and an HTML reminder note. init creates the
 * views top to bottom in a fixed order. Each row's RelativeLayout BELOW rule reads the id of the
 * view above it, and each EditText is added to a row created just before it, so that order
 * matters. Text edits and region picks are pushed out through DeliverAddressTextChangeListener.
 * setData pre-fills the fields from a CreateReturnOrder, and setAddressData hands the selectable
 * cities to the dialog.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.dialog.AddressPickerDialog;
import app.ui.view.NoOverscrollScrollView;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import state.ScreenInfo;

/**
 * The only constructor takes an AttributeSet, so the view is built through XML inflation or with
 * explicit attributes, and the whole form is built in code during construction.
 */
public class DeliveryAddressLayout extends RelativeLayout {

    /**
     * Read once in init; its width sizes the three EditTexts.
     */
    private ScreenInfo screenInfo;
    private NoOverscrollScrollView scrollContainer;
    /**
     * Shared scratch field that every setup method reassigns to a new LayoutParams before use, so
     * each view ends up holding its own instance.
     */
    private RelativeLayout.LayoutParams params;

    /**
     * The single child of scrollContainer; every row, divider and the reminder text are added
     * here.
     */
    private RelativeLayout contentLayout;

    private RelativeLayout nameRow;
    private ZalrirexEditText nameEditText;

    private RelativeLayout nameDivider;

    private RelativeLayout phoneRow;
    private ZalrirexEditText phoneEditText;

    private RelativeLayout phoneDivider;

    private ZalrirexArrowListView cityListView;

    private RelativeLayout cityDivider;

    private RelativeLayout addressRow;
    private ZalrirexEditText addressEditText;

    private ZalrirexTextView remindText;

    /**
     * Created in setupCityField; setAddressData and the city row's click handler both use this
     * instance.
     */
    private AddressPickerDialog cityDialog;

    /**
     * May be null; every callback site checks for null before calling it.
     */
    private DeliverAddressTextChangeListener textChangeListener;

    public interface DeliverAddressTextChangeListener {
        void onNameChanged(String name);
        void onPhoneChanged(String phone);
        void onAddressChanged(String address);
        void onRegionSelected(String postal, String countryName, String cityName);
    }


    public DeliveryAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        // Must run before the setup*Field methods, which compute widths from screenInfo.width.
        screenInfo = AppUtils.getScreenSize();
        applyBackground();
        // Must come first because every later setup method adds its view to contentLayout.
        setupRootLayout();
        setupNameRow();
        setupNameField();
        setupNameDivider();
        setupPhoneRow();
        setupPhoneField();
        setupPhoneDivider();
        setupCityField();
        setupCityDivider();
        setupAddressRow();
        setupAddressField();
        setupRemindText();
    }

    private void setupCityField(){
        cityListView = new ZalrirexArrowListView(getContext());
        // A generated id lets setupCityDivider anchor itself BELOW this row.
        cityListView.setId(View.generateViewId());
        cityListView.setIconAndTextRes(0, R.string.detail_city);
        cityListView.layoutTextWithLeftMargin();
        // ZalrirexArrowListView.setTextColor is given a color resource ID, while the EditTexts get a
        // color resolved through AppUtils.getColor.
        cityListView.setTextColor(R.color.deep_gray);
        cityListView.setTextSize(R.dimen.font_medium);
        cityListView.setImage(R.drawable.ic_arrow_right_gray);

        // 50dp, the same height as the name, phone and address rows.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        // Requires setupPhoneDivider to have run; otherwise phoneDivider is null here.
        params.addRule(RelativeLayout.BELOW, phoneDivider.getId());
        cityListView.setLayoutParams(params);

        cityDialog = new AddressPickerDialog(getContext(), R.style.FullHeightDialog);
        cityDialog.setListener(new AddressPickerDialog.OnConsigneeSelectedListener(){
            @Override
            public void onConsigneeSelected(ConsigneeItem item) {
            // Any exception raised by the callback or by the view updates is caught and discarded.
            try{
                // The row's text and color are updated only when a listener is set, so without one
                // a pick is not shown in the row.
                if(textChangeListener != null) {
                    // Arguments are passed by position: postalCode as postal, item.city as
                    // countryName and item.region as cityName.
                    textChangeListener.onRegionSelected(
                            item.postalCode,
                            item.city,
                            item.region
                    );
                    // Switching from the initial deep_gray to dark_black marks that a value has
                    // been chosen; for example, city "A" and region "B" display as "A B".
                    cityListView.setTextColor(R.color.dark_black);
                    cityListView.setIconAndText(
                            0,
                            String.format(
                                    "%s %s",
                                    item.city,
                                    item.region
                            )
                    );
                }
            }catch (Exception e){

            }


            }
        });


        cityListView.setArrowListViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            try{
                // Failures while showing the dialog are swallowed, so a tap that fails does
                // nothing visible.
                cityDialog.showAtBottom(getContext());
            }catch (Exception e){

            }

            }
        });

        // Unlike the text fields, the city row is added to contentLayout directly rather than
        // inside a white row container.
        contentLayout.addView(cityListView);
    }

    private void applyBackground() {
        // contentLayout and the scroll view set no background of their own, so this color shows
        // around the reminder text and below the rows.
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void setupRemindText(){
        remindText = new ZalrirexTextView(getContext());
        remindText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        remindText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        // The string resource is parsed as HTML, so any markup in it is rendered.
        remindText.setText(Html.fromHtml(AppUtils.getString(R.string.delivery_remind)));
        // Adds no extra spacing and uses a 1.7 multiplier on the normal line height.
        remindText.setLineSpacing(0, 1.7f);
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides), //left
                AppUtils.dpToPx(10.0F), //top
                0,
                0
        );
        // Anchored to the address row, the last row; no divider is drawn after it.
        params.addRule(RelativeLayout.BELOW, addressRow.getId());
        remindText.setLayoutParams(params);
        contentLayout.addView(remindText);
    }

    private void setupAddressField(){
        Context context = getContext();
        addressEditText = new ZalrirexEditText(context);
        addressEditText.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        addressEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        addressEditText.setTextColor(AppUtils.getColor(R.color.dark_black));
        addressEditText.setHintTextColor(AppUtils.getColor(R.color.gray));
        addressEditText.setHint(AppUtils.getString(R.string.detail_address));
        addressEditText.setSingleLine();
        addressEditText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);

        // The screen width minus both side margins, rounded up; for example, 1080px with 48px
        // margins gives 984. Because the field is offset by one left margin, it stops one margin
        // short of the right edge.
        int width = AppUtils.ceilToInt(
                (double) screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params = new RelativeLayout.LayoutParams(width, height);

        params.setMargins(
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides), //left
                0,
                0,
                0
        );
        // Centres the field vertically within its 50dp row.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        addressEditText.setLayoutParams(params);

        // afterTextChanged runs after every change, including setText from setData, so pre-filled
        // values are also reported if a listener is already set.
        addressEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if(textChangeListener != null) {
                    textChangeListener.onAddressChanged(s.toString());
                }
            }
        });
        // Requires setupAddressRow to have run first, because addressRow is created there.
        addressRow.addView(addressEditText);
    }

    private void setupAddressRow(){
        addressRow = new RelativeLayout(getContext());
        addressRow.setId(View.generateViewId());
        addressRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        // Requires cityDivider, which in turn requires cityListView, so the city setup must come
        // before this row.
        params.addRule(RelativeLayout.BELOW, cityDivider.getId());
        addressRow.setLayoutParams(params);
        contentLayout.addView(addressRow);
    }

    private void setupCityDivider(){
        cityDivider = new RelativeLayout(getContext());
        cityDivider.setId(View.generateViewId());
        cityDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // A 1dp gray strip separating the city row from the address row.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        params.addRule(RelativeLayout.BELOW, cityListView.getId());
        cityDivider.setLayoutParams(params);
        contentLayout.addView(cityDivider);
    }

    private void setupNameDivider(){
        nameDivider = new RelativeLayout(getContext());
        nameDivider.setId(View.generateViewId());
        nameDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        // Requires nameRow, so setupNameRow must run before this method.
        params.addRule(RelativeLayout.BELOW, nameRow.getId());
        nameDivider.setLayoutParams(params);
        contentLayout.addView(nameDivider);
    }

    private void setupPhoneDivider(){
        phoneDivider = new RelativeLayout(getContext());
        phoneDivider.setId(View.generateViewId());
        phoneDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1.0F));
        // Requires phoneRow, so setupPhoneRow must run before this method.
        params.addRule(RelativeLayout.BELOW, phoneRow.getId());
        phoneDivider.setLayoutParams(params);
        contentLayout.addView(phoneDivider);
    }

    private void setupNameField(){
        Context context = getContext();
        nameEditText = new ZalrirexEditText(context);
        nameEditText.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        nameEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        nameEditText.setTextColor(AppUtils.getColor(R.color.dark_black));
        nameEditText.setHintTextColor(AppUtils.getColor(R.color.gray));
        nameEditText.setHint(AppUtils.getString(R.string.delivery_name));
        // Together with setSingleLine, this keeps the name on one line.
        nameEditText.setMaxLines(1);
        nameEditText.setSingleLine(true);

        int width = AppUtils.ceilToInt(
                (double) screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides), //left
                0,
                0,
                0
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        nameEditText.setLayoutParams(params);

        nameEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Reports the whole current text, not just the changed span, after every edit.
                if(textChangeListener != null) {
                    textChangeListener.onNameChanged(s.toString());
                }
            }
        });
        nameRow.addView(nameEditText);
    }

    private void setupNameRow(){
        nameRow = new RelativeLayout(getContext());
        nameRow.setId(View.generateViewId());
        nameRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        // It has no BELOW rule, so this row sits at the top of contentLayout and anchors the rest
        // of the chain.
        nameRow.setLayoutParams(params);
        contentLayout.addView(nameRow);
    }

    private void setupPhoneField(){
        Context context = getContext();
        phoneEditText = new ZalrirexEditText(context);
        phoneEditText.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        phoneEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        phoneEditText.setTextColor(AppUtils.getColor(R.color.dark_black));
        phoneEditText.setHintTextColor(AppUtils.getColor(R.color.gray));
        phoneEditText.setHint(AppUtils.getString(R.string.phone));
        phoneEditText.setMaxLines(1);
        phoneEditText.setSingleLine(true);
        // Brings up a numeric keyboard for the phone field.
        phoneEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Caps the field at 10 characters. The filter also applies to setText, so a longer phone
        // value passed to setData is cut to its first 10 characters.
        phoneEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(10)});

        int width = AppUtils.ceilToInt(
                (double) screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides), //left
                0,
                0,
                0
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        phoneEditText.setLayoutParams(params);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                // Called with the full text after each change, so an empty field reports an empty
                // string.
                if(textChangeListener != null) {
                    textChangeListener.onPhoneChanged(s.toString());
                }
            }
        });
        phoneRow.addView(phoneEditText);
    }

    private void setupPhoneRow(){
        phoneRow = new RelativeLayout(getContext());
        phoneRow.setId(View.generateViewId());
        phoneRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        // Requires nameDivider, so setupNameDivider must run before this method.
        params.addRule(RelativeLayout.BELOW, nameDivider.getId());
        phoneRow.setLayoutParams(params);
        contentLayout.addView(phoneRow);
    }

    private void setupRootLayout(){
        scrollContainer = new NoOverscrollScrollView(getContext());
        // The scroll view fills this layout, while contentLayout wraps its content, so the form
        // scrolls once its rows are taller than the screen.
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollContainer.setLayoutParams(params);
        addView(scrollContainer);
        contentLayout = new RelativeLayout(getContext());
        params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(params);
        scrollContainer.addView(contentLayout);
    }

    /**
     * Passes the list straight to the dialog; any exception from setCities is caught and ignored.
     */
    public void setAddressData(ArrayList<Address> list){
        try{
            cityDialog.setCities(list);
        }catch (Exception e){

        }
    }

    /**
     * The order is dereferenced without a check, so it must not be null. A null field leaves the
     * current text in place, whereas a non-null empty string clears it.
     */
    public void setData(CreateReturnOrder order) {
        if (order.returnName != null) {
            nameEditText.setText(order.returnName);
        }

        if (order.returnPhone != null) {
            phoneEditText.setText(order.returnPhone);
        }

        if (order.returnAddress != null) {
            addressEditText.setText(order.returnAddress);
        }

        // The city row is filled only when both returnCountry and returnCity are non-empty, and
        // shows them as "city country"; for example, "Taipei" and "Taiwan" display as "Taipei
        // Taiwan". No listener callback is made for the region.
        if (order.returnCountry != null && !order.returnCountry.isEmpty()) {
            if (order.returnCity != null && !order.returnCity.isEmpty()) {
                cityListView.setTextColor(R.color.dark_black);
                cityListView.setIconAndText(0, String.format("%s %s",
                    order.returnCity,
                    order.returnCountry
                ));
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks. A listener set after
     * setData is not told about the pre-filled text.
     */
    public void setOnDeliverAddressTextChangeListener(DeliverAddressTextChangeListener listener){
        this.textChangeListener = listener;
    }
}
