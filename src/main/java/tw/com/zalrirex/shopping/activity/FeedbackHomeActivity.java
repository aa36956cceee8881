/*
 * Shows the feedback home screen. onCreate styles the toolbar, adds a send label whose tap calls
 * submitFeedback on the FeedBackHomeLayout, and calls show on that layout. It then stretches the
 * layout to fill its parent.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.FeedBackHomeLayout;

import app.util2.AppUtils;

import app.navigation.ClickThrottle;

/***
 * 意見反應首頁
 */
public class FeedbackHomeActivity extends BaseActivity {
    private FeedBackHomeLayout feedBackHomeLayout;
    private RelativeLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back_home);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.feed_back));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(AppUtils.getString(R.string.send));

        // The listener reads feedBackHomeLayout only when tapped, so assigning the field a few
        // lines later is enough.
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored whenever ClickThrottle.allowSlowClick returns false.
                if (ClickThrottle.allowSlowClick())
                    feedBackHomeLayout.submitFeedback();
            }
        });

        feedBackHomeLayout = findViewById(R.id.feed_back_home_layout);

        // show runs before the layout params are set, so the layout is shown first and resized
        // after.
        feedBackHomeLayout.show();

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        feedBackHomeLayout.setLayoutParams(layoutParams);
    }
}
