/*
 * Shows a return order's type details from intentModel.returnOrder. While this screen is the most
 * recently created one, a static reference to it lets other screens close it; ReturnActivity does
 * this after submitting a return. onDestroy clears the reference only if it still points to this
 * screen.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ReturnTypeLayout;

import app.util2.AppUtils;

public class ReturnTypeActivity extends BaseActivity {

    private static ReturnTypeActivity instance;

    /**
     * Finishing and then clearing the reference makes repeat calls harmless, and it also works
     * when no screen exists.
     */
    public static void finishInstance(){
        if(instance != null){
            instance.finish();
        }
        instance = null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_type);
        // Assigned before any data is set, so the reference is in place as soon as the screen
        // exists.
        instance = this;
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.return_detail));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        ReturnTypeLayout returnTypeLayout = findViewById(R.id.return_type_layout);
        // Without a returnOrder the layout is left empty.
        if(intentModel != null && intentModel.returnOrder != null){
            returnTypeLayout.setData(intentModel.returnOrder);
        }
    }

    @Override
    protected void onDestroy() {
        // A newer instance's reference survives the destruction of an older one.
        if(instance == this){
            instance = null;
        }
        super.onDestroy();
    }
}
