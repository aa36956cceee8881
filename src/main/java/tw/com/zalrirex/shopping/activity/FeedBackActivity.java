/*
 * Shows the feedback form. onCreate styles the toolbar, stretches the FeedBackLayout to fill its
 * parent and calls initLayout. It then adds a send label to the toolbar that calls submitFeedback
 * on tap.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.FeedBackLayout;

import app.util2.AppUtils;

import app.navigation.ClickThrottle;

/**
 * 使用回饋
 */
public class FeedBackActivity extends BaseActivity {
    private FeedBackLayout feedBackLayout;

    private void setupSendButton() {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(AppUtils.getString(R.string.send));

        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap is ignored whenever ClickThrottle.allowSlowClick returns false, which
                // limits how often repeated taps can submit.
                if (ClickThrottle.allowSlowClick())
                    feedBackLayout.submitFeedback();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.feed_back));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);

        feedBackLayout = findViewById(R.id.feed_back_layout);
        // MATCH_PARENT in both directions makes the form cover the whole RelativeLayout parent.
        feedBackLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        feedBackLayout.initLayout();

        setupSendButton();
    }
}
