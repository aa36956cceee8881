/*
 * Builds a member profile edit screen in code: stacked white rows for account type, name, email
 * and phone, plus change-password and address entries, separated by 1dp gaps over a gray
 * background. The constructor derives label and input widths from the content width, then builds
 * the rows top to bottom. Each row is anchored BELOW the previous row's id and each value RIGHT_OF
 * its label's id, so build order matters. setData fills the rows from the stored certificate and a
 * member-info request, revealing hidden rows when the data calls for them. submitChanges validates
 * the name and, for non-FB members, any changed email, sends a ModifyMemberInfo, refreshes the
 * stored member info and finishes the activity on success.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.order.view.FormFieldView;

import okhttp3.ResponseBody;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CertificateItem;
import tw.com.zalrirex.shopping.api.model.MemberInfo;
import tw.com.zalrirex.shopping.api.model.MemberSimpleInfo;
import tw.com.zalrirex.shopping.api.model.ModifyMemberInfo;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.InputType;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.dialog.LoadingDialog;
import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.PhoneValidator;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import api.ApiClient;
import callback.ApiCallback;
import config.DisplayConfig;
import config.FormFieldConfig;

public class MemberModifyLayout extends RelativeLayout {
    private RelativeLayout accountTypeRow;
    private ZalrirexTextView accountTypeValue;
    private ZalrirexTextView accountTypeLabel;
    private RelativeLayout nameRow;
    private ZalrirexTextView nameLabel;
    private FormFieldView nameInput;
    /**
     * Width of each input or value column: 70% of the content width minus one side margin.
     */
    private int inputWidth;
    /**
     * Width of each label column: 30% of the content width minus one side margin.
     */
    private int labelWidth;
    private RelativeLayout emailRow;
    private ZalrirexTextView emailLabel;
    private FormFieldView emailInput;
    private RelativeLayout phoneRow;
    private ZalrirexTextView phoneLabel;
    private ZalrirexArrowListView phoneArrowList;
    private ZalrirexArrowListView changePasswordList;
    private ZalrirexArrowListView addressList;
    /**
     * The unmasked email from the member-info response. The email field shows only the masked
     * form, so submitChanges masks this value again to detect whether the user edited the field.
     */
    private String originalEmail;

    public MemberModifyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, with a content width of 1000px and a side margin of 40px, labelWidth is 300
        // - 40 = 260 and inputWidth is 700 - 40 = 660. The cast truncates toward zero.
        labelWidth = (int)(DisplayConfig.contentWidths.width * 0.3) - AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        inputWidth = (int)(DisplayConfig.contentWidths.width * 0.7) - AppUtils.getDimenPx(R.dimen.margin_on_both_sides);

        // Must run after both widths are set, because the label and input builders read them.
        buildLayout();
    }

    private void buildLayout() {
        int backgroundColor = AppUtils.getColor(R.color.gray_line);
        this.setBackgroundColor(backgroundColor);

        // The row must exist before its children are added to it, and it needs an id before the
        // name row can be placed BELOW it.
        buildAccountTypeRow();
        // The label is built before the value because the value's RIGHT_OF rule needs the label's
        // id.
        buildAccountTypeLabel();
        buildAccountTypeValue();

        buildNameRow();
        buildNameLabel();
        buildNameInput();

        //Email
        buildEmailRow();
        buildEmailLabel();
        buildEmailInput();

        //Phone
        buildPhoneRow();
        // The phone label is built before the phone item, which is placed RIGHT_OF it.
        buildPhoneLabel();
        buildPhoneItem();

        //Change Password
        buildChangePasswordItem();

        //Address
        buildAddressItem();
    }

    //不足10碼則前方補*湊齊10碼
    private String padWithAsterisks(String basicStr) {
        if(basicStr != null && !basicStr.isEmpty()) {
            int length = 10;
            for(int index = 0; index < length; index++) {
                if(basicStr.length() < 10) {
                    basicStr = '*' + basicStr;
                }
                else {
                    break;
                }
            }
        }
        return basicStr;
    }

    //依據登入方式，更新登入方式顯示
    private void updateAccountType() {
        // Maps the certificate type Email, FaceBook or Phone to its label string. Any other type
        // leaves the value text empty while the row stays visible. A null certificate or a null
        // type hides the row entirely.
        CertificateItem certificate = AppUtils.getCertificateItem();
        if(certificate != null && certificate.type != null) {
            switch (certificate.type) {
                case Email:
                    this.accountTypeValue.setText(AppUtils.getString(R.string.email_account));
                    break;
                case FaceBook:
                    this.accountTypeValue.setText(AppUtils.getString(R.string.fb_account));
                    break;
                case Phone:
                    this.accountTypeValue.setText(AppUtils.getString(R.string.phone_account));
                    break;
                default:
                    break;
            }
        }
        else {
            this.accountTypeRow.setVisibility(View.GONE);
        }
    }

    //帳號類型
    private void buildAccountTypeRow() {
        this.accountTypeRow = new RelativeLayout(this.getContext());
        this.accountTypeRow.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        this.accountTypeRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        this.accountTypeRow.setPadding(
                //left
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0,
                //right
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0);
        this.accountTypeRow.setLayoutParams(layoutParams);
        this.addView(this.accountTypeRow);
    }

    private void buildAccountTypeValue() {
        this.accountTypeValue = new ZalrirexTextView(this.getContext());
        this.accountTypeValue.setId(View.generateViewId());
        this.accountTypeValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.addRule(RelativeLayout.RIGHT_OF, this.accountTypeLabel.getId());
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.accountTypeValue.setLayoutParams(textLayoutParams);
        this.accountTypeRow.addView(this.accountTypeValue);
    }

    private void buildAccountTypeLabel() {
        this.accountTypeLabel = new ZalrirexTextView(this.getContext());
        this.accountTypeLabel.setId(View.generateViewId());
        this.accountTypeLabel.setText(AppUtils.getString(R.string.account_type));
        this.accountTypeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                this.labelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.accountTypeLabel.setLayoutParams(textLayoutParams);
        this.accountTypeRow.addView(this.accountTypeLabel);
    }

    //姓名
    private void buildNameRow() {
        this.nameRow = new RelativeLayout(this.getContext());
        this.nameRow.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        // The 1dp top margin leaves a gap that shows the parent's gray background, which acts as a
        // separator line between rows. The same pattern is used for every row below.
        layoutParams.addRule(RelativeLayout.BELOW, this.accountTypeRow.getId());
        layoutParams.topMargin = AppUtils.dpToPx(1);
        this.nameRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        this.nameRow.setPadding(
                //left
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0,
                //right
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0);
        this.nameRow.setLayoutParams(layoutParams);
        this.addView(this.nameRow);
    }

    private void buildNameLabel() {
        this.nameLabel = new ZalrirexTextView(this.getContext());
        this.nameLabel.setId(View.generateViewId());
        this.nameLabel.setText(AppUtils.getString(R.string.personal_name));
        this.nameLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                this.labelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.nameLabel.setLayoutParams(textLayoutParams);
        this.nameRow.addView(this.nameLabel);
    }

    private void buildNameInput() {
        FormFieldConfig config = new FormFieldConfig();
        //配置
        config.width = this.inputWidth;
        config.required = false;
        this.nameInput = new FormFieldView(this.getContext(), config);
        // Relies on FormFieldView having already given itself RelativeLayout.LayoutParams. Any
        // other type makes this cast throw, and null makes addRule throw, which would abort
        // construction.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.nameInput.getLayoutParams();
        params.addRule(RelativeLayout.RIGHT_OF, this.nameLabel.getId());
        this.nameInput.setLayoutParams(params);

        this.nameRow.addView(this.nameInput);
    }

    //Email
    private void buildEmailRow() {
        this.emailRow = new RelativeLayout(this.getContext());
        this.emailRow.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        layoutParams.addRule(RelativeLayout.BELOW, this.nameRow.getId());
        layoutParams.topMargin = AppUtils.dpToPx(1);
        this.emailRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        this.emailRow.setPadding(
                //left
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0,
                //right
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                0);

        this.emailRow.setLayoutParams(layoutParams);
        this.emailRow.setVisibility(GONE);
        this.addView(this.emailRow);
    }

    private void buildEmailLabel() {
        this.emailLabel = new ZalrirexTextView(this.getContext());
        this.emailLabel.setId(View.generateViewId());
        this.emailLabel.setText(AppUtils.getString(R.string.email));
        this.emailLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                this.labelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.emailLabel.setLayoutParams(textLayoutParams);
        this.emailRow.addView(this.emailLabel);
    }

    private void buildEmailInput() {
        // Unlike the name input, the email input gets new params with an explicit width and a 1dp
        // top margin instead of reusing the params FormFieldView set.
        RelativeLayout.LayoutParams inputLayoutParams = new RelativeLayout.LayoutParams(
                this.inputWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        inputLayoutParams.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        FormFieldConfig config = new FormFieldConfig();

        inputLayoutParams.addRule(RelativeLayout.RIGHT_OF, this.emailLabel.getId());
        config.inputType = InputType.EMAIL;
        config.width = this.inputWidth;
        config.required = false;
        this.emailInput = new FormFieldView(this.getContext(), config);
        this.emailInput.setLayoutParams(inputLayoutParams);
        this.emailRow.addView(this.emailInput);
    }

    //Phone
    private void buildPhoneRow() {
        // This row sets no padding. Instead the label gets a left margin and the arrow list is
        // widened by one margin to fill the same space.
        this.phoneRow = new RelativeLayout(this.getContext());
        this.phoneRow.setId(View.generateViewId());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        // The phone row is anchored below the email row's id whether or not the email row is
        // visible.
        layoutParams.addRule(RelativeLayout.BELOW, this.emailRow.getId());
        layoutParams.topMargin = AppUtils.dpToPx(1);
        this.phoneRow.setBackgroundColor(AppUtils.getColor(R.color.white));
        this.phoneRow.setLayoutParams(layoutParams);
        this.addView(this.phoneRow);
    }

    private void buildPhoneLabel() {
        this.phoneLabel = new ZalrirexTextView(this.getContext());
        this.phoneLabel.setId(View.generateViewId());
        this.phoneLabel.setText(AppUtils.getString(R.string.phone_str));
        this.phoneLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                this.labelWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        textLayoutParams.leftMargin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
        textLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.phoneLabel.setLayoutParams(textLayoutParams);
        this.phoneRow.addView(this.phoneLabel);
    }

    private void buildPhoneItem() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                this.inputWidth + AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                AppUtils.dpToPx(50)
        );
        params.addRule(RelativeLayout.RIGHT_OF, this.phoneLabel.getId());

        this.phoneArrowList = new ZalrirexArrowListView(this.getContext());
        this.phoneArrowList.setId(View.generateViewId());
        this.phoneArrowList.layoutText();
        this.phoneArrowList.setTextSize(R.dimen.font_medium);
        this.phoneArrowList.setLayoutParams(params);
        this.phoneRow.addView(this.phoneArrowList);
    }

    //修改密碼
    private void buildChangePasswordItem() {
        Context context = this.getContext();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        params.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        params.addRule(RelativeLayout.BELOW, this.phoneRow.getId());

        this.changePasswordList = new ZalrirexArrowListView(context);
        this.changePasswordList.setId(View.generateViewId());
        this.changePasswordList.setLayoutParams(params);
        this.changePasswordList.layoutTextWithLeftMargin();
        this.changePasswordList.setIconAndText(0, AppUtils.getString(R.string.change_password));
        this.changePasswordList.setTextSize(R.dimen.font_medium);
        this.changePasswordList.setArrowListViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new Navigator().openPage(context, PageType.CHANGE_PASSWORD);
            }
        });
        // Hidden at build time. setData reveals it for non-FB members, and also whenever the
        // response carries a serial number.
        this.changePasswordList.setVisibility(GONE);
        this.addView(this.changePasswordList);
    }

    //地址管理
    private void buildAddressItem() {
        Context context = this.getContext();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(50)
        );
        params.setMargins(0, AppUtils.dpToPx(1), 0, 0);
        // Anchored to the change-password entry, so its position depends on that entry's
        // visibility.
        params.addRule(RelativeLayout.BELOW, this.changePasswordList.getId());

        this.addressList = new ZalrirexArrowListView(context);
        this.addressList.setId(View.generateViewId());
        this.addressList.setLayoutParams(params);
        this.addressList.layoutTextWithLeftMargin();
        this.addressList.setIconAndText(0, AppUtils.getString(R.string.manage_address));
        this.addressList.setTextSize(R.dimen.font_medium);
        this.addressList.setArrowListViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                new Navigator().openPage(context, PageType.MEMBER_ADDRESS);
            }
        });
        this.addView(this.addressList);
    }

    /**
     * Boolean.valueOf returns true only for "true" in any case. Null or any other text gives
     * false, so the change-password entry is shown.
     */
    public void setData(String isFBMemberStr){
        try {
            Boolean isFBTokenMember = Boolean.valueOf(isFBMemberStr);

            if(!isFBTokenMember) {
                this.changePasswordList.setVisibility(VISIBLE);
            }
            // Runs synchronously, before the member-info request is sent.
            this.updateAccountType();

            ApiClient api = new ApiClient();
            api.getMemberSimpleInfo(new ApiCallback<MemberSimpleInfo>() {
                @Override
                public void onSuccess(MemberSimpleInfo memberSimpleInfo) {
                    try {
                        // Computed before the null check below; padWithAsterisks returns null or
                        // empty input unchanged, so this line does not throw on a missing serial
                        // number.
                        String serialNumber = MemberModifyLayout.this.padWithAsterisks(memberSimpleInfo.serialNumber);

                        if(memberSimpleInfo.name != null && !memberSimpleInfo.name.isEmpty()) {
                            MemberModifyLayout.this.nameInput.setText(memberSimpleInfo.name);
                        }

                        if(memberSimpleInfo.email != null && !memberSimpleInfo.email.isEmpty()) {
                            // The raw email is kept for the comparison in submitChanges, while the
                            // field only displays AppUtils.maskEmail's output.
                            MemberModifyLayout.this.originalEmail = memberSimpleInfo.email;
                            String email = AppUtils.maskEmail(memberSimpleInfo.email);
                            MemberModifyLayout.this.emailInput.setText(email);
                            MemberModifyLayout.this.emailRow.setVisibility(VISIBLE);
                        }
                        else {
                            MemberModifyLayout.this.emailRow.setVisibility(GONE);
                        }

                        // A present serial number shows the change-password entry even for FB
                        // members, and puts the padded serial in the phone row.
                        if(memberSimpleInfo.serialNumber != null && !memberSimpleInfo.serialNumber.isEmpty()) {
                            MemberModifyLayout.this.changePasswordList.setVisibility(VISIBLE);
                            MemberModifyLayout.this.phoneArrowList.setIconAndText(0, serialNumber);
                        }

                        //顯示需要關聯手機
                        if(memberSimpleInfo.needBinding){
                            MemberModifyLayout.this.phoneArrowList.setIconAndText(0, AppUtils.getString(R.string.not_binding_yet));
                        }
                        // The listener captures this response, so later clicks branch on its
                        // needBinding and serialNumber. The binding page receives "-1"; the
                        // change-number page receives the raw, unpadded serial number.
                        MemberModifyLayout.this.phoneArrowList.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //需要關聯手機
                                if(memberSimpleInfo.needBinding){
                                    new Navigator().openPageWithText(MemberModifyLayout.this.getContext(),
                                            PageType.LOGIN_PHONE_BINDING, "-1");
                                    MemberModifyLayout.this.phoneArrowList.setIconAndText(0, AppUtils.getString(R.string.not_binding_yet));

                                }
                                //改號碼
                                else{
                                    new Navigator().openPageWithText(MemberModifyLayout.this.getContext(),
                                            PageType.CHANGE_PHONE_NUMBER, memberSimpleInfo.serialNumber);

                                }
                            }
                        });
                    }
                    catch (Exception error) {
                        //空函式
                    }
                }

                // On failure nothing changes, so the rows keep the state they had when they were
                // built.
                @Override
                public void onFailure(String s) {

                }
            });
        }catch (Exception error){
            //空函式
        }
    }

    /**
     * Every validation failure shows a toast and returns before the loading dialog or any request
     * is started.
     */
    public void submitChanges(String isFBMemberStr){
        try {
            Boolean isFBMember = Boolean.valueOf(isFBMemberStr);

            //Name
            //==========================================================
            String inputedName = this.nameInput.getText().trim();
            Integer errorMsgRes = null;

            // The name is trimmed first, so a name of only spaces counts as empty. More than 20
            // characters after trimming is rejected.
            if(inputedName.isEmpty()) {
                errorMsgRes = R.string.input_name_plz;
            } else if (inputedName.length() > 20) {
                errorMsgRes = R.string.name_out_of_range;
            }

            // Resource ids are positive, so this is true only when one of the checks above set an
            // error.
            if(errorMsgRes != null && errorMsgRes > 0) {
                ToastHelper.show(AppUtils.getString(errorMsgRes));
                return;
            }
            //==========================================================

            ModifyMemberInfo modifyInfo = new ModifyMemberInfo();
            modifyInfo.name = inputedName;

            // FB members skip the email block entirely, so modifyInfo.email is never assigned for
            // them.
            if(!isFBMember) {
                //Email
                //==========================================================
                String originalEmail = AppUtils.maskEmail(this.originalEmail);
                String inputedEmail = this.emailInput.getText().trim();
                String changedEmail = null;

                errorMsgRes = null;

                // An edited email is rejected when it is empty, longer than 100 characters, or
                // fails PhoneValidator.isValidEmail, checked in that order, so only the first
                // failing check's message is shown.
                if(!inputedEmail.equals(originalEmail)) {
                    if(inputedEmail.isEmpty()) {
                        errorMsgRes = R.string.please_input_email;
                    } else if (inputedEmail.length() > 100) {
                        errorMsgRes = R.string.email_out_of_range;
                    } else if(!PhoneValidator.isValidEmail(inputedEmail)) {
                        errorMsgRes = R.string.please_input_correct_email;
                    }

                    if(errorMsgRes != null && errorMsgRes > 0) {
                        ToastHelper.show(AppUtils.getString(errorMsgRes));
                        return;
                    }
                    changedEmail = inputedEmail;
                }
                modifyInfo.email = changedEmail;
                //==========================================================
            }


            // The dialog is dismissed in both the success and failure callbacks. If the success
            // path throws before dismiss, the exception is swallowed.
            LoadingDialog dialog = new LoadingDialog(this.getContext(), R.style.FullHeightDialog);
            dialog.showIfActivityAlive(this.getContext());

            ApiClient api = new ApiClient();
            api.modifyMemberInfo(modifyInfo, new ApiCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody apiResult) {
                    try {
                        PreferenceStore.Companion accessor = PreferenceStore.Companion;

                        // Fetches the full member info asynchronously, replaces its name with the
                        // submitted one and saves it. Nothing waits for this call before the
                        // activity is finished below.
                        accessor.fetchMemberInfo(new ApiCallback<MemberInfo>() {
                            @Override
                            public void onSuccess(MemberInfo memberInfo) {
                                memberInfo.name = modifyInfo.name;
                                PreferenceStore.Companion.saveMemberInfo(memberInfo);
                            }

                            @Override
                            public void onFailure(String s) {

                            }
                        });

                        //儲存新Email(給下次登入使用)
                        if(modifyInfo.email != null && !modifyInfo.email.isEmpty()) {
                            accessor.saveLoginEmailMemory(modifyInfo.email);
                        }
                        dialog.dismiss();

                        ToastHelper.show(AppUtils.getString(R.string.member_modify_success));
                        // Finishes the hosting activity right after the success toast, without
                        // waiting for fetchMemberInfo to complete.
                        ZalrirexApplication.finishActivity(MemberModifyLayout.this.getContext());
                    }
                    catch (Exception error) {
                        //空函式
                    }
                }

                @Override
                public void onFailure(String s) {
                    try {
                        dialog.dismiss();
                        ToastHelper.showError(s);
                    }
                    catch (Exception error) {
                        //空函式
                    }
                }
            });
        }catch (Exception error){
            //空函式
        }
    }
}
