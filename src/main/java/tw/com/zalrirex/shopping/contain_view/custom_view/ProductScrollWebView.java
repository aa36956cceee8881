/*
 * Shows a web page at full width with a back-to-top button overlaid at the bottom-right. The
 * button's layout starts invisible. setData() attaches a scroll listener that slides the button in
 * once the page is scrolled down past half the content height, and out when scrolling back above
 * that line; it then loads the URL. Tapping the button slides it out and scrolls the web view back
 * up.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexWebView;

import app.gesture.ViewUpdater;
import app.util2.AppUtils;
import app.util2.SlideAnimations;

import config.DisplayConfig;

public class ProductScrollWebView extends RelativeLayout {

    private ZalrirexWebView webView;
    private RelativeLayout buttonLayout;
    private ZalrirexImageView topButton;

    public ProductScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews(){
        initBackground();
        initWebView();
        initButtonLayout();
        initTopButton();
    }

    private void initTopButton(){
        topButton = new ZalrirexImageView(getContext());
        topButton.setScaleType(ImageView.ScaleType.FIT_XY);
        topButton.setBackgroundResource(R.drawable.ic_top);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(36), AppUtils.dpToPx(36));
        layoutParams.addRule(CENTER_IN_PARENT);
        topButton.setLayoutParams(layoutParams);
        // The tap hides the button layout first, then scrolls to (0, -10); an exception from
        // either step is dropped.
        topButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    SlideAnimations.slideOutAndHide(buttonLayout);
                    webView.scrollTo(0, -10);
                } catch (Exception e) {
                }
            }
        });
        buttonLayout.addView(topButton);
    }

    private void initBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void initButtonLayout(){
        buttonLayout = new RelativeLayout(getContext());
        buttonLayout.setVisibility(INVISIBLE);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10));
        layoutParams.addRule(ALIGN_PARENT_RIGHT);
        layoutParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonLayout.setLayoutParams(layoutParams);
        addView(buttonLayout);
    }

    private void initWebView(){
        webView = new ZalrirexWebView(getContext());
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(webView);
    }

    public void setData(String url) {
        try {
            // Each setData() call installs a new listener whose buttonShown flag starts false.
            webView.setScrollChangedListener(new ViewUpdater<ZalrirexWebView>() {
                boolean buttonShown = false;
                @Override
                public void update(ZalrirexWebView view, int newX, int newY, int oldX, int oldY) {
                    // The threshold is half the content height rounded up, e.g. 960 px for a
                    // height of 1920. A downward move at or past it shows the button once. Any
                    // other move, including no change in y, counts as upward and hides the button
                    // once newY drops below the threshold. buttonShown prevents repeated slide
                    // animations while the state holds.
                    if (newY - oldY > 0) {
                        if (newY >= AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100d * 50) && !buttonShown) {
                            buttonShown = true;
                            SlideAnimations.slideIn(buttonLayout);
                        }
                    } else {
                        if (newY < AppUtils.ceilToInt(DisplayConfig.contentWidths.height / 100d * 50) && buttonShown) {
                            buttonShown = false;
                            SlideAnimations.slideOutAndHide(buttonLayout);
                        }
                    }
                }
            });
            webView.loadUrl(url);
        } catch (Exception ignored) {
        }
    }

    public ZalrirexWebView getWebView() {
        return webView;
    }
}
