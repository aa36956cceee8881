/*
 * Edits or adds a bank account. When the intent carries bankAccounts, onCreate shows a title
 * chosen by flagM (true gives add_bank_account, false gives edit_bank_account). It then binds the
 * layout with the account list, countZ and flagM. While started, it hides the soft keyboard from
 * each view listed in an EditTextsEvent on the default EventBus, registering in onStart and
 * unregistering in onStop.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.EditTextsEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.EditBankAccountLayout;

import app.util2.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 編輯/新增 銀行帳號
 */
public class EditBankAccountActivity extends BaseActivity {
    private EditBankAccountLayout editBankAccountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bank_account);

        backLayout.setVisibility(View.VISIBLE);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        editBankAccountLayout = findViewById(R.id.edit_bank_account_layout);
        editBankAccountLayout.setLayoutParams(layoutParams);

        // Without bankAccounts the title is never made visible and the layout gets no data.
        if (intentModel != null && intentModel.bankAccounts != null) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(AppUtils.getString(intentModel.flagM ? R.string.add_bank_account :
                    R.string.edit_bank_account));

            editBankAccountLayout.bind(intentModel.bankAccounts, intentModel.countZ, intentModel.flagM);
        }
    }

    /**
     * Runs on the main thread because it works on views. A null or empty list does nothing, and an
     * exception stops the loop and is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardHideEventMessage(EditTextsEvent event) {
        try {
            if (event.data != null && event.data.size() > 0) {
                for (int i = 0; i < event.data.size(); i++) {
                    AppUtils.hideKeyboardFromView(this, event.data.get(i));
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
