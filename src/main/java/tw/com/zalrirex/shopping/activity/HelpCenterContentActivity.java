/*
 * Shows one help-center entry: the intent model's textD becomes the toolbar title, and its
 * csqaTemplate is given to MemberHelpContentLayout, which fills the screen.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberHelpContentLayout;

public class HelpCenterContentActivity extends BaseActivity {

    private MemberHelpContentLayout memberHelpContentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center_content);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        // Without textD, the title is neither set nor made visible here.
        if (intentModel != null && intentModel.textD != null) {
            titleText.setText(intentModel.textD);
            titleText.setVisibility(View.VISIBLE);
        }

        backLayout.setVisibility(View.VISIBLE);

        memberHelpContentLayout = findViewById(R.id.member_help_content_layout);

        // Without a template, the content view gets no data and keeps whatever it shows by
        // default.
        if (intentModel != null && intentModel.csqaTemplate != null) {
            memberHelpContentLayout.setData(intentModel.csqaTemplate);
        }

        // Makes the content view fill its parent.
        memberHelpContentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
