/*
 * Builds one settlement record card entirely in code: a 10dp gray spacer, a 45dp header holding
 * the date label, the date and a red status, a 1dp line, then a body with the payee name, bank
 * code and name, account number and amount. The constructor creates every sub-view once, in a
 * fixed order, because each RelativeLayout rule reads its anchor's id and so the anchor must
 * already exist. setData fills the texts from a Settle and picks the date label from its status;
 * it can be called again to rebind the same view.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Settle;
import tw.com.zalrirex.shopping.enum_package.SettleStatus;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import config.DisplayConfig;

public class SettleListView extends RelativeLayout {

    // --- Sub-views ---
    private RelativeLayout topSpacer;
    /**
     * A 45dp band below topSpacer that holds dateContainer, aligned to its bottom.
     */
    private RelativeLayout headerRow;
    private RelativeLayout dateContainer;
    private ZalrirexTextView dateLabel;
    private ZalrirexTextView dateValue;
    /**
     * A full-width 1dp line under headerRow; listContainer is placed below it.
     */
    private RelativeLayout divider;
    private ZalrirexTextView statusText;
    /**
     * The centered body block has the same width as dateContainer, so the header and body edges
     * line up.
     */
    private RelativeLayout listContainer;
    private RelativeLayout infoContainer;
    private ZalrirexTextView nameText;
    private ZalrirexTextView bankCodeText;
    private ZalrirexTextView bankNameText;
    /**
     * The row below the bank name: the account number at the left, then the price label, the
     * currency label and the amount chained in from the right.
     */
    private RelativeLayout amountContainer;
    private ZalrirexTextView accountNoText;
    private ZalrirexTextView amountText;
    private ZalrirexTextView currencyLabel;
    private ZalrirexTextView priceLabel;

    // --- Configuration constants ---
    private int verticalSpacing = 10;

    public SettleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The order is required: topSpacer before headerRow, headerRow before divider, divider before
     * listContainer, nameText before both bank views, bankCodeText before bankNameText,
     * bankNameText before amountContainer, amountText before currencyLabel, and currencyLabel
     * before priceLabel. Each later view's rules take the earlier view's id.
     */
    private void initViews() {
        applyBackgroundColor();
        buildTopSpacer();
        buildHeaderRow();
        buildDateContainer();
        buildDateLabel();
        buildDateValue();
        buildStatusText();
        buildDivider();
        buildListContainer();
        buildInfoContainer();
        buildNameText();
        buildBankCodeText();
        buildBankNameText();
        buildAmountContainer();
        buildAccountNoText();
        buildAmountText();
        buildCurrencyLabel();
        buildPriceLabel();
    }

    private void applyBackgroundColor() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void buildTopSpacer() {
        // Thin gray spacer at top (height = 10dp, visually a divider line)
        topSpacer = new RelativeLayout(getContext());
        topSpacer.setId(View.generateViewId());
        topSpacer.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        topSpacer.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(10)
        ));
        addView(topSpacer);
    }

    private void buildHeaderRow() {
        // Contains the date and status
        headerRow = new RelativeLayout(getContext());
        headerRow.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(45)
        );
        params.addRule(RelativeLayout.BELOW, topSpacer.getId());
        headerRow.setLayoutParams(params);
        addView(headerRow);
    }

    private void buildDateContainer() {
        // Header content: date label, date value and status
        dateContainer = new RelativeLayout(getContext());
        dateContainer.setId(View.generateViewId());
        // The width is the content width less both side margins, rounded up; with assumed values,
        // 1080 - 60 = 1020px. Centering it leaves one margin on each side.
        LayoutParams params = new LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width
                        - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)),
                LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // MATCH_PARENT height makes it span the whole 45dp headerRow, so bottom alignment only
        // matters if that height changes.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dateContainer.setLayoutParams(params);
        headerRow.addView(dateContainer);
    }

    private void buildDateLabel() {
        dateLabel = new ZalrirexTextView(getContext());
        dateLabel.setId(View.generateViewId());
        dateLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        dateLabel.setTextColor(AppUtils.getColor(R.color.black));
        dateLabel.setText(AppUtils.getString(R.string.settle_apply_date));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        dateLabel.setLayoutParams(params);
        dateContainer.addView(dateLabel);
    }

    private void buildDateValue() {
        dateValue = new ZalrirexTextView(getContext());
        dateValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        dateValue.setTextColor(AppUtils.getColor(R.color.black));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // The value follows the label on the same line; setData changes the label text according
        // to the status.
        params.addRule(RelativeLayout.RIGHT_OF, dateLabel.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        dateValue.setLayoutParams(params);
        dateContainer.addView(dateValue);
    }

    private void buildStatusText() {
        // Right portion of header: status description
        statusText = new ZalrirexTextView(getContext());
        statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        statusText.setTextColor(AppUtils.getColor(R.color.red));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The status sits at dateContainer's right edge, one side margin in from the card edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        statusText.setLayoutParams(params);
        dateContainer.addView(statusText);
    }

    private void buildDivider() {
        divider = new RelativeLayout(getContext());
        divider.setId(View.generateViewId());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1)
        );
        params.addRule(RelativeLayout.BELOW, headerRow.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        divider.setLayoutParams(params);
        addView(divider);
    }

    private void buildListContainer() {
        // Main content: name and bank info
        listContainer = new RelativeLayout(getContext());
        listContainer.setId(View.generateViewId());
        // Uses the same width formula as dateContainer, so the body lines up under the header.
        LayoutParams params = new LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width
                        - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)),
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.BELOW, divider.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        listContainer.setLayoutParams(params);
        addView(listContainer);
    }

    private void buildInfoContainer() {
        // Name, bank details and amount
        infoContainer = new RelativeLayout(getContext());
        infoContainer.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Top and bottom margins of one side margin pad the body; infoContainer wraps its content,
        // so the body's height follows it.
        params.setMargins(0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        infoContainer.setLayoutParams(params);
        listContainer.addView(infoContainer);
    }

    private void buildNameText() {
        nameText = new ZalrirexTextView(getContext());
        nameText.setId(View.generateViewId());
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        nameText.setTextColor(AppUtils.getColor(R.color.deep_black));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        nameText.setLayoutParams(params);
        infoContainer.addView(nameText);
    }

    private void buildBankCodeText() {
        // Bank code
        bankCodeText = new ZalrirexTextView(getContext());
        bankCodeText.setId(View.generateViewId());
        bankCodeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        bankCodeText.setTextColor(AppUtils.getColor(R.color.deep_black));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Both bank views sit BELOW nameText, so they share one line, with the bank name right of
        // the code.
        params.addRule(RelativeLayout.BELOW, nameText.getId());
        params.setMargins(0, AppUtils.dpToPx(verticalSpacing), 0, 0);
        bankCodeText.setLayoutParams(params);
        infoContainer.addView(bankCodeText);
    }

    private void buildBankNameText() {
        // Bank name
        bankNameText = new ZalrirexTextView(getContext());
        bankNameText.setId(View.generateViewId());
        bankNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        bankNameText.setTextColor(AppUtils.getColor(R.color.deep_black));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.BELOW, nameText.getId());
        params.addRule(RelativeLayout.RIGHT_OF, bankCodeText.getId());
        // The 5dp left margin separates the bank name from the code; the top margin matches the
        // code's, so their tops align.
        params.setMargins(AppUtils.dpToPx(5), AppUtils.dpToPx(verticalSpacing), 0, 0);
        bankNameText.setLayoutParams(params);
        infoContainer.addView(bankNameText);
    }

    private void buildAmountContainer() {
        // Account number and amount row
        amountContainer = new RelativeLayout(getContext());
        amountContainer.setId(View.generateViewId());
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Anchored under bankNameText, so if the bank name wraps onto more lines than the code,
        // the amount row still starts below it.
        params.addRule(RelativeLayout.BELOW, bankNameText.getId());
        params.setMargins(0, AppUtils.dpToPx(verticalSpacing), 0, 0);
        amountContainer.setLayoutParams(params);
        infoContainer.addView(amountContainer);
    }

    private void buildCurrencyLabel() {
        // Currency label
        currencyLabel = new ZalrirexTextView(getContext());
        currencyLabel.setId(View.generateViewId());
        currencyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_medium));
        currencyLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        currencyLabel.setText(AppUtils.getString(R.string.dollar_sign_nt));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Needs amountText's id, so initViews builds amountText first; ALIGN_BOTTOM lines the
        // smaller currency text up with the larger amount's bottom edge.
        params.addRule(RelativeLayout.LEFT_OF, amountText.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, amountText.getId());
        params.setMargins(0, 0, AppUtils.dpToPx(3), 0);
        currencyLabel.setLayoutParams(params);
        amountContainer.addView(currencyLabel);
    }

    private void buildAmountText() {
        // Settle amount
        amountText = new ZalrirexTextView(getContext());
        amountText.setId(View.generateViewId());
        amountText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xxx_large));
        amountText.setTextColor(AppUtils.getColor(R.color.dark_black));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // Right-aligned in amountContainer, with the currency and price labels chained leftward
        // from it.
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        amountText.setLayoutParams(params);
        amountContainer.addView(amountText);
    }

    private void buildPriceLabel() {
        // Price label left of the currency label
        priceLabel = new ZalrirexTextView(getContext());
        priceLabel.setId(View.generateViewId());
        priceLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        priceLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        priceLabel.setText(AppUtils.getString(R.string.settle_price));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Chained left of currencyLabel and bottom-aligned to it, with the same 3dp gap the
        // currency label keeps from the amount.
        params.addRule(RelativeLayout.LEFT_OF, currencyLabel.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, currencyLabel.getId());
        params.setMargins(0, 0, AppUtils.dpToPx(3), 0);
        priceLabel.setLayoutParams(params);
        amountContainer.addView(priceLabel);
    }

    private void buildAccountNoText() {
        // Bank account number
        accountNoText = new ZalrirexTextView(getContext());
        accountNoText.setId(View.generateViewId());
        accountNoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        accountNoText.setTextColor(AppUtils.getColor(R.color.deep_black));
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // Vertical centering is its only rule, so it sits at the left of the amount row.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        accountNoText.setLayoutParams(params);
        amountContainer.addView(accountNoText);
    }

    // ---- Data binding ----
    public void setData(Settle settle) {
        // With a null settle, the first field read throws, the catch ignores it, and the view
        // keeps its earlier texts. For the label, SettleStatus.已申請 selects the apply-date text,
        // SettleStatus.已入帳 the remittance-date text, and any other status, null included, the
        // cancel-date text.
        try {
            // Set status-dependent date label
            dateLabel.setText(settle.status == SettleStatus.已申請
                    ? AppUtils.getString(R.string.settle_apply_date
            ) : settle.status == SettleStatus.已入帳
                    ? AppUtils.getString(R.string.settle_remittance_date)
                    : AppUtils.getString(R.string.settle_cancel_date));
            nameText.setText(settle.name);
            dateValue.setText(settle.date);
            statusText.setText(settle.statusDesc);
            bankCodeText.setText(settle.bankCode);
            bankNameText.setText(settle.bankName);
            accountNoText.setText(settle.accountNo);
            // The amount is shown exactly as given; the price and currency labels beside it are
            // fixed texts set at build time.
            amountText.setText(settle.amount);
        } catch (Exception e) {}
    }
}
