/*
 * Shows the result of a newly created return order, handed over through
 * intentModel.returnOrderResult. When a result is present, the layout displays it, and its check
 * text leads to the return detail page for the result's order number. If there is no result, the
 * screen shows only its title and back button.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrderResult;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ReturnApplicationLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;

public class ReturnApplicationActivity extends BaseActivity{

    /**
     * Kept as a field but used only in onCreate to make the layout fill its parent.
     */
    private RelativeLayout.LayoutParams layoutParams;


    private ReturnApplicationLayout applicationLayout;
    /**
     * Kept so the click listener can read orderNo after onCreate returns.
     */
    private CreateReturnOrderResult returnResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_application);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.return_application));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        applicationLayout = findViewById(R.id.return_application_layout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        applicationLayout.setLayoutParams(layoutParams);
        if(intentModel != null && intentModel.returnOrderResult != null){
            returnResult = intentModel.returnOrderResult;
            applicationLayout.setData(returnResult);
            applicationLayout.setCheckTextOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This screen finishes before the detail page opens, so going back from the
                    // detail page skips this result page.
                    finish();
                    navigator.openPageWithText(context, PageType.RETURN_DETAIL,returnResult.orderNo);
                }
            });
        }
    }
}
