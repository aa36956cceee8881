/*
 * Turns a page request into an Activity launch. Each public open method writes its arguments into
 * one shared IntentModel, then calls one of four start helpers. Those helpers call launch, which
 * maps the PageType to an Activity class with activityFor, attaches the model as an extra, starts
 * the Activity and passes the page and model to IntentRouter.route. By default launch skips a page
 * with no Activity, and also a page whose Activity class is exactly the caller's class. Many
 * product and service openers first ask ZalrirexApplication to finish instances of the target
 * Activity. The model is never replaced or cleared in this class, so values written by one call
 * remain for later calls on the same Navigator; openSystemMaintenance is the only opener that
 * builds its own Intent instead.
 */
package app.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import config.DisplayConfig;
import navigation.IntentRouter;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.activity.AboutUsActivity;
import tw.com.zalrirex.shopping.activity.AddressManagementActivity;
import tw.com.zalrirex.shopping.activity.ApplyForSettleActivity;
import tw.com.zalrirex.shopping.activity.ApplyReceiptActivity;
import tw.com.zalrirex.shopping.activity.BankManagementActivity;
import tw.com.zalrirex.shopping.activity.ChangePasswordActivity;
import tw.com.zalrirex.shopping.activity.ChangePhoneActivity;
import tw.com.zalrirex.shopping.activity.ChooseInvoiceActivity;
import tw.com.zalrirex.shopping.activity.CommentSaleActivity;
import tw.com.zalrirex.shopping.activity.CreditCardWebViewActivity;
import tw.com.zalrirex.shopping.activity.DeleteAccountActivity;
import tw.com.zalrirex.shopping.activity.EditAddressActivity;
import tw.com.zalrirex.shopping.activity.EditBankAccountActivity;
import tw.com.zalrirex.shopping.activity.FastCommentActivity;
import tw.com.zalrirex.shopping.activity.FavoriteActivity;
import tw.com.zalrirex.shopping.activity.FeedBackActivity;
import tw.com.zalrirex.shopping.activity.FeedbackHomeActivity;
import tw.com.zalrirex.shopping.activity.FocusGridActivity;
import tw.com.zalrirex.shopping.activity.ForgetPasswordActivity;
import tw.com.zalrirex.shopping.activity.ForgetPasswordEmailActivity;
import tw.com.zalrirex.shopping.activity.HelpCenterContentActivity;
import tw.com.zalrirex.shopping.activity.HelpCenterMainActivity;
import tw.com.zalrirex.shopping.activity.HelpCenterSubActivity;
import tw.com.zalrirex.shopping.activity.HomeActivity;
import tw.com.zalrirex.shopping.activity.LINEPayCancelActivity;
import tw.com.zalrirex.shopping.activity.LINEPayConfirmActivity;
import tw.com.zalrirex.shopping.activity.LimitedTimeActivity;
import tw.com.zalrirex.shopping.activity.LoginActivity;
import tw.com.zalrirex.shopping.activity.LoginCertifiedActivity;
import tw.com.zalrirex.shopping.activity.LoginPhoneBindingActivity;
import tw.com.zalrirex.shopping.activity.LoginResetPasswordActivity;
import tw.com.zalrirex.shopping.activity.LoginUserNameActivity;
import tw.com.zalrirex.shopping.activity.LogisticsDetailActivity;
import tw.com.zalrirex.shopping.activity.MagazineActivity;
import tw.com.zalrirex.shopping.activity.MagazineGridActivity;
import tw.com.zalrirex.shopping.activity.MagazineListActivity;
import tw.com.zalrirex.shopping.activity.MemberAddressActivity;
import tw.com.zalrirex.shopping.activity.MemberCustomerServiceActivity;
import tw.com.zalrirex.shopping.activity.MemberModifyActivity;
import tw.com.zalrirex.shopping.activity.MemberSystemActivity;
import tw.com.zalrirex.shopping.activity.MessageActivity;
import tw.com.zalrirex.shopping.activity.MessageHistoryActivity;
import tw.com.zalrirex.shopping.activity.MyOrderActivity;
import tw.com.zalrirex.shopping.activity.NewsCenterActivity;
import tw.com.zalrirex.shopping.activity.NewsCustomerServiceActivity;
import tw.com.zalrirex.shopping.activity.NewsLogisticsActivity;
import tw.com.zalrirex.shopping.activity.NewsProductArrivalActivity;
import tw.com.zalrirex.shopping.activity.NewsSaleEventActivity;
import tw.com.zalrirex.shopping.activity.OnlineAccountActivity;
import tw.com.zalrirex.shopping.activity.OnlineServiceActivity;
import tw.com.zalrirex.shopping.activity.OrderCommentActivity;
import tw.com.zalrirex.shopping.activity.OrderConfirmActivity;
import tw.com.zalrirex.shopping.activity.OrderDetailActivity;
import tw.com.zalrirex.shopping.activity.OrderRefundTrackingActivity;
import tw.com.zalrirex.shopping.activity.PasswordSettingActivity;
import tw.com.zalrirex.shopping.activity.PaymentActivity;
import tw.com.zalrirex.shopping.activity.PaymentAndDeliveryActivity;
import tw.com.zalrirex.shopping.activity.PaymentFailActivity;
import tw.com.zalrirex.shopping.activity.PhotoGridActivity;
import tw.com.zalrirex.shopping.activity.ProductActivity;
import tw.com.zalrirex.shopping.activity.ProductListActivity;
import tw.com.zalrirex.shopping.activity.ReceiptInfoActivity;
import tw.com.zalrirex.shopping.activity.RecommendStyleActivity;
import tw.com.zalrirex.shopping.activity.ReturnActivity;
import tw.com.zalrirex.shopping.activity.ReturnApplicationActivity;
import tw.com.zalrirex.shopping.activity.ReturnDetailActivity;
import tw.com.zalrirex.shopping.activity.ReturnTypeActivity;
import tw.com.zalrirex.shopping.activity.ReturnTypeSelectedActivity;
import tw.com.zalrirex.shopping.activity.SearchActivity;
import tw.com.zalrirex.shopping.activity.SearchResultActivity;
import tw.com.zalrirex.shopping.activity.SettleHistoryActivity;
import tw.com.zalrirex.shopping.activity.ShoppingCartActivity;
import tw.com.zalrirex.shopping.activity.SpecialActivity;
import tw.com.zalrirex.shopping.activity.SystemMaintenanceActivity;
import tw.com.zalrirex.shopping.activity.WebViewActivity;
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.api.model.CategoryModel;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrderResult;
import tw.com.zalrirex.shopping.api.model.ForgetPasswordDto;
import tw.com.zalrirex.shopping.api.model.MagazineModel;
import tw.com.zalrirex.shopping.api.model.MemberBankAccounts;
import tw.com.zalrirex.shopping.api.model.MemberConsignees;
import tw.com.zalrirex.shopping.api.model.OnlineAccount;
import tw.com.zalrirex.shopping.api.model.OrderItem;
import tw.com.zalrirex.shopping.api.model.ResetPasswordVerify;
import tw.com.zalrirex.shopping.api.model.SearchAll;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.api.model.VerifySmsCodeDto;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.LoginVerifyTypeEnum;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.TargetType;
import tw.com.zalrirex.shopping.event_interface.IProductTitle;
import tw.com.zalrirex.shopping.model.IntentModel;

public class Navigator {
    /**
     * Read by launch and nowhere else. When true, every launch sets FLAG_ACTIVITY_NO_ANIMATION and
     * uses the slide_in/slide_out transition pair. When false, a launch from an Activity uses the
     * right_to_left pair.
     */
    public boolean useSlideAnimation = false;
    /**
     * This one object is written by every opener, attached to every Intent that launch builds, and
     * handed to IntentRouter.route. Fields set by an earlier call that a later opener does not
     * overwrite are still present when that later page is opened.
     */
    private IntentModel intentModel = new IntentModel();

    /**
     * This lookup is public and is used both by launch and by openSystemMaintenance. Any PageType
     * without a case here falls through to null, and launch then starts nothing. A null page
     * throws NullPointerException at the switch.
     */
    public Class<?> activityFor(PageType page) {
        switch (page) {
            case HOME:
                return HomeActivity.class;
            case LOGIN:
                return LoginActivity.class;
            case EVENT:
                return LimitedTimeActivity.class;
            case PRODUCT:
                return ProductActivity.class;
            case SPECIAL:
                return SpecialActivity.class;
            case SHOPPING_CART:
                return ShoppingCartActivity.class;
            case ORDERCONFIRM:
                return OrderConfirmActivity.class;
            case ADDRESS_MENAGEMENT:
                return AddressManagementActivity.class;
            case EDIT_ADDRESS:
                return EditAddressActivity.class;
            case MY_ORDER:
                return MyOrderActivity.class;
            case ORDER_DETAIL:
                return OrderDetailActivity.class;
            case MEMBER_SYSTEM:
                return MemberSystemActivity.class;
            case ABOUT_US:
                return AboutUsActivity.class;
            case LOGISTICS_DETAIL:
                return LogisticsDetailActivity.class;
            case HELP_CENTER_MAIN:
                return HelpCenterMainActivity.class;
            case HELP_CENTER_SUB:
                return HelpCenterSubActivity.class;
            case HELP_CENTER_CONTENT:
                return HelpCenterContentActivity.class;
            case RETURN:
                return ReturnActivity.class;
            case RETURN_APPLICATION:
                return ReturnApplicationActivity.class;
            case MEMBER_ADDRESS:
                return MemberAddressActivity.class;
            case ORDER_COMMENT:
                return OrderCommentActivity.class;
            case MESSAGE:
                return MessageActivity.class;
            case RECEIPT_INFO:
                return ReceiptInfoActivity.class;
            case MESSAGE_HISTORY:
                return MessageHistoryActivity.class;
            case MEMBER_MODIFY:
                return MemberModifyActivity.class;
            case FEEDBACK:
                return FeedBackActivity.class;
            case RETURN_DETAIL:
                return ReturnDetailActivity.class;
            case FAVORITE:
                return FavoriteActivity.class;
            case SEARCH:
                return SearchActivity.class;
            case SEARCH_RESULT:
                return SearchResultActivity.class;
            case WEBVIEW:
                return WebViewActivity.class;
            case PRODUCTLIST:
                return ProductListActivity.class;
            case NEWS_CENTER:
                return NewsCenterActivity.class;
            case NEWS_SALE_EVENT:
                return NewsSaleEventActivity.class;
            case NEWS_CUSTOMER_SERVICE:
                return NewsCustomerServiceActivity.class;
            case NEWS_LOGISTICS:
                return NewsLogisticsActivity.class;
            case PAYMENT:
                return PaymentActivity.class;
            case FEEDBACK_HOME:
                return FeedbackHomeActivity.class;
            case FOCUS_GRID:
                return FocusGridActivity.class;
            case ORDER_REFUNDTRACKING:
                return OrderRefundTrackingActivity.class;
            case FAST_COMMENT:
                return FastCommentActivity.class;
            case MEMBER_CUSTOMER_SERVICE:
                return MemberCustomerServiceActivity.class;
            case SYSTEM_MAINTENANCE:
                return SystemMaintenanceActivity.class;
            case PAYMENT_AND_DELIVERY:
                return PaymentAndDeliveryActivity.class;
            case FORGET_PASSWORD:
                return ForgetPasswordActivity.class;
            case ONLINE_ACCOUNT:
                return OnlineAccountActivity.class;
            case EDIT_BANK_ACCOUNT:
                return EditBankAccountActivity.class;
            case CHOOSE_INVOICE:
                return ChooseInvoiceActivity.class;
            case FORGET_PASSWORD_EMAIL:
                return ForgetPasswordEmailActivity.class;
            case RETURN_TYPE:
                return ReturnTypeActivity.class;
            case RETURN_TYPE_SELECTED:
                return ReturnTypeSelectedActivity.class;
            case APPLY_RECEIPT:
                return ApplyReceiptActivity.class;
            case CHANGE_PASSWORD:
                return ChangePasswordActivity.class;
            case COMMENT_SALE:
                return CommentSaleActivity.class;
            case CREDIT_CARD_PAYMENT_WEB_VIEW:
                return CreditCardWebViewActivity.class;
            case PAYMENT_FAIL:
                return PaymentFailActivity.class;
            case ONLINE_SERVICE:
                return OnlineServiceActivity.class;
            case APPLY_FOR_SETTLE:
                return ApplyForSettleActivity.class;
            case BANK_MANAGEMENT:
                return BankManagementActivity.class;
            case RECOMMEND_STYLE:
                return RecommendStyleActivity.class;
            case SETTLE_HISTORY:
                return SettleHistoryActivity.class;
            case LOGIN_PHONE_BINDING:
                return LoginPhoneBindingActivity.class;
            case LOGIN_CERTIFIED:
                return LoginCertifiedActivity.class;
            case LOGIN_RESET_PASSWORD:
                return LoginResetPasswordActivity.class;
            case SETTING_PASSWORD:
                return PasswordSettingActivity.class;
            case CHANGE_PHONE_NUMBER:
                return ChangePhoneActivity.class;
            case LINEPAYCONFIRM:
                return LINEPayConfirmActivity.class;
            case LINEPAYCANCEL:
                return LINEPayCancelActivity.class;
            case LOGIN_USER_NAME:
                return LoginUserNameActivity.class;
            case PHOTO_GRID:
                return PhotoGridActivity.class;
            case MAGAZINE_GRID:
                return MagazineGridActivity.class;
            case MAGAZINE:
                return MagazineActivity.class;
            case MAGAZINE_LIST:
                return MagazineListActivity.class;
            case NEWS_PRODUCT_ARRIVAL:
                return NewsProductArrivalActivity.class;
            case DELETE_ACCOUNT:
                return DeleteAccountActivity.class;
        }
        // Reached only for pages not listed above. Launch checks targetClass for null before
        // calling setClass, so this value is never passed to the framework.
        return null;
    }

    /**
     * Starts the Activity for a page, passing the shared IntentModel as the
     * DisplayConfig.intentModelKey extra. Nothing is started, and IntentRouter is not called,
     * when the page has no Activity. Nothing is started either when the caller's exact class
     * equals the target, unless allowSameInstance or intentModel.forceOpen is true. forResult
     * takes effect only when the context is an Activity, with request code 0.
     */
    private void launch(Context context, PageType to, boolean clearTop, boolean allowSameInstance, boolean forResult) {
        // The Intent carries no target class until the same-class check has passed. Intents that
        // are skipped are simply dropped.
        Intent intent = new Intent();
        Class<?> targetClass = null;
        // This test decides three things later on: whether FLAG_ACTIVITY_NEW_TASK is added,
        // whether a result can be requested, and whether the transition override and index update
        // run.
        boolean isActivity = context instanceof Activity;

        // Resolved before anything else so that the launch condition below can test it. A null
        // here means the page has no Activity mapping.
        targetClass = activityFor(to);
        // The target page is written into the shared model before the model is attached, so the
        // started Activity can read which page it was opened as. The write happens even when the
        // launch is skipped.
        intentModel.page = to;
        intent.putExtra(DisplayConfig.intentModelKey, intentModel);

        // setFlags replaces any existing flags, so it has to run before the addFlags call below.
        // In the reverse order, FLAG_ACTIVITY_NEW_TASK would be wiped out. The clearTop argument
        // adds only FLAG_ACTIVITY_NO_ANIMATION here.
        if (clearTop || useSlideAnimation) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }

        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a Context that
        // is not an Activity, such as an Application or Service context.
        if (!isActivity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Skip when the caller already is the target page, unless reopening is allowed or forced
        if ((targetClass != null && (allowSameInstance || context.getClass() != targetClass)) ||
                (targetClass != null && intentModel.forceOpen)) {
            // Example: a call to start(homeActivity, PageType.HOME) finds that targetClass equals
            // context.getClass() and that allowSameInstance is false. It reaches this line only if
            // forceOpen is already true. The same call from LoginActivity reaches it directly.
            intent.setClass(context, targetClass);

            // A result request needs an Activity caller. From any other Context the forResult
            // argument is ignored and a plain startActivity is used.
            if (forResult && isActivity) {
                ((Activity) context).startActivityForResult(intent, 0);
            } else {
                context.startActivity(intent);
            }
            // The caller's hash (index) is set after the start call but before IntentRouter.route,
            // so the router sees it. Transitions can only be overridden from an Activity.
            if (isActivity) {
                intentModel.index = context.hashCode();
                ((Activity) context).overridePendingTransition(useSlideAnimation ? R.anim.slide_in : R.anim.right_to_left_in, useSlideAnimation ? R.anim.slide_out : R.anim.right_to_left_out);
            }

            // The router runs only after an Activity has actually been started, and it receives
            // the same model object, with page and index already updated. When the launch is
            // skipped, the router is not called.
            IntentRouter.route(to, intentModel);
        }
    }

    /**
     * Plain launch: no result request and no reopening of the caller's own class.
     */
    private void start(Context context, PageType to) {
        launch(context, to, false, false, false);
    }

    /**
     * Differs from start only in that it sets FLAG_ACTIVITY_NO_ANIMATION. It adds no clear-top
     * flag of its own.
     */
    private void startClearTop(Context context, PageType to) {
        launch(context, to, true, false, false);
    }

    /**
     * Lets the target open even when the caller is an instance of the same Activity class. For
     * example, ProductActivity can open another ProductActivity.
     */
    private void startAllowingSame(Context context, PageType to) {
        launch(context, to, false, true, false);
    }

    /**
     * Always allows the caller's own class, and passes firstLaunch through as forResult. With an
     * Activity caller, firstLaunch true therefore means startActivityForResult with request code
     * 0.
     */
    private void startWithResult(Context context, PageType to, boolean firstLaunch) {
        launch(context, to, false, true, firstLaunch);
    }
    //MarK:===================open

    public void openPage(Context context, PageType pageType) {
        // No model fields are written here, so the opened page sees whatever earlier calls on this
        // Navigator left in intentModel.
        start(context, pageType);
    }

    public void openPageWithText(Context context, PageType pageType, String data1) {
        // The single string always goes to textD.
        intentModel.textD = data1;
        start(context, pageType);
    }

    public void openPageWithTwoStrings(Context context, PageType pageType, String data1, String data2) {
        // The first string goes to textG and the second to textD, which is the reverse of their
        // order in the parameter list.
        intentModel.textG = data1;
        intentModel.textD = data2;
        start(context, pageType);
    }

    /**
     * The three strings go to textD, textI and textJ, and flagW marks that they were given. UrlRouter
     * fills the same fields when it hands a link to its listener instead of a Navigator. The page
     * opens even from a caller of its own class, so a link on the home screen can switch its tab.
     */
    public void openWithStrings(Context context, PageType pageType, String data1, String data2, String data3) {
        intentModel.textD = data1;
        intentModel.textI = data2;
        intentModel.textJ = data3;
        intentModel.flagW = true;
        startAllowingSame(context, pageType);
    }

    /**
     * forceOpen makes launch ignore the same-class check. Nothing in this class sets it back to
     * false, so later launches through this Navigator also bypass that check.
     */
    public void openPageForced(Context context, PageType pageType, String data1, String data2, String data3) {
        intentModel.textD = data1;
        intentModel.textI = data2;
        intentModel.textJ = data3;
        intentModel.forceOpen = true;
        start(context, pageType);
    }

    public void openPageWithResetVerify(Context context, PageType pageType, ResetPasswordVerify objectData, LoginVerifyTypeEnum loginVerifyType) {
        // The verify type is stored next to the reset-password data so that the target can tell
        // which verification flow it is in.
        intentModel.loginVerifyType = loginVerifyType;
        intentModel.resetPasswordVerify = objectData;
        start(context, pageType);
    }

    public void openPageWithSmsVerify(Context context, PageType pageType, VerifySmsCodeDto objectData, LoginVerifyTypeEnum loginVerifyType) {
        // Same pattern as openPageWithResetVerify, except that the SMS verification data goes to
        // smsVerification.
        intentModel.loginVerifyType = loginVerifyType;
        intentModel.smsVerification = objectData;
        start(context, pageType);
    }

    public void openPageWithSmsVerifyText(Context context, PageType pageType, VerifySmsCodeDto objectData, LoginVerifyTypeEnum loginVerifyType, String userName) {
        // The user name shares textD, the slot that other openers use for their first string.
        intentModel.textD = userName;
        intentModel.loginVerifyType = loginVerifyType;
        intentModel.smsVerification = objectData;
        start(context, pageType);
    }

    public void openPageWithReturnOrder(Context context, PageType pageType, CreateReturnOrder objectData) {
        // Opened with startAllowingSame, so a return-order page can open another one on top of
        // itself.
        intentModel.returnOrder = objectData;
        startAllowingSame(context, pageType);
    }

    public void openPageClearTop(Context context, PageType page) {
        // Only FLAG_ACTIVITY_NO_ANIMATION distinguishes this from openPage.
        startClearTop(context, page);
    }

    public void openLoginUserName(Context context, String username, ForgetPasswordDto forgetPassword) {
        // The user name goes to textD and the forget-password data to forgetPassword, before the
        // LOGIN_USER_NAME page is started.
        intentModel.textD = username;
        intentModel.forgetPassword = forgetPassword;
        start(context, PageType.LOGIN_USER_NAME);
    }

    public void openLinePayCancel(Context context, String tradeId) {
        // The trade id is carried in textG, not textD.
        intentModel.textG = tradeId;
        start(context, PageType.LINEPAYCANCEL);
    }

    public void openLimitedTime(Context context, String data1, String data2) {
        intentModel.textD = data1;
        intentModel.textE = data2;
        // Other LimitedTimeActivity instances are finished only when the caller is not one itself.
        // When the caller is a LimitedTimeActivity, start sees the same class and opens nothing
        // unless forceOpen is set, so only textD and textE change.
        if (context.getClass() != LimitedTimeActivity.class) {
            ZalrirexApplication.finishActivitiesOf(LimitedTimeActivity.class);
        }
        start(context, PageType.EVENT);
    }

    /**
     * As with other plain start calls, a caller that is itself an OrderDetailActivity gets no new
     * page unless forceOpen is set. The order id travels in textD.
     */
    public void openOrderDetail(Context context, String orderId) {
        intentModel.textD = orderId;
        // Called before start() so ZalrirexApplication adjusts the OrderDetailActivity instances
        // before the new one is opened.
        ZalrirexApplication.finishNthOf(OrderDetailActivity.class, 0);
        start(context, PageType.ORDER_DETAIL);
    }

    public void openSystemMaintenance(Context context, String noticeUrl) {
        // This opener bypasses the shared model, launch and IntentRouter entirely. The notice URL
        // travels as a plain "NoticeUrl" string extra.
        Intent intent = new Intent();
        intent.putExtra("NoticeUrl", noticeUrl);
        intent.setClass(context, activityFor(PageType.SYSTEM_MAINTENANCE));
        // FLAG_ACTIVITY_CLEAR_TASK together with FLAG_ACTIVITY_NEW_TASK clears the existing task,
        // so the maintenance screen becomes the only Activity left in it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    public void openProductByTitle(Context context, IProductTitle item, String data1) {
        // This must run before the model is filled. It finishes ProductActivity instances only
        // when the caller is exactly LimitedTimeActivity.
        resetProductStack(context);
        intentModel.textD = data1;
        intentModel.setProductTitle(item);

        // The trim of existing ProductActivity instances is requested before the new one starts.
        // startAllowingSame then lets a ProductActivity caller open another product page.
        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        startAllowingSame(context, PageType.PRODUCT);
    }

    public void openProductInCategory(Context context, IProductTitle item, String data1, CategoryModel category) {
        // Same sequence as openProductByTitle, but it also stores the category and asks for a
        // result.
        resetProductStack(context);
        intentModel.textD = data1;
        intentModel.category = category;
        intentModel.setProductTitle(item);

        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        // firstLaunch true makes an Activity caller use startActivityForResult with request code
        // 0.
        startWithResult(context, PageType.PRODUCT, true);
    }

    public void openProductByTitleIndexed(Context context, IProductTitle item, String data1, int index) {
        // The ProductActivity trim is requested here and then again inside openProductByTitle, so
        // it runs twice on this path.
        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        openProductByTitle(context, item, data1);

    }

    public void openProductByTitleAndSub(Context context, IProductTitle item, String data1, String data2) {
        // textH is written before delegating, so it is already in the model when
        // openProductByTitle launches. The delegate does not overwrite textH.
        intentModel.textH = data2;
        openProductByTitle(context, item, data1);
    }

    public void openProductByTitleFlag(Context context, IProductTitle item, String data1, boolean data2) {
        // flagR is set before delegating and stays in the model for the launch.
        intentModel.flagR = data2;
        openProductByTitle(context, item, data1);
    }

    public void openProductByTitleAndFlag(Context context, IProductTitle item, String data1, String data2, boolean data3) {
        // Chains through openProductByTitleAndSub, so flagR, then textH, then textD and the title
        // are all in place before the launch.
        intentModel.flagR = data3;
        openProductByTitleAndSub(context, item, data1, data2);
    }

    public void openProductFirstImage(Context context, IProductTitle item, String data1) {
        // countZ 1 is set explicitly. Unlike openProductByTitle, this path does not call
        // resetProductStack.
        intentModel.countZ = 1;
        intentModel.textD = data1;
        intentModel.setProductTitle(item);
        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        startAllowingSame(context, PageType.PRODUCT);
    }

    public void openProductFirstImageSub(Context context, IProductTitle item, String data1, String data2) {
        // countZ and textH are set here. The delegate sets countZ to 1 again, fills textD and the
        // title, and trims a second time.
        intentModel.countZ = 1;
        intentModel.textH = data2;
        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        openProductFirstImage(context, item, data1);
    }

    public void openProductFirstImageFlag(Context context, String data1) {
        // Only a LimitedTimeActivity caller has its ProductActivity instances finished. The
        // product string goes to textD, and flagT marks this variant.
        resetProductStack(context);

        intentModel.textD = data1;
        intentModel.flagT = true;
        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        startAllowingSame(context, PageType.PRODUCT);
    }

    public void openProductWithFlagV(Context context, String data1) {
        // Same sequence as openProductFirstImageFlag, but with flagV set instead of flagT.
        resetProductStack(context);

        intentModel.textD = data1;
        intentModel.flagV = true;
        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        startAllowingSame(context, PageType.PRODUCT);
    }

    public void openProductWithFlagU(Context context, String data1) {
        // Same sequence again, with flagU as the marker.
        resetProductStack(context);

        intentModel.textD = data1;
        intentModel.flagU = true;
        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        startAllowingSame(context, PageType.PRODUCT);
    }

    public void openProductWithType(Context context, String data1, String data2, boolean data3) {
        // flagR and textH are written first, and openProductFlag then adds textD before it
        // launches.
        intentModel.flagR = data3;
        intentModel.textH = data2;
        openProductFlag(context, data1);
    }

    public void openProductWithFlag(Context context, String data1, boolean data2) {
        // flagR is set before delegating. The trim requested here runs again inside
        // openProductFlag.
        intentModel.flagR = data2;
        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        openProductFlag(context, data1);
    }

    public void openProductFlag(Context context, String data1) {
        // This is the shared tail of the string-only product openers: reset for
        // LimitedTimeActivity callers, textD, trim, and then a launch that allows the same class.
        resetProductStack(context);

        intentModel.textD = data1;
        ZalrirexApplication.finishThirdNewestOf(ProductActivity.class);
        startAllowingSame(context, PageType.PRODUCT);
    }

    public void openSpecial(Context context, String data1, int index) {
        intentModel.textD = data1;
        // The index travels in countZ, the same slot that product, magazine and grid openers use
        // for their own index.
        intentModel.countZ = index;
        start(context, PageType.SPECIAL);
    }

    public void openProductList(Context context, String mainCategory, String subCategory, String itemCategory) {
        // The CategoryModel already held by the model is modified in place, not replaced. If
        // intentModel.category is null here, the first write throws NullPointerException. A
        // CategoryModel stored by an earlier openProductInCategory call receives these three
        // values as well.
        CategoryModel model = intentModel.category;
        model.mainCategory = mainCategory;
        model.subCategory = subCategory;
        model.itemCategory = itemCategory;
        start(context, PageType.PRODUCTLIST);
    }

    public void openWebView(Context context, String data1, String data2) {
        // The first string goes to textD and the second to textC.
        intentModel.textD = data1;
        intentModel.textC = data2;

        start(context, PageType.WEBVIEW);
    }

    public void openWebViewFlag(Context context, String data1, boolean data2) {
        // Shares textD with openWebView, but sets flagL instead of textC.
        intentModel.textD = data1;
        intentModel.flagL = data2;

        start(context, PageType.WEBVIEW);
    }

    public void openReceiptInfo(Context context, String data1, boolean data2, boolean data3, boolean data4, boolean data5, String data6) {
        // The first string goes to textG and the last to textD. The four booleans map in order to
        // flagN, flagO, flagP and flagQ.
        intentModel.textG = data1;
        intentModel.textD = data6;
        intentModel.flagN = data2;
        intentModel.flagO = data3;
        intentModel.flagP = data4;
        intentModel.flagQ = data5;
        start(context, PageType.RECEIPT_INFO);
    }

    public void openOnlineService(Context context) {
        // Existing OnlineServiceActivity instances are finished before launching. shippingType
        // then tells the page whether it was opened for the member, an order or a product.
        ZalrirexApplication.finishActivitiesOf(OnlineServiceActivity.class);
        intentModel.shippingType = TargetType.Member;
        start(context, PageType.ONLINE_SERVICE);
    }

    public void openOrderService(Context context, String data1) {
        // Delegates with the option off, so textD becomes the empty string.
        openOrderServiceOption(context, data1, false);
    }

    public void openOrderServiceOption(Context context, String data1, boolean data2) {
        ZalrirexApplication.finishActivitiesOf(OnlineServiceActivity.class);
        intentModel.shippingType = TargetType.Order;
        intentModel.textG = data1;
        // The option is passed as text: "1" when it is on and "" when it is off.
        intentModel.textD = data2 ? "1" : "";
        start(context, PageType.ONLINE_SERVICE);
    }

    public void openOnlineServiceProduct(Context context, String data1) {
        // Product variant: the product string goes to textD, and nothing is written to textG.
        ZalrirexApplication.finishActivitiesOf(OnlineServiceActivity.class);
        intentModel.shippingType = TargetType.Product;
        intentModel.textD = data1;
        start(context, PageType.ONLINE_SERVICE);
    }

    public void openMagazine(Context context, MagazineModel data1, int index, String data2) {
        // The magazine, its index (in countZ) and a string (in textD) are all carried in the model
        // for the MAGAZINE page.
        intentModel.magazine = data1;
        intentModel.countZ = index;
        intentModel.textD = data2;
        start(context, PageType.MAGAZINE);
    }

    public void openMagazineGrid(Context context, MagazineModel data1, int index) {
        // Same as openMagazine but without textD, so any earlier textD value remains in the model.
        intentModel.magazine = data1;
        intentModel.countZ = index;
        start(context, PageType.MAGAZINE_GRID);
    }

    public void openMagazineList(Context context) {
        start(context, PageType.MAGAZINE_LIST);
    }

    public void openPhotoGrid(Context context, MagazineModel data1, String data2) {
        // No countZ is written here, so an index left by an earlier magazine call is still
        // present.
        intentModel.magazine = data1;
        intentModel.textD = data2;
        start(context, PageType.PHOTO_GRID);
    }

    public void openMyOrder(Context context, String data1) {
        intentModel.textD = data1;
        // Goes through startClearTop, which only suppresses the default animation.
        startClearTop(context, PageType.MY_ORDER);
    }

    public void openCreditCardWebView(Context context, OrderItem data1) {
        // The three order-based openers differ only in their target page. Each one stores the
        // OrderItem in intentModel.order.
        intentModel.order = data1;
        start(context, PageType.CREDIT_CARD_PAYMENT_WEB_VIEW);
    }

    public void openPaymentFail(Context context, OrderItem data1) {
        intentModel.order = data1;
        start(context, PageType.PAYMENT_FAIL);
    }

    public void openPayment(Context context, OrderItem data1) {
        intentModel.order = data1;
        start(context, PageType.PAYMENT);
    }

    public void openBankManagement(Context context, MemberBankAccounts data1) {
        // Opened with startAllowingSame, so a BankManagementActivity caller can open another
        // instance of itself.
        intentModel.bankAccounts = data1;
        startAllowingSame(context, PageType.BANK_MANAGEMENT);
    }

    public void openOrderConfirm(Context context, MemberConsignees data1) {
        intentModel.memberConsignees = data1;
        start(context, PageType.ORDERCONFIRM);
    }

    public void openApplyForSettle(Context context, OnlineAccount data1) {
        // The OnlineAccount is stored in the same bankAccounts field that openBankManagement and
        // openEditBankAccount use.
        intentModel.bankAccounts = data1;
        startAllowingSame(context, PageType.APPLY_FOR_SETTLE);
    }

    public void openReturnApplication(Context context, CreateReturnOrderResult data1) {
        intentModel.returnOrderResult = data1;
        startAllowingSame(context, PageType.RETURN_APPLICATION);
    }

    public void openAddressManagement(Context context, boolean data1) {
        // flagS carries the single boolean for the address management page.
        intentModel.flagS = data1;
        start(context, PageType.ADDRESS_MENAGEMENT);
    }

    public void openEditAddress(Context context, ConsigneeItem data1, boolean data2) {
        intentModel.consignee = data1;
        // Uses the same "1"-or-empty text encoding for its boolean as openOrderServiceOption does.
        intentModel.textD = data2 ? "1" : "";
        start(context, PageType.EDIT_ADDRESS);
    }

    public void openEditStoreAddress(Context context, StoreConsigneeItem data1, boolean data2) {
        // Store addresses use the same EDIT_ADDRESS page, with the item in storeConsignee instead
        // of consignee.
        intentModel.storeConsignee = data1;
        intentModel.textD = data2 ? "1" : "";
        start(context, PageType.EDIT_ADDRESS);
    }

    public void openForgetPassword(Context context, String data1, String data2) {
        // The first string goes to textK, a slot no other opener here writes, and the second goes
        // to textD.
        intentModel.textK = data1;
        intentModel.textD = data2;
        start(context, PageType.FORGET_PASSWORD);
    }

    public void openFocusGrid(Context context, String data1, String data2, int index) {
        intentModel.countZ = index;
        intentModel.textD = data2;
        // The first string goes to textC and the second to textD, which is the reverse of their
        // parameter order. The trim request for FocusGridActivity comes before the new instance is
        // allowed to open.
        intentModel.textC = data1;
        ZalrirexApplication.finishThirdNewestOf(FocusGridActivity.class);
        startAllowingSame(context, PageType.FOCUS_GRID);
    }

    public void openEditBankAccount(Context context, MemberBankAccounts data1, boolean data2, int index) {
        // The index, flag and account go to countZ, flagM and bankAccounts. This path allows the
        // same class.
        intentModel.countZ = index;
        intentModel.flagM = data2;
        intentModel.bankAccounts = data1;
        startAllowingSame(context, PageType.EDIT_BANK_ACCOUNT);
    }

    public void openEditAddressFlag(Context context, boolean data1) {
        // Only flagM is set, so consignee, storeConsignee and textD keep whatever values earlier
        // address calls left.
        intentModel.flagM = data1;
        start(context, PageType.EDIT_ADDRESS);
    }

    public void openHelpCenterSub(Context context, ArrayList<CSQATemplateItem> data1, String data2) {
        intentModel.textD = data2;
        // The list of templates is stored in csqaTemplates, and its title-like string goes to
        // textD.
        intentModel.csqaTemplates = data1;
        start(context, PageType.HELP_CENTER_SUB);
    }

    public void openHelpCenterContent(Context context, CSQATemplateItem data1, String data2) {
        intentModel.textD = data2;
        // Singular counterpart of openHelpCenterSub: one template goes to csqaTemplate.
        intentModel.csqaTemplate = data1;
        start(context, PageType.HELP_CENTER_CONTENT);
    }

    public void openSearchResult(Context context, String data1, int index1, int index2, String data2, boolean data3, String data4) {
        // Parameters map in this order: data1 to textF, index1 to countA, index2 to countB, data2
        // to textE, data3 to flagZ, and data4 to text.
        intentModel.textF = data1;
        intentModel.countA = index1;
        intentModel.countB = index2;
        intentModel.textE = data2;
        intentModel.flagZ = data3;
        intentModel.text = data4;
        start(context, PageType.SEARCH_RESULT);
    }

    public void openSearchResultAll(Context context, String data1, SearchAll data2, boolean data3, String data4) {
        intentModel.flagZ = data3;
        intentModel.textF = data1;
        // The SearchAll result is stored in the static DisplayConfig.searchAll, not in the model.
        // It is therefore not carried in the Intent, and any code reading DisplayConfig sees it
        // until it is replaced.
        DisplayConfig.searchAll = data2;
        intentModel.text = data4;
        start(context, PageType.SEARCH_RESULT);
    }

    private void resetProductStack(Context context) {
        // Exact class comparison, so a subclass of LimitedTimeActivity does not trigger the
        // finish.
        if (context.getClass() == LimitedTimeActivity.class) {
            ZalrirexApplication.finishActivitiesOf(ProductActivity.class);
        }
    }
}
