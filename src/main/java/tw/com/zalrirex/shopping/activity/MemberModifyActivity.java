/*
 * Shows a member edit form for the textD value carried in the intent, with a save action in the
 * toolbar that submits the changes for that same value.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberModifyLayout;

import app.util2.AppUtils;

public class MemberModifyActivity extends BaseActivity {

    //#region Field
    private MemberModifyLayout modifyLayout;
    //#endregion Field

    //#region Initial
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_modify);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        titleText.setText(AppUtils.getString(R.string.member_management));
        titleText.setVisibility(View.VISIBLE);

        backLayout.setVisibility(View.VISIBLE);

        // The save text is always visible, but it only gets a click listener when the intent
        // carries textD; otherwise tapping it does nothing.
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(AppUtils.getString(R.string.save));

        modifyLayout = findViewById(R.id.member_modify_layout);
        modifyLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        if (intentModel != null && intentModel.textD != null) {
            modifyLayout.setData(intentModel.textD);
            rightText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The value read from the intent when the screen was created is passed again
                    // on save.
                    modifyLayout.submitChanges(intentModel.textD);
                }
            });
        }
    }
    //#endregion Initial
}
