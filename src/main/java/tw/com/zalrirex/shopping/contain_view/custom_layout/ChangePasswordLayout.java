/*
 * Shows three stacked password fields (old, new, confirm) and submits a password change once they
 * pass local checks. createField stacks each field below the previous one by id, and resetFields
 * puts focus and the keyboard on the old-password field. changePassword validates the input and
 * shows a loading dialog while the request runs. On success it finishes every activity except home
 * and then the one hosting this layout.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.account.ChangePasswordSubmitter;
import config.FormFieldConfig;
import app.dialog.LoadingDialog;
import app.order.view.FormFieldView;
import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ChangePassword;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.InputType;

public class ChangePasswordLayout extends RelativeLayout {
    private FormFieldView oldPasswordField;
    private FormFieldView newPasswordField;
    private FormFieldView confirmPasswordField;

    public ChangePasswordLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews(context);
    }

    private void initViews(Context context) {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        oldPasswordField = createField(null, R.string.old_password);
        addView(oldPasswordField);

        newPasswordField = createField(oldPasswordField.getId(), R.string.new_password_for_reset);
        addView(newPasswordField);

        confirmPasswordField = createField(newPasswordField.getId(), R.string.new_password_for_confirm);
        addView(confirmPasswordField);
    }

    private FormFieldView createField(Integer topId, int titleId) {
        Context context = getContext();
        FormFieldConfig config = new FormFieldConfig();
        // A null or non-positive id leaves belowId unset, so the first field sits at the top and
        // each later one sits under the field whose id it is given.
        if(topId!=null && topId>0) {
            config.belowId = topId;
        }
        config.labelRes = titleId;
        config.inputType = InputType.PASSWORD;
        return new FormFieldView(context, config);
    }

    public void resetFields() {
        oldPasswordField.focusInput();
        // Opens the keyboard on the old field's input after a delay, once focus has been set.
        AppUtils.showKeyboardDelayed(oldPasswordField.getEditText());
    }

    public void changePassword() {
        try {
            Context context = getContext();

            Integer message = null;
            // Input is trimmed, so leading or trailing spaces are neither checked nor sent.
            String oldPwd = oldPasswordField.getText().trim();
            String newPwd = newPasswordField.getText().trim();
            String confirmPwd = confirmPasswordField.getText().trim();
            // Checks run in order and the first failure wins, moving the cursor to the end of the
            // offending field where one is named; e.g. a valid old password with a 21-character
            // new one that passes the rule gets the out-of-range message, with no field focused.
            if(oldPwd.isEmpty()) {
                message = R.string.please_input_old_password;
                oldPasswordField.getEditText().setSelection(oldPwd.length());
                oldPasswordField.getEditText().requestFocus();
            }else if(!PhoneValidator.isValidPassword(oldPwd)) {
                message = R.string.password_rule_fail;
                oldPasswordField.getEditText().setSelection(oldPwd.length());
                oldPasswordField.getEditText().requestFocus();
            }else if(!PhoneValidator.isValidPassword(newPwd)) {
                message = R.string.password_rule_fail;
                newPasswordField.getEditText().setSelection(newPwd.length());
                newPasswordField.getEditText().requestFocus();
            }else if(oldPwd.length() > 20 || newPwd.length() > 20) {
                message = R.string.password_out_of_range;
            }else if(!newPwd.equals(confirmPwd)) {
                message = R.string.password_must_be_same;
                confirmPasswordField.getEditText().setSelection(confirmPwd.length());
                confirmPasswordField.getEditText().requestFocus();
            }

            // Any set message is shown as a toast, and nothing is sent.
            if(message != null && message > 0) {
                ToastHelper.show(AppUtils.getString(message));
                return;
            }

            ChangePassword cp = new ChangePassword();
            cp.oldPwd = oldPwd;
            cp.newPwd = newPwd;
            // The loading dialog appears only if the activity is alive, and both callbacks dismiss
            // it before showing their toast.
            LoadingDialog loadingDialog = new LoadingDialog(context, R.style.FullHeightDialog);
            loadingDialog.showIfActivityAlive(context);
            ChangePasswordSubmitter submitter = new ChangePasswordSubmitter();
            submitter.changePassword(cp, new ApiCallback() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        loadingDialog.dismiss();
                        ToastHelper.show(AppUtils.getString(R.string.change_password_success));
                        ZalrirexApplication.finishAllExceptHome();
                        ZalrirexApplication.finishActivity(context);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onError(String message) {
                    try {
                        loadingDialog.dismiss();
                        ToastHelper.showError(message);
                    } catch (Exception e) {
                    }
                }
            });
        }catch (Exception e) {
        }
    }
}
