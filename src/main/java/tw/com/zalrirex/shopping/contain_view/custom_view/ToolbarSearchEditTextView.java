/*
 * Builds a toolbar search bar from an inflated XML layout: a rounded search area holding a search
 * icon, an edit field and a clear button, plus a cancel text, a function icon and a mask.
 * initViews computes the usable width once, inflates the layout, looks up the children by id, then
 * sizes each piece from that width. showSearchText and showFunctionIcon shrink the bar and field
 * to make room for the cancel text or the function icon, and resetLayout restores the initial
 * sizes. enableSearchClick instead turns the bar into a button that opens the search page, with
 * the mask laid over the centered content. The remaining methods forward listeners, text and
 * visibility to the children.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;

public class ToolbarSearchEditTextView  extends RelativeLayout {

    RelativeLayout searchLayout;
    RelativeLayout centerLayout;

    ZalrirexImageView searchIcon, clearIcon, functionIcon;

    public ZalrirexEditText searchEditText;
    ZalrirexTextView searchTextView;

    RelativeLayout maskLayout;

    /**
     * Width in pixels from AppUtils.getRemainingWidth, set once at the start of initViews. Every
     * bar, field and mask width is derived from it.
     */
    private int screenWidth = 0;
    /**
     * Heights in dp, converted with dpToPx wherever they are used.
     */
    private int barHeight = 30;
    private int editTextHeight = 30;

    /**
     * Both constructors run the same initViews, so a view built in code matches one inflated from
     * XML.
     */
    public ToolbarSearchEditTextView(Context context) {
        super(context);
        initViews();
    }

    public ToolbarSearchEditTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    private void initClearIcon(){
        // Hidden until the text watcher in initSearchEditText sees text. Clicking it empties the
        // field, which fires that watcher again and hides the icon.
        this.clearIcon.setImageResource(R.drawable.ic_search_clear);
        this.clearIcon.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        layoutParams.addRule(RelativeLayout.RIGHT_OF, searchEditText.getId());
        layoutParams.setMargins(AppUtils.dpToPx(3), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.clearIcon.setLayoutParams(layoutParams);
        this.clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchEditText.setText("");
            }
        });
    }

    private void initSearchEditText(){
        // Bottom gravity with a 4dp bottom padding puts the text near the bottom of the 30dp-high
        // field.
        searchEditText.setGravity(Gravity.BOTTOM);
        searchEditText.setHint(AppUtils.getString(R.string.input_key_word));
        searchEditText.setHintTextColor(AppUtils.getColor(R.color.deep_gray));
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
        searchEditText.setBackgroundResource(R.color.transparent);
        searchEditText.setPadding(0, 0, 0, AppUtils.dpToPx(4));
        searchEditText.setSingleLine();
        searchEditText.setTextColor(AppUtils.getColor(R.color.dark_black));
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // For example, with screenWidth 1000, dpToPx(13) of 39 and dpToPx(25) of 75, the field is
        // 1000 - 39 - 75 = 886 px wide.
        double editWidth = (double) screenWidth - AppUtils.dpToPx(13) - AppUtils.dpToPx(25);
        editWidth = AppUtils.ceilToInt(editWidth);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) editWidth, AppUtils.dpToPx(editTextHeight));
        layoutParams.setMargins(AppUtils.dpToPx(3), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, searchIcon.getId());
        searchEditText.setLayoutParams(layoutParams);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every change, including setText calls from code, so the clear icon
                // always matches whether the field is empty.
                if(searchEditText.length() != 0) {
                    clearIcon.setVisibility(VISIBLE);
                } else {
                    clearIcon.setVisibility(GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    private void initFunctionIcon(){
        // Hidden until showFunctionIcon is called. Its drawable depends on
        // AppUtils.isFunctionByModel.
        this.functionIcon.setVisibility(GONE);
        RelativeLayout.LayoutParams layoutParams  = new RelativeLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        this.functionIcon.setLayoutParams(layoutParams);
        setFunctionImage(AppUtils.isFunctionByModel());
    }

    private void initMaskLayout(){
        // Hidden here; enableSearchClick and showMaskLayout make it visible.
        this.maskLayout.setVisibility(GONE);
        double maskWidth = (double)screenWidth - AppUtils.dpToPx(40) - AppUtils.dpToPx(45);
        maskWidth = AppUtils.ceilToInt(maskWidth);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)maskWidth, LayoutParams.MATCH_PARENT);
        this.maskLayout.setLayoutParams(layoutParams);
    }

    private void initSearchIcon(){
        searchIcon.setImageResource(R.drawable.ic_search);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(25), AppUtils.dpToPx(25));
        // enableSearchClick later replaces these params with ones that have no 10dp left margin.
        layoutParams.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchIcon.setLayoutParams(layoutParams);
    }

    private void initCancelText(){
        searchTextView.setText(AppUtils.getString(R.string.cancel));
        searchTextView.setGravity(Gravity.CENTER);
        searchTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        searchTextView.setVisibility(GONE);
        searchTextView.setTextColor(AppUtils.getColor(R.color.dark_black));
        RelativeLayout.LayoutParams layoutParams  = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Fills the space to the right of searchLayout, which is why showSearchText narrows that
        // layout before showing this text.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, searchLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchTextView.setLayoutParams(layoutParams);
    }

    private void initViews(){
        // Must come first, because every init method below sizes its view from screenWidth.
        screenWidth = AppUtils.getRemainingWidth(AppUtils.getDimenPx(R.dimen.margin_on_both_sides));

        RelativeLayout.LayoutParams layoutParams = null;

        LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the attach flag has no effect, so the view is attached by the addView
        // call below with explicit params.
        View currentView = layoutInflater.inflate(R.layout.layout_search_edit_text_view_design, null, true);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        currentView.setLayoutParams(layoutParams);

        this.addView(currentView);

        //initial =====================================================================
        searchLayout = findViewById(R.id.search_edit_text_relative_layout);
        centerLayout = findViewById(R.id.search_edit_text_center_relative_layout);
        searchIcon = findViewById(R.id.search_edit_text_center_image_view);
        searchEditText = findViewById(R.id.search_edit_text_center_edit_text);
        clearIcon = findViewById(R.id.search_edit_text_center_clear_image_view);
        maskLayout = findViewById(R.id.search_edit_text_mask_layout);
        searchTextView = findViewById(R.id.search_edit_text_search_text_view);
        functionIcon = findViewById(R.id.search_edit_text_search_image_view);

        //Search Layout
        initSearchLayout();

        //Search Icon
        initSearchIcon();

        //Cancel
        initCancelText();

        //FunctionIcon
        initFunctionIcon();

        //EditText
        initSearchEditText();

        //maskLayout
        initMaskLayout();

        //Clear
        initClearIcon();



    }

    private void initSearchLayout() {
        this.searchLayout.setBackgroundResource(R.drawable.design_silver_white_fillet);
        // The initial bar width is screenWidth minus one side margin. resetLayout repeats this
        // calculation.
        double width = (double) screenWidth - AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        width = AppUtils.ceilToInt(width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, AppUtils.dpToPx(barHeight));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.searchLayout.setLayoutParams(layoutParams);
        this.searchLayout.setBackgroundResource(R.drawable.design_oval_gray_light);
    }

    public String getSearchText(){
        return searchEditText.getText().toString();
    }

    public void showSearchText(){
        // Narrows the bar by 90dp to leave room for the cancel text. The field gives up 25 + 25 +
        // 16 + 95 dp for the icon, the clear button and the cancel area: at 3 px per dp, 1000 -
        // 483 = 517 px.
        double width = (double) screenWidth - AppUtils.dpToPx(90);
        width = AppUtils.ceilToInt(width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, AppUtils.dpToPx(barHeight));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.searchLayout.setLayoutParams(layoutParams);

        double editWidth = (double) screenWidth - AppUtils.dpToPx(25) - AppUtils.dpToPx(25) - AppUtils.dpToPx(16) - AppUtils.dpToPx(95);
        editWidth = AppUtils.ceilToInt(editWidth);
        layoutParams = new RelativeLayout.LayoutParams((int) editWidth, AppUtils.dpToPx(editTextHeight));
        layoutParams.setMargins(AppUtils.dpToPx(3), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, searchIcon.getId());
        searchEditText.setLayoutParams(layoutParams);
        // The cancel text is shown only after the bar has shrunk, so it appears in the space just
        // freed.
        this.searchTextView.setVisibility(VISIBLE);
    }

    public void showFunctionIcon(){
        // Narrows the bar by 80dp for the function icon, and the field gives up 25 + 25 + 16 + 45
        // dp.
        double width = (double) screenWidth - AppUtils.dpToPx(40) - AppUtils.dpToPx(40);
        width = AppUtils.ceilToInt(width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, AppUtils.dpToPx(barHeight));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.searchLayout.setLayoutParams(layoutParams);

        double editWidth = (double) screenWidth - AppUtils.dpToPx(25) - AppUtils.dpToPx(25) - AppUtils.dpToPx(16) - AppUtils.dpToPx(45);
        editWidth = AppUtils.ceilToInt(editWidth);
        layoutParams = new RelativeLayout.LayoutParams((int) editWidth, AppUtils.dpToPx(editTextHeight));
        layoutParams.setMargins(AppUtils.dpToPx(3), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, searchIcon.getId());
        searchEditText.setLayoutParams(layoutParams);
        this.functionIcon.setVisibility(VISIBLE);
    }

    public void enableSearchClick(){
        // If any needed view is missing, the method returns without changing anything.
        if(centerLayout == null || searchIcon == null || searchEditText == null || maskLayout == null || searchLayout == null){
            return;
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(25), AppUtils.dpToPx(25));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchIcon.setLayoutParams(layoutParams);

        // A wrap-content field lets centerLayout shrink around the icon and the field's hint, so
        // that the pair can be centered.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(editTextHeight));
        layoutParams.setMargins(AppUtils.dpToPx(3), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, searchIcon.getId());
        searchEditText.setLayoutParams(layoutParams);

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // Aligning the mask to both edges of centerLayout makes it cover exactly the icon and the
        // field. These rules take effect only if the mask and centerLayout share a RelativeLayout
        // parent.
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT, centerLayout.getId());
        layoutParams.addRule(RelativeLayout.ALIGN_RIGHT, centerLayout.getId());
        maskLayout.setLayoutParams(layoutParams);
        maskLayout.setVisibility(VISIBLE);
        searchLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // allowSlowClick lets repeated taps through only when it allows them, so a double
                // tap does not open the search page twice.
                if (ClickThrottle.allowSlowClick()) {
                    new Navigator().openPage(getContext(), PageType.SEARCH);
                }
            }
        });

        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centers the icon and hint horizontally within the bar.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        centerLayout.setLayoutParams(layoutParams);

    }

    /**
     * When isFocus is false, context is cast to Activity, so passing any other Context throws
     * ClassCastException.
     */
    public void setEditFocus(Context context, boolean isFocus){
        if(isFocus){
            this.searchEditText.requestFocus();
            this.searchEditText.setSelectAllOnFocus(true);
            this.searchEditText.setCursorVisible(true);
            // setSelectAllOnFocus is set after requestFocus, and the keyboard is shown through the
            // delayed helper.
            AppUtils.showKeyboardDelayed(this.searchEditText);

        }
        else{
            this.searchEditText.clearFocus();
            this.searchEditText.setCursorVisible(false);
            AppUtils.hideKeyboardFromFocus((Activity)context);
        }
    }

    /**
     * Restores the sizes set by initSearchLayout and initSearchEditText. It does not hide the
     * cancel text or the function icon, so callers must do that themselves.
     */
    public void resetLayout(){
        double width = (double) screenWidth - AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        width = AppUtils.ceilToInt(width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) width, AppUtils.dpToPx(barHeight));
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.searchLayout.setLayoutParams(layoutParams);

        double editWidth = (double) screenWidth - AppUtils.dpToPx(25) - AppUtils.dpToPx(13);
        editWidth = AppUtils.ceilToInt(editWidth);
        layoutParams = new RelativeLayout.LayoutParams((int) editWidth, AppUtils.dpToPx(editTextHeight));
        layoutParams.setMargins(AppUtils.dpToPx(3), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, searchIcon.getId());
        searchEditText.setLayoutParams(layoutParams);
    }

    public void showMaskLayout(){
        // Changes only visibility and keeps whatever params the mask already has, which are the
        // initial ones unless enableSearchClick has run.
        maskLayout.setVisibility(VISIBLE);
    }

    public void setClearImageVisibility(boolean isVisibility){
        if(isVisibility){
            clearIcon.setVisibility(VISIBLE);
        }
        else {
            clearIcon.setVisibility(GONE);
        }
    }

    /**
     * Applied as a background rather than as an image source, so it fills the icon's 22dp bounds.
     */
    public void setFunctionImage(boolean isModel){
        this.functionIcon.setBackgroundResource(isModel ? R.drawable.ic_list_model_new : R.drawable.ic_list_clothes_new);
    }

    public void setFunctionOnClick(OnClickListener onClickListener){
        functionIcon.setOnClickListener(onClickListener);
    }

    public void setSearchEditOnClickListener(OnClickListener onClickListener){
        // This and setSearchEditTextOnClick set the same single click listener, so the last call
        // wins.
        searchEditText.setOnClickListener(onClickListener);
    }

    public void setSearchEditOnKeyListener(OnKeyListener onKeyListener){
        searchEditText.setOnKeyListener(onKeyListener);
    }

    public void setSearchEditTextOnClick(OnClickListener onClickListener){
        searchEditText.setOnClickListener(onClickListener);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE.
     */
    public void setSearchZalrirexTextviewVisibility(int state){
        searchTextView.setVisibility(state);
    }

    public void setSearchMaskRelativeLayoutOnClick(OnClickListener onClickListener){
        this.maskLayout.setOnClickListener(onClickListener);
    }

    public void setSearchOnClickListener(OnClickListener onClickListener){
        searchTextView.setOnClickListener(onClickListener);
    }

    public void setSearchText(String text){
        this.searchEditText.setText(text);
    }

    public void setTextChangedListener(TextWatcher textWatcher){
        // Adds to the field's listeners instead of replacing them. The internal clear-icon watcher
        // keeps running, and repeated calls stack watchers.
        this.searchEditText.addTextChangedListener(textWatcher);
    }
}
