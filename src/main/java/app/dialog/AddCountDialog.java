/*
 * Shows a modal dialog where the user picks a purchase quantity with a QuantityStepper and reports
 * it through CountListener. The constructor inflates the layout, sizes each child in code from
 * DisplayConfig.contentWidths.width and wires the two buttons. showDialog then seeds the stepper,
 * centres the window, asks for the keyboard and shows the dialog. Confirm and the stepper's Enter
 * key report the stepper's current count, and cancel reports the count passed to showDialog. Each
 * of these closes the dialog only when a listener has been set.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import app.order.view.QuantityStepper;

import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class AddCountDialog extends Dialog {

    private RelativeLayout containerLayout;
    private ZalrirexTextView titleView;
    private RelativeLayout horizontalDivider;
    private ZalrirexTextView cancelView;
    private RelativeLayout verticalDivider;
    private ZalrirexTextView confirmView;
    private View contentView;
    private QuantityStepper countView;
    private CountListener countListener;
    /**
     * Count passed to the latest showDialog call; onCancelClick reports this value instead of
     * whatever the stepper holds.
     */
    private int selectedCount;

    // Enter to deal quantity EditText change
    private View.OnKeyListener keyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down of DPAD_CENTER or ENTER is handled, so the matching key-up does not
            // report a second time. Without a listener the key is still consumed but nothing is
            // reported. Other events return false and pass on to the edit field.
            if (event.getAction() == KeyEvent.ACTION_DOWN &&
                    (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                if (countListener != null) {
                    countListener.onCountSelected(countView.getCount());
                    dismiss();
                }

                return true;
            }

            return false;
        }
    };

    /**
     * Share of the content width the dialog box takes: with a 1080 px content width the box is
     * ceil(1080 / 100.0 * 70) = 756 px. Field initializers run before the constructor body, so
     * buildLayout already sees 70 and 30.
     */
    private int widthPercent = 70;
    /**
     * Top margin in dp above the title, the stepper and the divider, and the inset taken off each
     * side of the title width.
     */
    private int marginDp = 30;

    public AddCountDialog(Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    private void init(Context context) {
        buildLayout(context);
        bindListeners();
    }

    /**
     * Dismissal happens only when a listener is set.
     */
    private void onCancelClick(View view) {
        if (countListener != null) {
            countListener.onCountSelected(selectedCount);
            dismiss();
        }
    }

    private void onConfirmClick(View view) {
        if (countListener != null) {
            countListener.onCountSelected(countView.getCount());
            dismiss();
        }
    }

    private void buildLayout(Context context) {
        // With a null root the attach flag has no effect, so the inflated tree comes back
        // unattached and is handed to setContentView at the end.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_add_count, null, true);
        containerLayout = contentView.findViewById(R.id.add_count_relative_layout);
        containerLayout.setBackgroundResource(R.drawable.design_border_white);
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * widthPercent), ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        containerLayout.setLayoutParams(containerParams);

        titleView = contentView.findViewById(R.id.add_count_title_text_view);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        titleView.setTextColor(AppUtils.getColor(R.color.black));
        titleView.setText(AppUtils.getString(R.string.buy_count));
        titleView.setGravity(Gravity.CENTER);
        // Title width is the box width minus marginDp on both sides: for a 756 px box it is 756
        // minus twice dpToPx(30), so the title stays inset from both edges.
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * widthPercent - AppUtils.dpToPx(marginDp) * 2),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setLayoutParams(titleParams);

        // EditText
        addCountEditor(context);

        // This divider is placed BELOW the stepper's generated id, so addCountEditor has to run
        // before this point.
        horizontalDivider = contentView.findViewById(R.id.add_count_horizontal_relative_layout);
        horizontalDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams horizontalDividerParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * widthPercent), AppUtils.dpToPx(1));
        horizontalDividerParams.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
        horizontalDividerParams.addRule(RelativeLayout.BELOW, countView.getId());
        horizontalDivider.setLayoutParams(horizontalDividerParams);

        cancelView = contentView.findViewById(R.id.add_count_cancel_text_view);
        cancelView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        cancelView.setTextColor(AppUtils.getColor(R.color.black));
        cancelView.setGravity(Gravity.CENTER);
        cancelView.setText(AppUtils.getString(R.string.cancel));
        // Each button is widthPercent / 2 of the content width. The integer division gives 35 for
        // 70, so each button is ceil(1080 / 100.0 * 35) = 378 px for a 1080 px content width, and
        // the two sit side by side with the 1 dp divider between them.
        RelativeLayout.LayoutParams cancelParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * (widthPercent / 2)),
                AppUtils.dpToPx(50));
        cancelParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        cancelView.setLayoutParams(cancelParams);

        verticalDivider = contentView.findViewById(R.id.add_count_vertical_relative_layout);
        verticalDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams verticalDividerParams = new RelativeLayout.LayoutParams(
                AppUtils.dpToPx(1), AppUtils.dpToPx(49));
        verticalDividerParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        // Sitting right of cancel lets confirm in turn be placed right of this divider.
        verticalDividerParams.addRule(RelativeLayout.RIGHT_OF, cancelView.getId());
        verticalDivider.setLayoutParams(verticalDividerParams);

        confirmView = contentView.findViewById(R.id.add_count_confirm_text_view);
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        confirmView.setTextColor(AppUtils.getColor(R.color.black));
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setText(AppUtils.getString(R.string.confirm));
        RelativeLayout.LayoutParams confirmParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * (widthPercent / 2)),
                AppUtils.dpToPx(50));
        confirmParams.addRule(RelativeLayout.BELOW, horizontalDivider.getId());
        confirmParams.addRule(RelativeLayout.RIGHT_OF, verticalDivider.getId());
        confirmView.setLayoutParams(confirmParams);

        setContentView(contentView);
    }

    /**
     * Must run after buildLayout, which assigns cancelView and confirmView.
     */
    private void bindListeners() {
        cancelView.setOnClickListener(view -> {
            onCancelClick(view);
        });

        confirmView.setOnClickListener(view -> {
            onConfirmClick(view);
        });
    }

    /**
     * The stepper is built in code, not inflated, so it gets a generated id that the horizontal
     * divider can anchor to. It is placed below titleView, so it must be created after titleView
     * is assigned. Keys from its edit field go to keyListener.
     */
    private void addCountEditor(Context context) {
        countView = new QuantityStepper(context, true);
        countView.setId(View.generateViewId());
        countView.setLargeStyle();
        RelativeLayout.LayoutParams countEditParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        countEditParams.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
        countEditParams.addRule(RelativeLayout.BELOW, titleView.getId());
        countEditParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        countView.setLayoutParams(countEditParams);
        countView.setNumEditListener(keyListener);
        containerLayout.addView(countView);
    }

    /**
     * Only the stepper is reset; selectedCount keeps the value from the last showDialog.
     */
    public void clearCount() {
        countView.reset();
    }

    public void setListener(CountListener listener) {
        this.countListener = listener;
    }

    public void setMaxCount(int maxCount) {
        countView.setMaxCount(maxCount);
    }

    /**
     * Does nothing unless context is an Activity that is not finishing. maxCount becomes both the
     * stepper's starting value through initCount and the value cancel reports. The window
     * attributes are read and written back around setGravity, and the keyboard is requested for
     * the stepper's edit field before show.
     */
    public void showDialog(Context context, int maxCount, boolean editable) {
        if (context != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                selectedCount = maxCount;
                countView.initCount(maxCount, editable);

                Window window = getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                window.setGravity(Gravity.CENTER);
                window.setAttributes(wlp);
                // Request focus
                AppUtils.showKeyboard(countView.countEditText);
                show();
            }
        }
    }

    /**
     * Receives the count from confirm, cancel or the Enter key.
     */
    public interface CountListener {
        void onCountSelected(int count);
    }
}
