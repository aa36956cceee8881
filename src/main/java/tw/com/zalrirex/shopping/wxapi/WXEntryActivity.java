/*
 * Receives callbacks from the WeChat Open SDK and closes screens according to the outcome.
 * onCreate builds the API with the app id from resources and hands the launching Intent to
 * handleIntent, which calls back onReq or onResp on this activity. onNewIntent does the same for
 * later Intents. onResp always finishes this activity on the codes it handles. It also finishes
 * the login screens after a non-share success, a cancellation or a denial.
 */
package tw.com.zalrirex.shopping.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import app.dialog.LoadingDialog;

import logging.Logger;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.LoginActivity;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.PageType;

import app.util2.AppUtils;

import config.DisplayConfig;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private String tag = "WXEntryActivity";
    private IWXAPI wxApi;
    private Context context;

    LoadingDialog progressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;

        progressDialog = new LoadingDialog(context, R.style.FullHeightDialog);

        wxApi = WXAPIFactory.createWXAPI(this, AppUtils.getString(R.string.app_id), false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the dialog's window from staying attached to a destroyed activity.
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest Intent when this activity is reused
        // instead of recreated.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    /**
     * Requests coming from WeChat get no handling; only responses drive navigation.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        // Error codes not listed here match no case, so nothing happens and this activity stays
        // open.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK: //success
                // 不受微信分享限制 要特別結束掉登入頁
                if (resp.getType() != ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                    ZalrirexApplication.finishActivitiesOf(LoginActivity.class);
                    ZalrirexApplication.finishActivity(context);
                    Logger.log(tag, "default");
                }
                // only finish WXEntryActivity page
                else {
                    ZalrirexApplication.finishActivity(context);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: //user canceled
            case BaseResp.ErrCode.ERR_AUTH_DENIED: //auth denied
                // Unlike success, cancel and denial also reset DisplayConfig.currentPage to HOME
                // before closing both screens.
                DisplayConfig.currentPage = PageType.HOME.getValue();
                ZalrirexApplication.finishActivitiesOf(LoginActivity.class);
                ZalrirexApplication.finishActivity(context);
                break;
            // A ban only closes this activity and leaves the login screens and currentPage as they
            // were.
            case BaseResp.ErrCode.ERR_BAN:
                ZalrirexApplication.finishActivity(context);
                break;
        }
    }
}
