/*
 * Shows a full-screen progress dialog that cannot be cancelled and closes itself.
 * showIfActivityAlive arms a 20-second timer through dismissAfter and then shows the dialog.
 * dismiss cancels that timer before closing. The handler and runnable fields hold the one pending
 * auto-dismiss, which each call to dismissAfter replaces.
 */
package app.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import tw.com.zalrirex.shopping.R;

import state.ScreenInfo;
import app.util2.AppUtils;

public class LoadingDialog extends ProgressDialog {

    private ProgressBar progressBar;

    private Handler handler;

    private Runnable runnable;

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * 延遲指定秒數後關閉
     *
     * @param seconds delay in seconds
     */
    public void dismissAfter(final int seconds){
        // Removing the previous callback first keeps at most one timer pending. The new Handler
        // posts to the calling thread's looper.
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        };
        // The delay is in milliseconds: 20 s becomes 20000 ms. The post is removed on an
        // earlier dismiss.
        handler.postDelayed(runnable, seconds * 1000);
    }

    public void showIfActivityAlive(Context context) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            this.dismissAfter(20);
            super.show();
        }
    }

    @Override
    public void dismiss() {
        // The pending timer is cancelled so it cannot fire after the dialog closes. Any exception
        // raised while closing is caught and dropped.
        try {
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
            progressBar = null;
            super.dismiss();
        } catch (Exception e) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        ScreenInfo screenInfo = AppUtils.getScreenSize();
        progressBar = findViewById(R.id.loading_progress_bar);
        progressBar.setIndeterminateDrawable(getContext().getResources().getDrawable(R.drawable.progress_design));
        // Neither the back key nor an outside touch closes the dialog, so it closes only through
        // dismiss or the timer.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = AppUtils.ceilToInt(screenInfo.width);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }
}
