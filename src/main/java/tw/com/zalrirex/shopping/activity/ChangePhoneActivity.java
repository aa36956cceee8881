/*
 * Shows the change-phone-number form, prefilled from the intent's textD. The activity listens for
 * RegisterEvent between onStart and onStop. Each event closes the layout's dialog, and an event
 * with a non-empty key and phone opens the SMS verification page for the change-binding flow.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.base2.BaseActivity;

import app.event.RegisterEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ChangePhoneNumberLayout;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;

import org.greenrobot.eventbus.EventBus;

import app.navigation.Navigator;

public class ChangePhoneActivity extends BaseActivity {
    private ChangePhoneNumberLayout phoneLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone_number);

        phoneLayout = findViewById(R.id.change_phone_number_layout);

        initToolbar();

        if (intentModel != null && intentModel.textD != null && !intentModel.textD.isEmpty()) {
            phoneLayout.setData(intentModel.textD);
        }
    }

    private void initToolbar() {
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.change_phone_number));
        backLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
    }

    /**
     * Hold the values of the last event that passed the checks.
     */
    private String key;
    private String phone;
    private String type;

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

    /**
     * Not sticky, so events posted while the activity is stopped are not delivered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChangeBindingResendEventMessage(RegisterEvent event) {
        // The dialog is dismissed for every event, including silent ones and ones that are later
        // rejected.
        if (phoneLayout != null) {
            phoneLayout.dismissDialog();
        }
        if (event.silent) return;
        if (event.data == null) return;
        if (event.data.key == null || event.data.key.isEmpty()) return;

        key = event.data.key;
        phone = event.phone;
        type = event.code;

        // Key is already known to be non-empty here, so navigation depends on phone being
        // non-empty.
        if (!key.isEmpty() && !phone.isEmpty()) {
            VerifySmsCodeDto dto = new VerifySmsCodeDto();
            dto.phone = phone;
            dto.key = key;

            // Passes the event's code through as the verification type, together with the
            // login-certified page type and the 變更綁定 flow.
            new Navigator().openPageWithSmsVerifyText(this.context, PageType.LOGIN_CERTIFIED, dto, LoginVerifyTypeEnum.變更綁定, type);
        }
    }
}
