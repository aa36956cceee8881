/*
 * Builds a fixed vertical stack of one icon and four texts in the constructor, each placed BELOW
 * the one before it through generated ids, then fills that stack in bind, which shows or hides
 * each row from its data. Every row is chained to the row above it, so hiding a row with GONE lets
 * the rows under it move up instead of leaving a gap. The shared params field is reassigned for
 * each child and keeps no lasting state.
 */
package app.order.view;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * White header for a return's state: a status icon, the status text and its tip, all centered.
 * A successful return adds the return total, and a line about the online account when the money
 * goes there.
 */
public class AccountHeaderView extends RelativeLayout {
    private ZalrirexImageView statusIcon;
    private ZalrirexTextView statusText;
    private ZalrirexTextView tipText;
    private ZalrirexTextView totalText;
    private ZalrirexTextView accountText;
    private RelativeLayout.LayoutParams params;

    public AccountHeaderView(Context context) {
        super(context);
        setBackgroundColor(AppUtils.getColor(R.color.white));
        setPadding(0, AppUtils.dpToPx(20), 0, AppUtils.dpToPx(20));
        createStatusIcon();
        // Order matters: each text is anchored below the view created just before it, so that
        // view's id must already exist; the 10dp margins open larger gaps above the status and the
        // total than the 6dp ones above the two small lines.
        statusText = createText(statusIcon, R.dimen.font_x_large, R.color.black, 10);
        tipText = createText(statusText, R.dimen.font_small, R.color.deep_gray, 6);
        totalText = createText(tipText, R.dimen.font_large, R.color.dark_black, 10);
        accountText = createText(totalText, R.dimen.font_small, R.color.deep_gray, 6);
    }

    private void createStatusIcon() {
        statusIcon = new ZalrirexImageView(getContext());
        statusIcon.setId(View.generateViewId());
        statusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        params = new LayoutParams(AppUtils.dpToPx(60), AppUtils.dpToPx(60));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        statusIcon.setLayoutParams(params);
        addView(statusIcon);
    }

    /**
     * A centered text placed topMarginDp below the given view; sizeRes and colorRes are resource
     * ids.
     */
    private ZalrirexTextView createText(View below, int sizeRes, int colorRes, int topMarginDp) {
        ZalrirexTextView text = new ZalrirexTextView(getContext());
        // The generated id lets the next text anchor BELOW this one.
        text.setId(View.generateViewId());
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(sizeRes));
        text.setTextColor(AppUtils.getColor(colorRes));
        text.setGravity(Gravity.CENTER);
        text.setLineSpacing(0, 1.2f);
        params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The side margins keep every text inside the standard page margins, so a long tip wraps
        // within them.
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(topMarginDp),
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        params.addRule(RelativeLayout.BELOW, below.getId());
        text.setLayoutParams(params);
        addView(text);
        return text;
    }

    /**
     * statusTip may hold HTML. Rows with nothing to show are hidden. totalPrice is shown only for a
     * successful return, and goVirtualAccount adds the online-account line under it.
     */
    public void bind(String statusIconUrl, String status, String statusTip, boolean success, int totalPrice, boolean goVirtualAccount) {
        if (statusIconUrl != null && !statusIconUrl.isEmpty()) {
            statusIcon.setVisibility(VISIBLE);
            // Loading through the application context means the request is not tied to the
            // screen's lifecycle; the clear in the other branch drops an earlier image when the
            // view is bound again without a url.
            Glide.with(getContext().getApplicationContext())
                    .load(AppUtils.toWebpUrl(statusIconUrl))
                    .into(statusIcon);
        } else {
            Glide.with(getContext().getApplicationContext()).clear(statusIcon);
            statusIcon.setVisibility(GONE);
        }

        statusText.setText(status == null ? "" : status);
        statusText.setVisibility(status == null || status.isEmpty() ? GONE : VISIBLE);

        boolean hasTip = statusTip != null && !statusTip.isEmpty();
        // Html.fromHtml renders tags in the tip as styled text; without a tip the text is cleared,
        // so an old tip cannot stay behind.
        tipText.setText(hasTip ? Html.fromHtml(statusTip) : "");
        tipText.setVisibility(hasTip ? VISIBLE : GONE);

        if (success) {
            // formatNumberWithComma groups the digits, so a totalPrice of 1200 is shown as 1,200
            // after the return_total text and the NT dollar sign.
            totalText.setText(AppUtils.getString(R.string.return_total) + " "
                    + AppUtils.getString(R.string.dollar_sign_nt) + " " + AppUtils.formatNumberWithComma(totalPrice));
            totalText.setVisibility(VISIBLE);
        } else {
            totalText.setVisibility(GONE);
        }

        // The account line needs both flags, so a failed return never shows it, even when
        // goVirtualAccount is true.
        if (success && goVirtualAccount) {
            accountText.setText(AppUtils.getString(R.string.online_account_remind));
            accountText.setVisibility(VISIBLE);
        } else {
            accountText.setVisibility(GONE);
        }
    }
}
