/*
 * Hosts the login/register pager, runs Facebook login and reacts to register and tab-switch events
 * from EventBus. onCreate clears the local login state, reads the entry point from
 * intentModel.textD and registers a Facebook callback that depends on onActivityResult passing
 * results to callbackManager. A successful Facebook login runs a Graph "me" request, submits the
 * result through FacebookLoginSubmitter, and then either shows a redirect dialog or stores the
 * login and downloads the avatar on a worker thread. That thread then opens phone binding or tells
 * dismissHandler to finish this screen. Register results open SMS verification or an
 * existing-account dialog, which switches tabs through CodeCountEvent. EventBus registration lasts
 * from onStart to onStop.
 */
package tw.com.zalrirex.shopping.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.facebook.FacebookSdk;
import com.facebook.GraphResponse;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import app.dialog.MessageDialog;
import app.dialog.LoadingDialog;

import app.event.RegisterResendEvent;
import app.event.CodeCountEvent;

import app.account.FacebookLoginSubmitter;

import app.navigation.Navigator;

import app.util2.AppUtils;
import app.util2.PhotoPicker;
import app.util2.Preferences;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import callback.ProductCallback;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LoginDto;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LoginGroupLayout;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LoginLayout;
import tw.com.zalrirex.shopping.contain_view.custom_layout.LoginRegisterLayout;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.enum_package.PageType;

import config.DisplayConfig;

import org.greenrobot.eventbus.EventBus;

public class LoginActivity extends BaseActivity{

    private LoginGroupLayout loginGroupLayout;
    /**
     * Created in onCreate. It only fires the Facebook callback if onActivityResult forwards
     * results to it.
     */
    private CallbackManager callbackManager;
    /**
     * registerKey, phoneNumber and verifyType are filled from a RegisterResendEvent just before
     * the SMS verification page opens.
     */
    private String registerKey;
    private String phoneNumber;
    private LoginVerifyTypeEnum verifyType;
    private LoadingDialog loadingDialog;
    /**
     * At most one of these three flags is set, chosen from intentModel.textD in onCreate.
     */
    private boolean fromEntry = false;
    private boolean fromShoppingCart = false;
    private boolean fromMemberCenter = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Initialises the Facebook SDK before the base setup, the CallbackManager and LoginManager
        // are used.
        FacebookSdk.sdkInitialize(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        toolbar.setVisibility(View.GONE);
        callbackManager = CallbackManager.Factory.create();

        // Each time this page is created, the local login flag and the Facebook-login preference
        // are cleared. The preference is set again only after a successful Facebook login.
        AppUtils.setLoggedIn(false);
        Preferences.removePref("PRF_V1_IS_FB_LOGIN");

        // textD "1" sets fromEntry, "4" sets fromShoppingCart and "5" sets fromMemberCenter. A
        // null or any other value leaves all three false.
        if (intentModel != null) {
            if (intentModel.textD != null) {
                if (intentModel.textD.equals("1")) {
                    fromEntry = true;
                } else if (intentModel.textD.equals("4")) {
                    fromShoppingCart = true;
                } else if (intentModel.textD.equals("5")) {
                    fromMemberCenter = true;
                }
            }
        }
        loadingDialog = new LoadingDialog(context, R.style.FullHeightDialog);
        loginGroupLayout = findViewById(R.id.login_register_group_layout);
        // The group layout gets the same LoadingDialog instance that the Facebook callbacks below
        // dismiss.
        loginGroupLayout.setLoadingDialog(loadingDialog);
        loginGroupLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        loginGroupLayout.setCancelOnClick(new CancelClickListener());
        LoginLayout loginLayout = loginGroupLayout.getLoginLayout();
        if (loginLayout != null) {
            loginLayout.setIsFromHomeShoppingCart(fromShoppingCart);
            loginLayout.setIsFromHomeMember(fromMemberCenter);
        }
        LoginRegisterLayout registerLayout =  loginGroupLayout.getRegisterLayout();
        if (registerLayout != null) {
            registerLayout.setIsFromHomeMember(fromMemberCenter);
        }

        if (loginGroupLayout != null) {
            // LoginManager is a singleton, and this callback is tied to this activity's
            // callbackManager.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onCancel() {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                }

                @Override
                public void onError(FacebookException error) {
                    if (loadingDialog != null)
                        loadingDialog.dismiss();
                    ToastHelper.showError(error.toString());
                }

                @Override
                public void onSuccess(final LoginResult result) {
                    final AccessToken accessToken = result.getAccessToken();
                    GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            try {
                                if (response.getError() != null) {
                                    ToastHelper.showError(AppUtils.getString(R.string.facebook_login_error));
                                } else {
                                    if (accessToken.getToken() != null && object.optString("id") != null && object.optString("name") != null) {

                                        // optString returns an empty string for a missing key, so
                                        // a user without an email is submitted with an empty
                                        // email.
                                        new FacebookLoginSubmitter().loginWithFacebook(accessToken.getToken(), object.optString("id"), object.optString("name"), object.optString("email"), new ProductCallback<LoginDto>() {
                                            @Override
                                            public void onFailure(String errorMessage) {
                                                ToastHelper.showError(errorMessage);
                                                if (loadingDialog != null)
                                                    loadingDialog.dismiss();
                                            }

                                            @Override
                                            public void onSuccess(LoginDto body) {
                                                try {
                                                    // Sets the page to return to after login: the cart
                                                    // when entered from the cart, the member center when
                                                    // entered from there.
                                                    if (fromShoppingCart) {
                                                        DisplayConfig.currentPage = PageType.SHOPPING_CART.getValue();
                                                    } else if (fromMemberCenter) {
                                                        DisplayConfig.currentPage = PageType.MEMBER_CENTER.getValue();
                                                    }

                                                    // A redirect result shows a dialog and stores no
                                                    // login state. The loading dialog is left as it is
                                                    // on this path.
                                                    if (body.redirectRegister) {
                                                        //需要給訊息提醒
                                                        showRedirectDialog(body.message);
                                                        return;
                                                    }

                                                    // When binding is needed, the mandatory-binding flag
                                                    // is stored, and the avatar download is told to open
                                                    // the phone binding page instead of finishing this
                                                    // screen.
                                                    if (body.needBinding) {
                                                        Preferences.setBoolean("PRF_V1_PHONE_BINDING", body.mandatoryBinding);
                                                        AppUtils.onLoginSuccess(body);
                                                        Preferences.setBoolean("PRF_V1_IS_FB_LOGIN", true);
                                                        // The picture URL exists only because the request
                                                        // asks for picture.type(large) in its fields. If it
                                                        // is missing, getJSONObject throws, the catch
                                                        // dismisses the loading dialog, no avatar is fetched
                                                        // and the screen stays open.
                                                        downloadAvatar(context, object.getJSONObject("picture").getJSONObject("data").getString("url"), true);
                                                    } else {
                                                        Preferences.setBoolean("PRF_V1_IS_FB_LOGIN", true);
                                                        AppUtils.onLoginSuccess(body);
                                                        downloadAvatar(context, object.getJSONObject("picture").getJSONObject("data").getString("url"), false);
                                                    }
                                                } catch (Exception e) {
                                                    if (loadingDialog != null)
                                                        loadingDialog.dismiss();
                                                }
                                            }
                                        });

                                    }
                                }
                            } catch (Exception e) {
                                ToastHelper.showError(AppUtils.getString(R.string.facebook_login_error));
                            }
                        }
                    });
                    Bundle parameters = new Bundle();
                    // These fields must include picture, which the avatar download reads from the
                    // response.
                    parameters.putString("fields", "id,name,email,picture.type(large)");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            });
        }
    }

    /**
     * Runs on a new thread. It downloads the image, crops it to a centered square and writes it as
     * JPEG at quality 80 to the profile image path. The finally block runs even when the download
     * or decode fails, so navigation goes on without an avatar.
     */
    private void downloadAvatar(final Context context, final String fileUrl, final boolean isPhoneBinding) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    new PhotoPicker(context).ensureStorageDirs();

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inDither = false;
                    options.inPurgeable = true;
                    // Gives the decoder a 12 KB scratch buffer.
                    options.inTempStorage = new byte[12 * 1024];
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inInputShareable = true;
                    URL url = new URL(fileUrl);
                    HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode. The getHeight call
                    // below then throws, the exception is caught by the outer catch and no file is
                    // written.
                    Bitmap bitmap = BitmapFactory.decodeStream(input, null, options);
                    input.close();
                    connection.disconnect();
                    //裁成正方形，記憶體不足時保留原圖
                    if (bitmap.getHeight() != bitmap.getWidth()) {
                        try {
                            if (bitmap.getWidth() > bitmap.getHeight()) {
                                bitmap = Bitmap.createBitmap(bitmap, AppUtils.ceilToInt( (bitmap.getWidth() - bitmap.getHeight()) / 2.0), 0, bitmap.getHeight(), bitmap.getHeight());
                            } else {
                                bitmap = Bitmap.createBitmap(bitmap, 0, AppUtils.ceilToInt( (bitmap.getHeight() - bitmap.getWidth()) / 2.0), bitmap.getWidth(), bitmap.getWidth());
                            }
                        } catch (OutOfMemoryError e) {
                            // On OutOfMemoryError, bitmap keeps the uncropped image, and the
                            // collector is asked to run before saving.
                            System.gc();
                        }
                    }
                    // On Android Q and later, the JPEG is compressed into memory and then written
                    // to the file. Older versions compress straight into the file stream. Both use
                    // the same path and quality.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                        String path = AppUtils.getProfileImagePath(context);
                        FileOutputStream fos = new FileOutputStream(path);
                        baos.writeTo(fos);
                        fos.flush();
                        fos.close();
                        baos.toByteArray();
                        baos.flush();
                        baos.close();
                    } else {
                        //存檔
                        String path = AppUtils.getProfileImagePath(context);
                        FileOutputStream fos = new FileOutputStream(path);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
                        fos.flush();
                        fos.close();
                    }
                } catch (Exception ignored) {
                } finally {
                    // Binding opens the phone binding page straight from this worker thread.
                    // Otherwise, what = 1 is sent so the activity is finished on the main thread.
                    if (isPhoneBinding) {
                        new Navigator().openPage(LoginActivity.this.context, PageType.LOGIN_PHONE_BINDING);
                    } else {
                        Message message = new Message();
                        message.what = 1;
                        dismissHandler.sendMessage(message);
                    }
                }
            }
        }).start();
    }

    /**
     * Built during construction on the main thread, so its messages run there. what 0 dismisses
     * the loading dialog and what 1 finishes this activity.
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 1:
                    ZalrirexApplication.finishActivity(LoginActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this, the Facebook callback registered in onCreate never receives the login
        // result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back takes the same exit path as the cancel button.
        exitToHome();
    }

    private class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            exitToHome();
        }
    }

    /**
     * Entered from app entry (textD "1"), every activity is finished. In all cases, any
     * ShoppingCartActivity is closed and then this one. Example: entered from the cart, going back
     * closes both the cart page and the login page.
     */
    private void exitToHome() {
        if (fromEntry) {
            ZalrirexApplication.finishAllActivities();
        }
        ZalrirexApplication.finishActivitiesOf(ShoppingCartActivity.class);
        ZalrirexApplication.finishActivity(context);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRegisterEventMessage(final RegisterResendEvent event) {
        // Dismisses the register page's loading dialog for every event, including silent ones and
        // ones without data.
        refreshRegisterLayout();
        if (!event.silent && event.data != null) {
            try {
                // For an existing account, confirming saves event.code as the remembered login
                // phone. It then posts CodeCountEvent(1, masked phone), which
                // onTabSwitchEventMessage turns into a switch to page 1 with that phone filled in.
                if (event.data.isExistAccount) {
                    final MessageDialog dialog = new MessageDialog(context, R.style.FullHeightDialog);
                    dialog.setConfirmText(AppUtils.getString(R.string.confirm));
                    dialog.setCancelText(AppUtils.getString(R.string.cancel));
                    dialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), AppUtils.getString(R.string.register_already));
                    dialog.setLineSpacing(1.2f);
                    dialog.showIfActivityAlive(context);
                    dialog.setCancelListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();

                            PreferenceStore.Companion.saveLoginPhoneMemory(event.code);
                            new CodeCountEvent(1, AppUtils.maskPhoneNumber(event.code)).postEvent();

                        }
                    });
                } else {
                    // A new account needs a non-empty key and phone. A null event.code throws on
                    // isEmpty and is swallowed by the catch below, so no page opens.
                    if (event.data.key == null || event.data.key.isEmpty()) return;
                    registerKey = event.data.key;
                    phoneNumber = event.code;
                    verifyType = event.verifyType;
                    if (registerKey.isEmpty() || phoneNumber.isEmpty()) return;
                    VerifySmsCodeDto verifySmsCodeDto = new VerifySmsCodeDto();
                    verifySmsCodeDto.key = registerKey;
                    verifySmsCodeDto.phone = phoneNumber;
                    // The DTO's isFromHome receives the event's resend flag.
                    verifySmsCodeDto.isFromHome = event.resend;
                    new Navigator().openPageWithSmsVerify(context, PageType.LOGIN_CERTIFIED, verifySmsCodeDto, verifyType);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Both buttons log out of Facebook and dismiss the dialog. Confirm also posts
     * CodeCountEvent(0, null), switching the pager to page 0 with no phone filled in.
     */
    private void showRedirectDialog(String message) {
        final MessageDialog dialog = new MessageDialog(context, R.style.FullHeightDialog);
        dialog.setConfirmText(AppUtils.getString(R.string.go_now));
        dialog.setCancelText(AppUtils.getString(R.string.cancel));
        dialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), message);
        dialog.showIfActivityAlive(context);
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutAndDismiss(dialog);
            }
        });

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logoutAndDismiss(dialog);
                new CodeCountEvent(0, null).postEvent();
            }
        });
    }

    private void logoutAndDismiss(MessageDialog dialog) {
        // Logs out only when a current Facebook access token exists.
        if (LoginManager.getInstance() != null && AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void refreshRegisterLayout() {
        if (loginGroupLayout == null) return;
        if (loginGroupLayout.getRegisterLayout() == null) return;
        loginGroupLayout.getRegisterLayout().dismissLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabSwitchEventMessage(CodeCountEvent event) {

        // Events without a target page are ignored. A non-null code is also put into the phone
        // login field. Exceptions from the layout are swallowed.
        if (event.data == null) return;
        try {
            loginGroupLayout.scrollToPage(event.data);
            if (event.code != null)
                loginGroupLayout.setPhoneLogin(event.code);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // After the user taps forget password, the saved login is reloaded into the form. onStart
        // follows onRestart, so a return from the stopped state reloads it twice.
        LoginLayout loginLayout = loginGroupLayout.getLoginLayout();
        if (loginLayout != null) {
            if (loginLayout.forgetPasswordClicked) {
                loginLayout.loadSavedLogin();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        LoginLayout loginLayout = loginGroupLayout.getLoginLayout();
        if (loginLayout != null) {
            if (loginLayout.forgetPasswordClicked) {
                loginLayout.loadSavedLogin();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with register() in onStart, so events are not received while the activity is
        // stopped.
        EventBus.getDefault().unregister(this);
    }
}
