package app.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import app.util2.AppUtils;
import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Small bubble that shows a text in full next to the view it was asked for, e.g. a number cut off
 * in its row. It takes no touch of its own and does not close on an outside touch: the caller
 * dismisses it.
 */
public class TooltipPopup extends PopupWindow {

    private final ZalrirexTextView messageText;

    public TooltipPopup(Context context) {
        super(context);
        messageText = new ZalrirexTextView(context);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        messageText.setTextColor(AppUtils.getColor(R.color.white));
        messageText.setBackgroundResource(R.drawable.design_border_toast);
        messageText.setPadding(AppUtils.dpToPx(10), AppUtils.dpToPx(6), AppUtils.dpToPx(10), AppUtils.dpToPx(6));
        // At most the content width less the side margins, so a long text wraps.
        messageText.setMaxWidth(AppUtils.ceilToInt(DisplayConfig.contentWidths.width
                - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        setContentView(messageText);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setTouchable(false);
        setFocusable(false);
        setOutsideTouchable(false);
    }

    public void setText(String message) {
        messageText.setText(message);
    }

    /**
     * Same as {@link #setText(String)}.
     */
    public void setMessage(String message) {
        setText(message);
    }
}
