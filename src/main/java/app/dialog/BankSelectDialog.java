/*
 * Shows a bottom sheet that lists banks, narrows them with a search field and reports the chosen
 * bank as a SettleAccount. setBanks fills allBanks and a working list, filteredBanks, which the
 * adapter shows by reference. The search watcher rebuilds filteredBanks in place. Row taps and
 * selectBank set selectedBankId, selectedBankName and selectedIndex, which the adapter reads when
 * binding to highlight a row. Search and list stay inert until setBanks creates the adapter and
 * layout manager. Confirm hands the stored selection to BankSelectListener and closes the sheet,
 * and a tap outside the sheet also closes it.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import config.DisplayConfig;
import app.event.EditTextsEvent;
import app.gesture.RecyclerTouchHandler;

import app.util2.AppUtils;
import app.util2.PhoneValidator;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.KeyValuePair;
import tw.com.zalrirex.shopping.api.model.SettleAccount;
import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

/**
 * Bottom dialog for picking a bank from a filterable list.
 */
public class BankSelectDialog extends Dialog {
    /**
     * Called from the confirm button with whatever id and name are stored, even if no row was
     * tapped.
     */
    public interface BankSelectListener {
        void onBankSelected(SettleAccount settleAccount);
    }

    private RelativeLayout bankRootLayout;
    private RelativeLayout filterContainer;
    private RelativeLayout divider;
    private ZalrirexImageView searchIcon;
    private ZalrirexImageView clearIcon;
    private ZalrirexEditText searchInput;
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexTextView confirmButton;
    private ZalrirexLinearLayoutManager layoutManager;
    private BankAdapter adapter;
    private BankSelectListener listener;

    private ArrayList<KeyValuePair> allBanks;
    /**
     * Rows currently shown. The adapter keeps this same list object, so every change clears and
     * refills it in place instead of replacing it.
     */
    private ArrayList<KeyValuePair> filteredBanks;
    /**
     * Stays -1 until a row tap or selectBank picks a bank; selectBank ignores ids of zero or less.
     */
    private int selectedBankId;
    private String selectedBankName;
    /**
     * Position of the highlighted row within filteredBanks, or -1. The watcher resets it on each
     * text change because positions shift.
     */
    private int selectedIndex;

    /**
     * Filter bar height in dp. iconSize and indent also set the row text padding, so names line up
     * with the search text.
     */
    private int filterHeight = 55;
    private int iconSize = 15;
    private int indent = 8;
    private int textWidth;

    public BankSelectDialog(Context context, int themeResId) {
        super(context, themeResId);

        // Search field width: the content width less three side margins and 60 dp, rounded up,
        // which leaves room beside the field for the icons.
        textWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 3) - AppUtils.dpToPx(60));

        selectedBankId = -1;
        selectedBankName = "";
        selectedIndex = -1;
        allBanks = new ArrayList<>();
        filteredBanks = new ArrayList<>();

        init();
    }

    private void init() {
        buildContent();
    }

    /**
     * Copies only the id and name. Before any selection it carries the constructor defaults, -1
     * and an empty name.
     */
    private SettleAccount buildSettleAccount() {
        SettleAccount settleAccount = new SettleAccount();
        settleAccount.bankId = selectedBankId;
        settleAccount.bank = selectedBankName;
        return settleAccount;
    }

    /**
     * Restores an empty search and the full list without touching selectedBankId, selectedBankName
     * or selectedIndex. The list refill is skipped until setBanks has created the adapter.
     */
    public void reset() {
        if (searchInput != null) searchInput.setText("");
        if (clearIcon != null) clearIcon.setVisibility(View.INVISIBLE);

        if (adapter != null) {
            filteredBanks.clear();
            filteredBanks.addAll(allBanks);
            adapter.setItems(filteredBanks);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs once from the constructor, before any banks exist, so the recycler has no adapter or
     * layout manager here.
     */
    public void buildContent() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bank_select, null, true);
        // The root fills the window, so a tap that lands on it outside the sheet closes the
        // dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bankRootLayout = rootView.findViewById(R.id.bank_select_relative_layout);
        bankRootLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Consume click event, to prevent parent view's click event handler be called
        bankRootLayout.setLayoutParams(params);
        // View.setOnClickListener makes a view clickable even when given null, which is how the
        // sheet absorbs taps that would otherwise reach the root.
        bankRootLayout.setOnClickListener(null);

        // Filter
        filterContainer = rootView.findViewById(R.id.bank_select_filter_relative_layout);
        filterContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams filterContainerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(filterHeight));
        filterContainerParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        filterContainer.setLayoutParams(filterContainerParams);

        searchIcon = rootView.findViewById(R.id.bank_select_image_view);
        searchIcon.setImageResource(R.drawable.ic_icon_search);
        RelativeLayout.LayoutParams searchIconParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));
        searchIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchIconParams.addRule(RelativeLayout.ALIGN_LEFT);
        searchIcon.setLayoutParams(searchIconParams);

        searchInput = rootView.findViewById(R.id.bank_select_text_view);
        searchInput.setHint(AppUtils.getString(R.string.bank_filter_hint));
        // Search text is capped at 10 characters.
        InputFilter inputFilter = new InputFilter.LengthFilter(10);
        searchInput.setFilters(new InputFilter[]{inputFilter});
        searchInput.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        searchInput.setBackgroundColor(AppUtils.getColor(R.color.white));
        searchInput.setTextColor(AppUtils.getColor(R.color.deep_black));
        searchInput.setHintTextColor(AppUtils.getColor(R.color.deep_gray));
        // Disable newline
        searchInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        searchInput.setSingleLine(true);
        searchInput.setPadding(0, AppUtils.dpToPx(1), 0, 0);
        // Placed indent dp to the right of the search icon; the adapter's row padding uses the
        // same offsets.
        RelativeLayout.LayoutParams searchInputParams = new RelativeLayout.LayoutParams(textWidth,
                ViewGroup.LayoutParams.MATCH_PARENT);
        searchInputParams.setMargins(AppUtils.dpToPx(indent), 0, 0, 0);
        searchInputParams.addRule(RelativeLayout.CENTER_VERTICAL);
        searchInputParams.addRule(RelativeLayout.RIGHT_OF, searchIcon.getId());
        searchInput.setLayoutParams(searchInputParams);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // The clear icon follows whether any text is present. This runs before the
                    // early return, so it updates even when there is no data.
                    if (searchInput.length() != 0) {
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        clearIcon.setVisibility(View.INVISIBLE);
                    }
                    // Before setBanks there is no adapter or layout manager, and with no banks
                    // there is nothing to filter.
                    if (adapter == null || layoutManager == null || allBanks.size() <= 0) return;

                    String keyword = searchInput.getText().toString().trim();
                    // Rows whose key matches selectedBankId still highlight in onBindViewHolder
                    // after this reset.
                    selectedIndex = -1;
                    if (!keyword.isEmpty()) {
                        // When isNumeric accepts the keyword, bank names must start with it;
                        // otherwise they only need to contain it, case-sensitively. With keyword
                        // "12" the name "12 Bank" matches and "Bank 12" does not, while keyword
                        // "Bank" matches both.
                        boolean isNumber = PhoneValidator.isNumeric(keyword);
                        filteredBanks.clear();
                        // TODO: 要加上找各行代碼功能嗎？
                        for (int count = 0; count < allBanks.size(); count++) {
                            KeyValuePair value = allBanks.get(count);
                            if (isNumber) {
                                if (value.value.startsWith(keyword)) {
                                    filteredBanks.add(value);
                                }
                            } else {
                                if (value.value.contains(keyword)) {
                                    filteredBanks.add(value);
                                }
                            }
                        }

                        adapter.setItems(filteredBanks);
                        adapter.notifyDataSetChanged();
                        // Jumps back to the top so the first match is visible.
                        layoutManager.scrollToPosition(0);
                    } else {
                        // An empty or blank keyword shows the full list again, and selectBank
                        // restores the highlight and scroll for the stored bank id.
                        filteredBanks.clear();
                        filteredBanks.addAll(allBanks);

                        adapter.setItems(filteredBanks);
                        adapter.notifyDataSetChanged();
                        selectBank(selectedBankId);
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        clearIcon = rootView.findViewById(R.id.bank_select_clear_image_view);
        clearIcon.setImageResource(R.drawable.ic_search_clear);
        // Starts hidden because the field starts empty.
        clearIcon.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams clearIconParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        clearIconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        clearIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        clearIcon.setLayoutParams(clearIconParams);
        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going through setText lets the watcher hide this icon and restore the full list.
                searchInput.setText("");
            }
        });
        divider = rootView.findViewById(R.id.bank_select_line_relative_layout);
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        dividerParams.addRule(RelativeLayout.BELOW, filterContainer.getId());
        divider.setLayoutParams(dividerParams);
        ////////////////////////////// Filter ////////////////////////////////////
        // RecyclerView
        recyclerView = rootView.findViewById(R.id.bank_select_recycler_view);
        recyclerView.setBackgroundColor(AppUtils.getColor(R.color.white));
        // List height equals the content width in pixels, e.g. 1080 px tall for a 1080 px wide
        // content area, so the sheet height does not depend on how many banks match.
        RelativeLayout.LayoutParams recyclerParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width));
        recyclerParams.addRule(RelativeLayout.BELOW, divider.getId());
        recyclerView.setLayoutParams(recyclerParams);
        recyclerView.addOnItemTouchListener(
                new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
                    @Override
                    public void onItemClick(View view, int index) {
                        // index is a position in filteredBanks, the same list the adapter shows,
                        // so it names the tapped row; the row's key is parsed as the bank id.
                        selectedBankId = Integer.parseInt(filteredBanks.get(index).key);
                        selectedBankName = filteredBanks.get(index).value;
                        selectedIndex = index;
                        // The brown background marks that a bank is chosen; the button starts
                        // gray.
                        confirmButton.setBackground(
                                AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
                        // Rebinds every row so the old highlight clears and the new one shows.
                        adapter.notifyDataSetChanged();
                        ArrayList<ZalrirexEditText> editTexts = new ArrayList<>();
                        editTexts.add(searchInput);
                        new EditTextsEvent(editTexts).postEvent();
                    }

                    @Override
                    public void onItemLongClick(View view, int index) {
                    }
                }));

        // Confirm button
        confirmButton = rootView.findViewById(R.id.bank_select_confirm_text_view);
        confirmButton.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xx_large));
        confirmButton.setTextColor(AppUtils.getColor(R.color.white));
        confirmButton.setText(AppUtils.getString(R.string.done));
        confirmButton.setBackground(
                AppUtils.createRoundedDrawableRes(R.color.gray, R.dimen.button_height));
        confirmButton.setGravity(Gravity.CENTER);
        // Content width minus the double side margin, centred below the list.
        RelativeLayout.LayoutParams confirmBtnParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)),
                AppUtils.getDimenPx(R.dimen.button_height));
        confirmBtnParams.setMargins(0, AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));
        confirmBtnParams.addRule(RelativeLayout.BELOW, recyclerView.getId());
        confirmBtnParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confirmButton.setLayoutParams(confirmBtnParams);
        // Confirm can be tapped in any state, so with nothing picked it reports id -1. The sheet
        // closes whether or not a listener is set.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBankSelected(buildSettleAccount());
                }
                dismiss();
            }
        });

        setContentView(rootView);
    }

    /**
     * Must run before the list or search do anything. Each call copies banks into both lists and
     * creates a new adapter and layout manager, replacing any earlier ones. Selection fields and
     * search text are left as they are.
     */
    public void setBanks(ArrayList<KeyValuePair> banks) {
        allBanks.clear();
        filteredBanks.clear();
        allBanks.addAll(banks);
        filteredBanks.addAll(banks);
        adapter = new BankAdapter();
        adapter.setItems(filteredBanks);
        layoutManager = new ZalrirexLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    public void setListener(BankSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Ids of zero or less are ignored, which covers the -1 default. The first row whose key passes
     * isNumeric and parses to bankId becomes the selection. With keys "4", "7", "12" and bankId 7,
     * row 1 is chosen and scrolled to the top. When no row matches, the selection fields keep
     * their old values.
     */
    public void selectBank(int bankId) {
        if (bankId <= 0) return;
        if (filteredBanks == null || filteredBanks.size() <= 0 || recyclerView == null) return;

        for (int i = 0; i < filteredBanks.size(); i++) {
            if (PhoneValidator.isNumeric(filteredBanks.get(i).key)) {
                if (Integer.parseInt(filteredBanks.get(i).key) == bankId) {
                    selectedIndex = i;
                    selectedBankId = bankId;
                    selectedBankName = filteredBanks.get(i).value;
                    confirmButton.setBackground(
                            AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
                    break;
                }
            }
        }

        // filteredBanks is non-empty only after setBanks, so layoutManager exists whenever this is
        // reached.
        if (selectedIndex > -1) {
            layoutManager.scrollToPositionWithOffset(selectedIndex, 0);
        }
    }

    /**
     * Does nothing unless context is an Activity that is not finishing. The window fills the
     * height, so the root view covers the screen and catches taps outside the sheet. The sheet is
     * bottom-aligned inside the root and slides in with SlideDialogAnimation.
     */
    public void showFromBottom(Context context) {
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                Window window = getWindow();
                WindowManager.LayoutParams params = window.getAttributes();
                window.setGravity(Gravity.BOTTOM);
                params.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width);
                params.height = WindowManager.LayoutParams.MATCH_PARENT;
                params.windowAnimations = R.style.SlideDialogAnimation;
                window.setAttributes(params);
                show();
            }
        }
    }

    /**
     * Declared as an inner class rather than static, so binding reads the dialog's selection
     * fields and filteredBanks directly.
     */
    public class BankAdapter extends RecyclerView.Adapter<BankAdapter.BankViewHolder> {
        private ArrayList<KeyValuePair> items = new ArrayList<>();

        /**
         * Keeps the passed list itself, not a copy. The dialog always passes filteredBanks, so
         * in-place edits show after notifyDataSetChanged.
         */
        public void setItems(ArrayList<KeyValuePair> items) {
            this.items = items;
        }

        @Override
        public BankViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 设置layout 布局
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_bank_select_list_design, null);
            BankViewHolder holder = new BankViewHolder(view);
            return holder;
        }

        public class BankViewHolder extends RecyclerView.ViewHolder {
            private ZalrirexTextView nameView;

            /**
             * Styles the row once per holder: 50 dp tall, with left padding of the side margin
             * plus iconSize + indent (23 dp), so names start under the search text.
             */
            public BankViewHolder(View v) {
                super(v);
                nameView = v.findViewById(R.id.bank_select_text_view);
                nameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                        AppUtils.getDimenPx(R.dimen.font_xs_large));
                nameView.setTextColor(AppUtils.getColor(R.color.deep_black));
                nameView.setGravity(Gravity.CENTER_VERTICAL);
                nameView.setPadding(
                        AppUtils.getDimenPx(R.dimen.margin_on_both_sides) + AppUtils.dpToPx(iconSize + indent), 0, 0, 0);
                RelativeLayout.LayoutParams innerParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
                nameView.setLayoutParams(innerParams);
            }
        }

        @Override
        public void onBindViewHolder(BankViewHolder holder, int position) {
            holder.nameView.setText(items.get(position).value);
            // A row is highlighted when it is the tapped position or when its numeric key equals
            // selectedBankId. && binds tighter than ||, so the id check only applies to numeric
            // keys. The name comes from items and the key from filteredBanks, which are the same
            // list.
            if (selectedIndex == position ||
                    (PhoneValidator.isNumeric(filteredBanks.get(position).key)) &&
                            selectedBankId == Integer.parseInt(filteredBanks.get(position).key)) {
                holder.nameView.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                holder.nameView.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
            } else {
                // Both branches set colours because a recycled holder may still carry the
                // highlight.
                holder.nameView.setBackgroundColor(Color.TRANSPARENT);
                holder.nameView.setTextColor(AppUtils.getColor(R.color.deep_black));
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
