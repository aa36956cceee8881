/*
 * Shows a full-screen image pager that wraps a HorizontalZoomLayout. Callers hand over URLs with
 * setImages, can jump to a page with scrollToPage, and then call showDialog. showDialog sizes the
 * window to the screen and shows it only over a live Activity. A confirmed single tap, detected by
 * a gesture detector passed to the layout, closes the dialog when ClickThrottle permits.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import app.navigation.ClickThrottle;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.HorizontalZoomLayout;

import state.ScreenInfo;

public class HorizontalZoomDialog extends Dialog {
    private View rootView;
    private HorizontalZoomLayout zoomLayout;

    private RelativeLayout.LayoutParams layoutParams;

    public HorizontalZoomDialog(Context context, int themeResId) {
        super(context, themeResId);
        initialize(context);
    }

    private void initialize(Context context) {
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_horizontal_zoom, null, true);

        zoomLayout = rootView.findViewById(R.id.horizontal_zoom_horizontal_zoom_layout);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        zoomLayout.setLayoutParams(layoutParams);

        setContentView(rootView);
    }

    /**
     * Delegates to the layout's pauseImages.
     */
    public void resetZoom() {
        zoomLayout.pauseImages();
    }

    public void setImages(ArrayList<String> imageList) {
        // Creates a new detector on each call, bound to this dialog's listener, so single taps
        // inside the pager reach TapDismissListener.
        GestureDetector gestureDetector = new GestureDetector(getContext(), new TapDismissListener());
        zoomLayout.setImageUrls(imageList, gestureDetector);
    }

    public void scrollToPage(int position) {
        // The index goes straight to the layout with no range check here.
        zoomLayout.setCurrentIndex(position, false);
    }

    public void showDialog(Context context) {
        if (context != null) {
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    ScreenInfo displayInfo = AppUtils.getScreenSize();
                    Window window = getWindow();
                    WindowManager.LayoutParams params = window.getAttributes();
                    window.setGravity(Gravity.CENTER);
                    params.width = AppUtils.ceilToInt(displayInfo.width);
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    // Uses its own window animation style, and the window covers the full screen
                    // height.
                    params.windowAnimations = R.style.ActivityAnim;
                    window.setAttributes(params);
                    show();
                }
            }
        }
    }

    // Closes the dialog on a single tap, if the click throttle allows it.
    private class TapDismissListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Throttling keeps closely spaced taps from dismissing repeatedly.
            if (ClickThrottle.allowSlowClick()) {
                dismiss();
            }
            // Returns the superclass result, which is false, whether or not the dialog was
            // dismissed.
            return super.onSingleTapConfirmed(e);
        }
    }
}
