/*
 * Builds a white row that shows an order total: a red amount pinned to the right, a title or a
 * return-total caption placed to its left, and a thin gray divider. The constructor calls the add
 * methods in a fixed order, because the later views position themselves against the amount label's
 * generated id. Callers fill the row through setAmount, and can call showReturnTotal to switch
 * which caption sits beside the amount.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class OrderTotalView extends RelativeLayout {

    private RelativeLayout divider;
    private RelativeLayout container;

    private ZalrirexTextView titleLabel;
    private ZalrirexTextView amountLabel;
    private ZalrirexTextView returnTotalLabel;
    /**
     * Width in dp that addAmountLabel subtracts when it sizes the amount label, so raising it
     * narrows that label.
     */
    private int amountWidthDp = 80;

    public OrderTotalView(Context context) {
        super(context);
        initViews();
    }

    /**
     * Order matters here. The container must exist before any label is added to it. addAmountLabel
     * must also run before addTitleLabel and addReturnTotalLabel, because both read
     * amountLabel.getId() for their LEFT_OF rule and would have no anchor before the id is
     * generated.
     */
    private void initViews() {
        setupBackground();
        addContainer();
        addAmountLabel();
        addTitleLabel();
        addReturnTotalLabel();
        addDivider();
    }

    /**
     * Adds the main horizontal container for all order summary elements.
     */
    private void addContainer() {
        container = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT
        );
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        container.setLayoutParams(params);
        addView(container);
    }

    /**
     * Adds the horizontally centered divider line.
     */
    private void addDivider() {
        Context context = getContext();

        RelativeLayout divider = new RelativeLayout(context);
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        // The line spans the content width minus the doubled side margin. No vertical rule is set,
        // so it sits at the top of the row.
        double screenWidth = DisplayConfig.contentWidths.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double);
        int dividerWidth = AppUtils.ceilToInt(screenWidth - margin);
        int dividerHeight = AppUtils.dpToPx(1);

        LayoutParams params = new LayoutParams(dividerWidth, dividerHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        divider.setLayoutParams(params);

        // The local variable shadows the field, so the field has to be assigned here explicitly.
        this.divider = divider;
        addView(divider);
    }

    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    /**
     * Adds the title label shown to the left of the amount.
     */
    private void addTitleLabel() {
        titleLabel = new ZalrirexTextView(getContext());
        titleLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        titleLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        titleLabel.setMaxLines(1);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        titleLabel.setGravity(Gravity.END);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.LEFT_OF, amountLabel.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        titleLabel.setLayoutParams(params);
        container.addView(titleLabel);
    }

    /**
     * Adds the amount label at the right side.
     */
    private void addAmountLabel() {
        amountLabel = new ZalrirexTextView(getContext());
        amountLabel.setId(View.generateViewId());
        amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        amountLabel.setTextColor(AppUtils.getColor(R.color.red));
        amountLabel.setMaxLines(1);
        amountLabel.setEllipsize(TextUtils.TruncateAt.END);
        amountLabel.setGravity(Gravity.RIGHT);

        double screenWidth = DisplayConfig.contentWidths.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        double amountWidth = AppUtils.dpToPx(amountWidthDp);
        // The label gets 49% of the content width, less one side margin and less amountWidthDp in
        // pixels. For example, content 1000 px, margin 40 px and 240 px for the amount give
        // ceil(490 - 40 - 240) = 210 px.
        int labelWidth = AppUtils.ceilToInt((screenWidth / 100) * 49 - margin - amountWidth);
        LayoutParams params = new LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        amountLabel.setLayoutParams(params);
        container.addView(amountLabel);
    }

    private void addReturnTotalLabel() {
        returnTotalLabel = new ZalrirexTextView(getContext());
        returnTotalLabel.setId(View.generateViewId());
        returnTotalLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        returnTotalLabel.setTextColor(AppUtils.getColor(R.color.dark_black));
        returnTotalLabel.setMaxLines(1);
        returnTotalLabel.setEllipsize(TextUtils.TruncateAt.END);
        returnTotalLabel.setText(AppUtils.getString(R.string.return_total));
        returnTotalLabel.setGravity(Gravity.RIGHT);
        returnTotalLabel.setVisibility(GONE);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        // This label uses the same anchor and slot as titleLabel, so the two overlap and only one
        // is shown at a time; it starts as GONE.
        params.addRule(RelativeLayout.LEFT_OF, amountLabel.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        returnTotalLabel.setLayoutParams(params);
        container.addView(returnTotalLabel);
    }

    /**
     * Sets the title text and the formatted total amount.
     * @param title The text shown in the title label.
     * @param amount The total amount to display.
     * @param largeFont If true, uses a larger font size.
     */
    public void setAmount(String title, int amount, boolean largeFont) {
        // Any exception is caught and ignored. A failure partway through keeps the earlier steps,
        // for example the title set while the amount text stays unchanged.
        try {
            titleLabel.setText(title);
            // The text size is set again on every call, so a later call with largeFont false
            // returns the label to font_large.
            amountLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(largeFont ? R.dimen.font_xxxxx_large : R.dimen.font_large));
            amountLabel.setText(AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign_nt), amount));
        } catch (Exception e) {

        }
    }

    /**
     * This switch only goes one way: nothing in this class makes titleLabel visible again
     * afterwards.
     */
    public void showReturnTotal() {
        titleLabel.setVisibility(GONE);
        returnTotalLabel.setVisibility(VISIBLE);
    }
}
