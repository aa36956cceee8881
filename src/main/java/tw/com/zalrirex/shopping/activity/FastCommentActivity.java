/*
 * Hosts the quick-comment form. onCreate sets the content, styles the toolbar with a title and a
 * back button, and stretches the FastCommentLayout to fill its RelativeLayout parent. This
 * activity passes no data to the layout.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.FastCommentLayout;

import app.util2.AppUtils;

/**
 * 快速填寫評論
 */
public class FastCommentActivity extends BaseActivity {
    private FastCommentLayout fastCommentLayout;
    private RelativeLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fast_comment);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.fast_comment));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);

        fastCommentLayout = findViewById(R.id.fast_comment_layout);

        // MATCH_PARENT in both directions makes the form cover the whole parent.
        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        fastCommentLayout.setLayoutParams(layoutParams);
    }
}
