/*
 * Builds a white row with a title label on the left and a quantity stepper on the right, each
 * inset 20dp from its edge. A press on the stepper does one of two things, depending on the
 * stepper's max count and on colorTag. It either opens a count dialog and writes the chosen count
 * back into the stepper, or it shows a toast. Callers push in the max count, the color tag and the
 * count through the setters, and show() resets the stepper and the dialog together.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.dialog.AddCountDialog;
import app.order.view.QuantityStepper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.ToastHelper;

public class AddCountView extends RelativeLayout {

    private ZalrirexTextView titleView;
    private QuantityStepper quantityView;
    private AddCountDialog addCountDialog;
    /**
     * Scratch field: each setup method assigns a fresh LayoutParams before using it, so after
     * construction it holds the stepper's params.
     */
    private LayoutParams layoutParams;

    // 999 means no color has been chosen yet
    private int colorTag = 999;

    public AddCountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        applyBackground();
        setTitleTextView(context);
        setAddCountDialog(context);
        setQuantityStepperView(context);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void setAddCountDialog(Context context) {
        addCountDialog = new AddCountDialog(context, R.style.FullHeightDialog);
    }

    private void setQuantityStepperView(final Context context) {
        quantityView = new QuantityStepper(context, false);
        quantityView.setLargeStyle();
        quantityView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the initial press acts, so one tap gives one dialog or one toast instead of
                // reacting again on the move and up events.
                if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
                    return false;
                }
                // Cases: when hasMaxCount() is true, a max above 1 opens the dialog and a max of 1
                // or less does nothing. Otherwise a max of 0 shows the shortage toast. Any other
                // max asks for a color while colorTag is still 999, and for a size once a tag is
                // set.
                if (quantityView.hasMaxCount()) {
                    if (quantityView.getMaxCount() > 1) {
                        // The dialog opens at the stepper's current count.
                        addCountDialog.showDialog(context, getCount(), false);
                        // The selection is written straight into the stepper, so getCount()
                        // returns it afterwards.
                        addCountDialog.setListener(new AddCountDialog.CountListener() {
                            @Override
                            public void onCountSelected(int count) {
                                quantityView.setCountValue(count);
                            }
                        });
                    }
                } else {
                    if (quantityView.getMaxCount() == 0) {
                        ToastHelper.show(AppUtils.getString(R.string.inventory_shortage));
                    } else {
                        ToastHelper.show(AppUtils.getString(colorTag == 999 ? R.string.please_choose_color : R.string.please_choose_size));
                    }
                }
                // Returning false leaves the event unconsumed, so the stepper's own touch handling
                // still runs.
                return false;
            }
        });
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppUtils.dpToPx(20), 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        quantityView.setLayoutParams(layoutParams);
        addView(quantityView);
    }

    private void setTitleTextView(Context context) {
        titleView = new ZalrirexTextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        titleView.setTextColor(AppUtils.getColor(R.color.deep_black));
        titleView.setText(AppUtils.getString(R.string.buy_count));
        layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(20), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView.setLayoutParams(layoutParams);
        addView(titleView);
    }

    /**
     * After this, getCount() throws because quantityView is null, while the setters, show() and
     * hideCounter() fall into their catch blocks and do nothing.
     */
    public void release() {
        if (titleView != null) {
            titleView.setText(null);
            titleView = null;
        }
        if (quantityView != null) {
            quantityView.releaseViews();
            quantityView = null;
        }
        removeAllViews();
    }

    public void hideCounter() {
        try {
            this.quantityView.setUnavailableStyle();
        } catch (Exception e) {
            // Do nothing.
        }
    }

    public int getCount() {
        return quantityView.getCount();
    }

    /**
     * Both resets share one try, so if the stepper reset throws, the dialog count is not cleared.
     */
    public void show() {
        try {
            quantityView.reset();
            addCountDialog.clearCount();
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * The tag is stored before the stepper call, so the toast choice in the touch listener follows
     * it even if that call fails.
     */
    public void setColorTag(int tag) {
        try {
            this.colorTag = tag;
            quantityView.setColorTag(colorTag);
        } catch (Exception e) {
            // Do nothing.
        }
    }

    public void setCount(int countValue) {
        try {
            quantityView.setCountValue(countValue);
        } catch (Exception e) {
            // Do nothing.
        }
    }

    /**
     * The stepper's limit drives the touch cases above, and the dialog gets the same value. If the
     * stepper call throws, the dialog keeps its old limit.
     */
    public void setMaxCount(int maxCount) {
        try {
            quantityView.setMaxCount(maxCount);
            addCountDialog.setMaxCount(maxCount);
        } catch (Exception e) {
            // Do nothing.
        }
    }
}
