/*
 * Shows one settlement bank account as a white row: the account name on top, the bank name below
 * it, the account number beside the bank name, and a right-arrow icon after the text block. All
 * views are built in code by init, which runs from the constructor. The order of the init steps
 * matters because each later view anchors to the generated id of one built before it. setData
 * fills the three text views from a SettleAccount.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.SettleAccount;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class BankAccountView extends RelativeLayout
{
    private RelativeLayout outerContainer;
    private RelativeLayout textContainer;
    private ZalrirexTextView bankNameText;
    private ZalrirexTextView accountNameText;
    private ZalrirexTextView accountNumberText;
    private ZalrirexImageView arrowIcon;
    /**
     * Arrow size in dp, converted with dpToPx; arrowWidth is also subtracted from the text
     * container width, so changing it keeps the text and arrow side by side within the content
     * width.
     */
    private int arrowWidth = 7;
    private int arrowHeight = 12;

    public BankAccountView(Context context)
    {
        super(context);
        init();
    }

    private void init()
    {
        // Order is required: the text container is added to outerContainer, bank name anchors
        // below account name, account number anchors to bank name, and the arrow anchors to the
        // text container's id.
        initOuterContainer();
        initTextContainer();
        initAccountName();
        initBankName();
        initAccountNumber();
        initArrow();
    }

    private void initArrow()
    {
        arrowIcon = new ZalrirexImageView(this.getContext());
        arrowIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowIcon.setBackgroundResource(R.drawable.ic_arrow_right_dark_big);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(AppUtils.dpToPx(arrowWidth), AppUtils.dpToPx(arrowHeight));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // The arrow sits just right of the fixed-width text block, vertically centred in the row,
        // rather than pinned to the row's right edge.
        params.addRule(RelativeLayout.RIGHT_OF, textContainer.getId());
        arrowIcon.setLayoutParams(params);
        outerContainer.addView(arrowIcon);
    }

    private void initAccountNumber()
    {
        accountNumberText = new ZalrirexTextView(this.getContext());
        accountNumberText.setId(View.generateViewId());
        accountNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        accountNumberText.setTextColor(AppUtils.getColor(R.color.light_black));
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The account number shares the bank name's line with bottoms aligned and a 15dp gap; it
        // has no width cap of its own.
        params.addRule(RelativeLayout.RIGHT_OF, bankNameText.getId());
        params.addRule(RelativeLayout.ALIGN_BOTTOM, bankNameText.getId());
        params.setMargins(AppUtils.dpToPx(15), 0, 0, 0);
        accountNumberText.setLayoutParams(params);
        textContainer.addView(accountNumberText);
    }

    private void initBankName()
    {
        bankNameText = new ZalrirexTextView(this.getContext());
        bankNameText.setId(View.generateViewId());
        bankNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        bankNameText.setTextColor(AppUtils.getColor(R.color.light_black));
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Reads accountNameText's generated id, so initAccountName must run first; the 15dp top
        // margin separates the two lines.
        params.addRule(RelativeLayout.BELOW, accountNameText.getId());
        params.setMargins(0, AppUtils.dpToPx(15), 0, 0);
        bankNameText.setLayoutParams(params);
        textContainer.addView(bankNameText);
    }

    private void initAccountName()
    {
        accountNameText = new ZalrirexTextView(this.getContext());
        accountNameText.setId(View.generateViewId());
        accountNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        accountNameText.setTextColor(AppUtils.getColor(R.color.light_black));
        // A long account name is cut to one line with a trailing ellipsis instead of wrapping into
        // the bank name line.
        accountNameText.setMaxLines(1);
        accountNameText.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountNameText.setLayoutParams(params);
        textContainer.addView(accountNameText);
    }

    private void initOuterContainer()
    {
        outerContainer = new RelativeLayout(this.getContext());
        outerContainer.setId(View.generateViewId());
        outerContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        LayoutParams params =
                new LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        outerContainer.setLayoutParams(params);
        this.addView(outerContainer);
    }

    private void initTextContainer()
    {
        Context context = getContext();
        textContainer = new RelativeLayout(context);
        textContainer.setId(View.generateViewId());
        // Width is the content width minus the double side margin and the arrow width, e.g. 1000 -
        // 60 - 21 (7dp at 3x density) = 919px, then passed through ceilToInt for the int layout
        // size.
        double width = DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double) - AppUtils.dpToPx(arrowWidth);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(width), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left margin is one side margin; the 20dp top and bottom margins set the row's vertical
        // padding, since outerContainer wraps its content.
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(20), 0, AppUtils.dpToPx(20));
        textContainer.setLayoutParams(params);
        outerContainer.addView(textContainer);
    }

    public void setData(SettleAccount data)
    {
        // A null account is ignored and leaves whatever text was set before.
        if (data != null)
        {
            accountNameText.setText(data.bankAccountName);
            bankNameText.setText(data.bank);
            accountNumberText.setText(data.bankAccount);
        }
    }
}
