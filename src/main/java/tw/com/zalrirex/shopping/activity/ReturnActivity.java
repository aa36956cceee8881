/*
 * Lets the user create a new return for an order or edit an existing one. onCreate fetches the
 * return data with textG and textD, fills the layout, and enables the send button only if at least
 * one item accepts returns. Sending asks for confirmation with the total item count, and then
 * submits the order. A created order opens the application result page and closes this screen and
 * ReturnTypeActivity; an edited order just closes both. The static instance and isEditing fields
 * are shared by the static helpers, so they refer to the latest created screen.
 */
package tw.com.zalrirex.shopping.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import callback.ApiCallback;

import app.dialog.LoadingDialog;
import app.dialog.MessageDialog;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

import returns.ReturnOrderApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrderResult;
import tw.com.zalrirex.shopping.api.model.OrderReturn;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.ReturnLayout;
import tw.com.zalrirex.shopping.enum_package.Alignment;

import app.util2.AppUtils;
import app.util2.ToastHelper;

public class ReturnActivity extends BaseActivity {
    /**
     * Set in onCreate and cleared by finishInstance or onDestroy. It refers only to the most recently created
     * screen.
     */
    private static ReturnActivity instance;

    /**
     * Found in onCreate and read by the send button to build the order to submit.
     */
    private ReturnLayout returnLayout;


    /**
     * Static so it can be called with any context. The confirmation text counts items, not lines:
     * for example, details with counts 2 and 3 show 5. Confirming dismisses the dialog and
     * submits.
     */
    public static void showConfirmDialog(final Context ctx, final CreateReturnOrder returnOrder) {
        int totalCount = 0;
        for(int i=0;i<returnOrder.details.size();i++){
            totalCount += returnOrder.details.get(i).count;
        }
        final MessageDialog dialog = new MessageDialog(ctx, R.style.FullHeightDialog);
        dialog.setCancelText(AppUtils.getString(R.string.cancel));
        dialog.setConfirmText(AppUtils.getString(R.string.return_apply));
        String content = AppUtils.getString(R.string.return_application);
        String point = String.format(AppUtils.getString(R.string.return_apply_content), totalCount);
        dialog.setHtmlContent(content, point, Alignment.CENTER);
        dialog.show();
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The throttle drops rapid repeat taps, so one confirmation submits at most once.
                if(ClickThrottle.allowSlowClick()){
                    dialog.dismiss();
                    submitReturnOrder(ctx,returnOrder);
                }
            }
        });
    }

    /**
     * The button is shown even when sending is not allowed; in that case a tap only explains why,
     * through a toast.
     */
    private void setSubmitButton(final boolean enabled) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setText(AppUtils.getString(R.string.send));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!enabled){
                    ToastHelper.show(AppUtils.getString(R.string.return_unable));
                    return;
                }
                // A null order from the layout means there is nothing to submit, and the tap does
                // nothing.
                CreateReturnOrder returnOrder = returnLayout.getResult();
                if(returnOrder != null){
                    showConfirmDialog(context,returnOrder);
                }
            }
        });
    }

    /**
     * Also called by the submit callback. Clearing instance afterwards means that a second call
     * does nothing.
     */
    public static void finishInstance() {
        if (instance != null) {
            instance.finish();
        }
        instance = null;
    }


    /**
     * Set from the fetched data in onCreate (true when the return already has an id) and read when
     * a submission succeeds.
     */
    private static boolean isEditing = false;

    /**
     * Shows a loading dialog, submits the order and dismisses the dialog on either outcome. A
     * returnOrderId of 0 marks a new return and any other value an edit, which decides which
     * screens close afterwards.
     */
    private static void submitReturnOrder(final Context ctx, final CreateReturnOrder returnOrder) {
        final LoadingDialog loadingDialog = new LoadingDialog(ctx,R.style.FullHeightDialog);
        loadingDialog.showIfActivityAlive(ctx);
        // Only exceptions thrown while starting the request reach this catch; failures reported
        // later arrive through onFailure.
        try{
            new ReturnOrderApi().submit(returnOrder, new ApiCallback<CreateReturnOrderResult>() {
                @Override
                public void onFailure(String errorMsg) {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    ToastHelper.showError(errorMsg);
                }

                @Override
                public void onSuccess(CreateReturnOrderResult result) {
                    if(loadingDialog != null){
                        loadingDialog.dismiss();
                    }
                    // Only edits get a success toast here; new returns go on to the application
                    // result page instead.
                    if(isEditing){
                        ToastHelper.show(AppUtils.getString(R.string.return_application_success));
                    }
                    // For a new return, the result page opens first, then this screen and the
                    // return-type screen are finished.
                    if(returnOrder != null && returnOrder.returnOrderId == 0){
                        //add
                        new Navigator().openReturnApplication(ctx,result);
                        finishInstance();
                        ReturnTypeActivity.finishInstance();
                        // The cast assumes the context is an Activity; a ReturnActivity is skipped
                        // because finishInstance has already closed it.
                        if(!(ctx instanceof ReturnActivity)){
                            ((Activity)ctx).finish();
                        }
                    }else{
                        //edit
                        ReturnTypeActivity.finishInstance();
                        // instance is the latest created ReturnActivity, which may be null if
                        // finishInstance or onDestroy already cleared it.
                        ZalrirexApplication.finishActivity(instance);
                    }
                }
            });
        }catch (Exception e){
            ToastHelper.show(AppUtils.getString(R.string.return_application_fail));
        }

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return);
        // Set early so that the static submit flow can finish this screen even when confirmed from
        // another context.
        instance = this;
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        returnLayout = findViewById(R.id.return_layout);
        returnLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        // Empty strings count as missing; without both keys no data loads and the send button
        // never appears.
        if (intentModel != null && intentModel.textG != null && !intentModel.textG.isEmpty() && intentModel.textD != null && !intentModel.textD.isEmpty()) {
            new ReturnOrderApi().fetch(intentModel.textG, intentModel.textD, new ApiCallback<OrderReturn>() {
                @Override
                public void onFailure(String errorMsg) {
                    ToastHelper.showError(errorMsg);
                    // A failed fetch closes the screen, because there is nothing to edit.
                    ZalrirexApplication.finishActivity(context);
                }

                @Override
                public void onSuccess(OrderReturn result) {
                    if(result != null && result.details != null){
                        // Written to the static field so submitReturnOrder can tell later whether
                        // this was an edit.
                        isEditing = result.returnOrderId != 0;
                        titleText.setText(result.returnOrderId == 0 ? AppUtils.getString(R.string.return_application) : AppUtils.getString(R.string.return_edit));
                        returnLayout.setData(result);

                        // For example, items with acceptReturn false, true, false give canSubmit
                        // true; an empty list keeps it false.
                        boolean canSubmit = false;
                        if(result.details != null){
                            for(int i = 0;i<result.details.size();i++){
                                if(result.details.get(i).acceptReturn){
                                    canSubmit = true;
                                    break;
                                }
                            }
                        }
                        setSubmitButton(canSubmit);
                    }
                }
            });
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The guard keeps an older screen being destroyed from clearing the reference to a newer
        // one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

}
