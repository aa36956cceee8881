/*
 * Edits or adds either a home delivery address or a convenience-store pickup address. The kind
 * depends on the static DisplayConfig.paymentType: CREDIT, COD and LINEPay use
 * intentModel.consignee, and every other type uses intentModel.storeConsignee. onCreate reads the
 * textD flag first, then sets the title, then binds the layout. That order matters because both
 * updateTitle and bindLayoutData read defaultArrowShow.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.EditConsigneeLayout;
import tw.com.zalrirex.shopping.enum_package.PaymentType;

import app.util2.AppUtils;

import config.DisplayConfig;

/**
 * 編輯/新增 超商/收件地址
 */
public class EditAddressActivity extends BaseActivity {
    private EditConsigneeLayout editConsigneeLayout;
    /**
     * Becomes true only when textD is exactly "1". It then skips setting the save label and is
     * passed on to the layout's arrow list.
     */
    private boolean defaultArrowShow = false;

    /**
     * intentModel is read without a null check, so this screen must be opened with one.
     */
    private void bindLayoutData() {
        if (DisplayConfig.paymentType == PaymentType.CREDIT || DisplayConfig.paymentType == PaymentType.COD ||
                DisplayConfig.paymentType == PaymentType.LINEPay)
            editConsigneeLayout.setData(intentModel.consignee);
        else {
            editConsigneeLayout.setStoreData(intentModel.storeConsignee);
        }

        editConsigneeLayout.setDefaultArrowListViewShow(defaultArrowShow);
        editConsigneeLayout.setSaveListener(intentModel.flagM);
    }

    private void updateTitle() {
        // The title is chosen in this order: an existing store consignee, then an existing
        // consignee, then an "add" title by payment type. SEVEN and CVS give add_store, and any
        // other type leaves the title unchanged.
        if (intentModel.storeConsignee != null)
            titleText.setText(AppUtils.getString(R.string.edit_store_address));
        else if (intentModel.consignee != null)
            titleText.setText(AppUtils.getString(R.string.edit_address));
        else {
            if (DisplayConfig.paymentType == PaymentType.CREDIT || DisplayConfig.paymentType == PaymentType.COD ||
                    DisplayConfig.paymentType == PaymentType.LINEPay)
                titleText.setText(AppUtils.getString(R.string.add_address));
            else if (DisplayConfig.paymentType == PaymentType.SEVEN || DisplayConfig.paymentType == PaymentType.CVS)
                titleText.setText(AppUtils.getString(R.string.add_store));
        }

        // The save label is set only when defaultArrowShow is false.
        if (!defaultArrowShow)
            rightText.setText(AppUtils.getString(R.string.save));

        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_address);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        // A null textD, or any value other than "1", keeps defaultArrowShow false.
        if (intentModel.textD != null && intentModel.textD.equals("1"))
            defaultArrowShow = true;

        updateTitle();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        editConsigneeLayout = findViewById(R.id.edit_consignee_layout);
        editConsigneeLayout.setLayoutParams(layoutParams);

        bindLayoutData();
    }
}
