/*
 * Builds a vertical stack of rows once, in the constructor, and lets later calls only change their
 * content and visibility. bind fills the title, number and tip, rebuilds both icon rows from
 * scratch and clears the address and recipient. setReturnInfo then fills those two. Both methods
 * end in updateLayout, which shows each row only when it has content. Calls must come in this
 * order: a bind after setReturnInfo wipes the address.
 */
package app.order.view;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.KeyValuePair;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Head of a return that is still to be sent off: the title the server gives, the number to quote
 * (return number, or order number for a return sent by the member), the icons of the ways of
 * sending, the steps to follow (icon and text each), the tip, and for a return sent by the member
 * the address and recipient to send it to. Sections without content are hidden.
 */
public class ReturnInfoView extends LinearLayout {

    private ZalrirexTextView titleText;
    private ZalrirexTextView returnNoText;
    private LinearLayout typeIconRow;
    private LinearLayout stepRow;
    private ZalrirexTextView tipText;
    private ZalrirexTextView addressText;
    private ZalrirexTextView recipientText;

    public ReturnInfoView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(AppUtils.getColor(R.color.white));
        int side = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        // Left and right padding match the shared side margin; top and bottom padding are both 15
        // dp.
        setPadding(side, AppUtils.dpToPx(15), side, AppUtils.dpToPx(15));

        // The order of these calls fixes the order on screen: title, number, type icons, steps,
        // tip, address, recipient.
        titleText = addText(R.dimen.font_medium, R.color.black, 0);
        returnNoText = addText(R.dimen.font_small, R.color.deep_gray, 5);

        typeIconRow = new LinearLayout(context);
        typeIconRow.setOrientation(HORIZONTAL);
        typeIconRow.setGravity(Gravity.CENTER_VERTICAL);
        addView(typeIconRow, rowParams(10));

        stepRow = new LinearLayout(context);
        stepRow.setOrientation(HORIZONTAL);
        addView(stepRow, rowParams(15));

        tipText = addText(R.dimen.font_small, R.color.red, 10);
        addressText = addText(R.dimen.font_small, R.color.deep_black, 10);
        recipientText = addText(R.dimen.font_small, R.color.deep_black, 5);
        // Every row is still empty here, so all of them start hidden until content arrives.
        updateLayout();
    }

    /**
     * Full width, height wrapping the content, and a top margin given in dp that is converted to
     * pixels.
     */
    private LayoutParams rowParams(int topMarginDp) {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = AppUtils.dpToPx(topMarginDp);
        return params;
    }

    /**
     * Each text row gets a fresh id, a 1.2 line spacing multiplier, and is appended at the bottom
     * of this view.
     */
    private ZalrirexTextView addText(int sizeRes, int colorRes, int topMarginDp) {
        ZalrirexTextView text = new ZalrirexTextView(getContext());
        text.setId(View.generateViewId());
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(sizeRes));
        text.setTextColor(AppUtils.getColor(colorRes));
        text.setLineSpacing(0, 1.2f);
        addView(text, rowParams(topMarginDp));
        return text;
    }

    /**
     * Glide loads the image asynchronously, so the icon may appear blank until the load finishes.
     * The icon is a square of sizeDp on each side.
     */
    private ZalrirexImageView createIcon(String url, int sizeDp) {
        ZalrirexImageView icon = new ZalrirexImageView(getContext());
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(getContext()).load(url).into(icon);
        icon.setLayoutParams(new LayoutParams(AppUtils.dpToPx(sizeDp), AppUtils.dpToPx(sizeDp)));
        return icon;
    }

    /**
     * Title and tip may hold simple HTML. Each step is a KeyValuePair of icon URL (key) and text
     * (value).
     */
    public void bind(String title, String returnNo, String tip, ArrayList<String> typeIcons, ArrayList<KeyValuePair> stepIcons) {
        // A null value becomes an empty string, so showIfFilled hides that row.
        titleText.setText(title == null ? "" : Html.fromHtml(title));
        returnNoText.setText(returnNo == null ? "" : returnNo);
        tipText.setText(tip == null ? "" : Html.fromHtml(tip));

        // The old icons are cleared first so that repeated binds do not pile up icons.
        typeIconRow.removeAllViews();
        if (typeIcons != null) {
            for (String url : typeIcons) {
                ZalrirexImageView icon = createIcon(url, 30);
                ((LayoutParams) icon.getLayoutParams()).rightMargin = AppUtils.dpToPx(10);
                typeIconRow.addView(icon);
            }
        }

        stepRow.removeAllViews();
        if (stepIcons != null) {
            for (KeyValuePair step : stepIcons) {
                LinearLayout stepColumn = new LinearLayout(getContext());
                stepColumn.setOrientation(VERTICAL);
                stepColumn.setGravity(Gravity.CENTER_HORIZONTAL);
                // Step icons are 40 dp, larger than the 30 dp type icons.
                stepColumn.addView(createIcon(step.key, 40));
                ZalrirexTextView stepText = new ZalrirexTextView(getContext());
                stepText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
                stepText.setTextColor(AppUtils.getColor(R.color.deep_gray));
                stepText.setGravity(Gravity.CENTER);
                stepText.setText(step.value == null ? "" : step.value);
                LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                textParams.topMargin = AppUtils.dpToPx(5);
                stepColumn.addView(stepText, textParams);
                // The steps share the row's width equally.
                stepRow.addView(stepColumn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
        }

        // These are reset so a stale address is not shown for a new return.
        addressText.setText("");
        recipientText.setText("");
        updateLayout();
    }

    /**
     * Where a return sent by the member goes.
     */
    public void setReturnInfo(String address, String recipient) {
        addressText.setText(address == null || address.isEmpty() ? "" : AppUtils.getString(R.string.return_address) + "　" + address);
        recipientText.setText(recipient == null ? "" : recipient);
        updateLayout();
    }

    /**
     * Hides the sections that have no content and lays the view out again.
     */
    public void updateLayout() {
        showIfFilled(titleText);
        showIfFilled(returnNoText);
        showIfFilled(tipText);
        showIfFilled(addressText);
        showIfFilled(recipientText);
        // A null or empty icon list leaves the row with no children, so the row is hidden.
        typeIconRow.setVisibility(typeIconRow.getChildCount() > 0 ? VISIBLE : GONE);
        stepRow.setVisibility(stepRow.getChildCount() > 0 ? VISIBLE : GONE);
        requestLayout();
    }

    private static void showIfFilled(ZalrirexTextView text) {
        // Any text with length above zero, even whitespace alone, keeps the row visible.
        text.setVisibility(text.getText() == null || text.getText().length() == 0 ? GONE : VISIBLE);
    }

    public ZalrirexTextView getReturnNoTextView() {
        return returnNoText;
    }

    public void setReturnNoLongClickListener(OnLongClickListener listener) {
        // Only the number row reacts, and a new listener replaces the one set before it.
        returnNoText.setOnLongClickListener(listener);
    }
}
