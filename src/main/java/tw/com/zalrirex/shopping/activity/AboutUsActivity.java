/*
 * Shows the about-us web page under a titled toolbar with a back button. A swipe gesture helper
 * watches the WebView's touches, and a scroll listener pins the page to its last allowed offset
 * whenever the helper reports that swiping is not allowed.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import app.base2.BaseActivity;

import app.gesture.SwipeGestureListener;
import app.gesture.ViewUpdater;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexWebView;

import app.util2.AppUtils;

public class AboutUsActivity extends BaseActivity {

    private SwipeGestureListener webViewHelper;
    private int scrollY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        final ZalrirexWebView aboutUsWebView = findViewById(R.id.about_us_web_view);
        //show title
        titleText.setText(AppUtils.getString(R.string.about_zalrirex));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);

        aboutUsWebView.loadUrl(AppUtils.getString(R.string.about_us_url));

        webViewHelper = new SwipeGestureListener(this);
        webViewHelper.lock();
        aboutUsWebView.setOnTouchListener(new View.OnTouchListener() {

            GestureDetector gestureDetector = new GestureDetector(webViewHelper);

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning false leaves the touch unconsumed, so the WebView still scrolls and
                // clicks while the detector only observes.
                return false;
            }
        });

        aboutUsWebView.setScrollChangedListener(new ViewUpdater<ZalrirexWebView>() {
            @Override
            public void update(ZalrirexWebView view, int l, int t, int oldl, int oldt) {
                // While canSwipe() is false, each scroll change is undone by jumping back to
                // scrollY. It starts at 0, so if no offset was ever recorded the page is held at
                // the top.
                if (webViewHelper.canSwipe()) {
                    scrollY = t;
                } else {
                    view.scrollTo(0, scrollY);
                }
            }
        });
    }
}
