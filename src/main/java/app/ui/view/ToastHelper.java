/*
 * Shows a message in a custom toast centred on the screen. The constructor inflates the toast
 * layout once from the application context and styles its text view. Each show call writes the
 * text into that shared view, wraps it in a new Toast and shows it, going through CompatToast only
 * on API 25 (N_MR1).
 */
package app.ui.view;

import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.toast.CompatToast;
import app.toast.ToastCallback;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class ToastHelper {

    private Toast toast;
    private View view;
    private ZalrirexTextView textView;


    public ToastHelper() {
        fieldsInit();
    }

    private void fieldsInit() {
        view = LayoutInflater.from(ZalrirexApplication.getAppContext()).inflate(R.layout.toast_zalrirex, null);
        textView = view.findViewById(R.id.toast_text_view);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        textView.setTextColor(AppUtils.getColor(R.color.white));
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.design_border_toast);
        textView.setPadding(AppUtils.dpToPx(12f), AppUtils.dpToPx(9f), AppUtils.dpToPx(12f), AppUtils.dpToPx(9f));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Centres the text within its parent; the rule takes effect only when that parent is a
        // RelativeLayout.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(params);
    }

    public void show(String strMsg, int showTime){

        textView.setText(strMsg);
        if (this.toast == null) {
            this.toast = new Toast(ZalrirexApplication.getAppContext());
        } else {
            // If the previous toast's view is still visible, no new toast is made. Because setText
            // has already run, the toast on screen switches to the new message without being shown
            // again.
            if (this.toast.getView().getWindowVisibility() == View.VISIBLE) {
                return;
            }
            this.toast = new Toast(ZalrirexApplication.getAppContext());
        }
        this.toast.setGravity(Gravity.CENTER, 0, 0);
        // showTime is passed straight to Toast.setDuration, which takes LENGTH_SHORT or
        // LENGTH_LONG.
        this.toast.setDuration(showTime);
        this.toast.setView(view);
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
            new CompatToast(ZalrirexApplication.getAppContext(), this.toast).setCallback(new ToastCallback() {
                @Override
                public void onCallback(Toast toast) {
                }
            }).show();
        } else {
            this.toast.show();
        }
    }

}
