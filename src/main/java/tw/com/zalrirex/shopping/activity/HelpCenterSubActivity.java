/*
 * Lists the entries of one help category. The intent model's textD serves both as the toolbar
 * title and as the name passed with csqaTemplates to MemberHelpSubLayout.setItems.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberHelpSubLayout;

public class HelpCenterSubActivity extends BaseActivity {

    private MemberHelpSubLayout memberHelpSubLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center_sub);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        if (intentModel != null && intentModel.textD != null) {
            titleText.setText(intentModel.textD);
            titleText.setVisibility(View.VISIBLE);
        }

        backLayout.setVisibility(View.VISIBLE);

        memberHelpSubLayout = findViewById(R.id.member_help_layout);

        // Items are set only when textD and csqaTemplates are both present. Otherwise the list
        // stays empty.
        if (intentModel != null && intentModel.textD != null && intentModel.csqaTemplates != null) {
            memberHelpSubLayout.setItems(intentModel.csqaTemplates, intentModel.textD);
        }

        // Makes the list view fill its parent.
        memberHelpSubLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
