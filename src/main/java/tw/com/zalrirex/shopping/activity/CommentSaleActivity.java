/*
 * Shows the comments for a sale product and lets the user share it. onCreate sets up the toolbar
 * with a share icon and, when the intent carries a non-empty textD, starts a CommentSubmitter
 * request for it. Results arrive as sticky CommentSaleEvent messages on the main thread. The
 * handler sets the share link and the title count, binds or updates the layout, and always stops
 * the loading indicator. It then removes the sticky event so that event is not handed over again.
 * onActivityResult forwards results to the base class's callbackManager.
 */
package tw.com.zalrirex.shopping.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.CommentSaleEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.CommentSaleLayout;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import logging.Logger;

import org.greenrobot.eventbus.EventBus;

import app.comment.CommentSubmitter;

/**
 * 特賣評論
 */
public class CommentSaleActivity extends BaseActivity {
    private CommentSaleLayout commentSaleLayout;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any exception thrown by callbackManager while handling the result is caught and ignored.
        try {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {

        }
    }

    /**
     * Because the subscription is sticky, an event posted before register in onStart is still
     * delivered as soon as registration happens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onCommentSaleEventMessage(CommentSaleEvent event) {
        // Silent events, and events without data, only stop the loading indicator.
        if (!event.silent && event.data != null) {
            try {
                // The share link uses the first five characters of sn: for example, sn "12345678"
                // gives productSn "12345", which is appended to the comment_sale_url string. An sn
                // shorter than five characters sets no share listener from this event.
                if (event.data.sn != null && event.data.sn.length() >= 5) {
                    String productSn = event.data.sn.substring(0, 5);

                    setRightClickListener(new ShareClickListener(event.data.productName,
                            AppUtils.getString(R.string.comment_sale_url) + productSn));
                }

                // A count of zero leaves the title unchanged. A count of 12 gives the comment_sale
                // text followed by "(12)".
                if (event.data.totalCount != 0)
                    titleText.setText(AppUtils.getString(R.string.comment_sale) + "(" + event.data.totalCount + ")");

                // When enabled is false, the layout gets a full bind that includes event.code.
                // When enabled is true, it only gets setUpdateData with the new data.
                if (!event.enabled)
                    commentSaleLayout.bindSale(event.data, event.code);
                else
                    commentSaleLayout.setUpdateData(event.data);
            } catch (Exception e) {
                Logger.log(CommentSaleActivity.class.getSimpleName(), "Exception:" + e.toString());
            } finally {
                // Stopping the loading indicator in finally means it also stops after a failed
                // bind.
                commentSaleLayout.stopLoading();
            }
        } else
            commentSaleLayout.stopLoading();

        // The sticky copy is removed after handling, so the next register in a later onStart does
        // not deliver the same result again.
        CommentSaleEvent commentSaleEvent = EventBus.getDefault().getStickyEvent(CommentSaleEvent.class);

        if (commentSaleEvent != null)
            EventBus.getDefault().removeStickyEvent(commentSaleEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_sale);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        rightLayout.setVisibility(View.VISIBLE);
        setRightIcon(R.drawable.ic_share_product);
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        commentSaleLayout = findViewById(R.id.comment_sale_layout);
        commentSaleLayout.setLayoutParams(layoutParams);

        // Only a non-null, non-empty textD starts the comment request. The zero and false
        // arguments are passed as they stand.
        if (intentModel != null && intentModel.textD != null && !intentModel.textD.isEmpty()) {

            new CommentSubmitter().submitComment(intentModel.textD, 0, false);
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

    /**
     * Holds the product name and share URL taken from the event. A tap shows a service-error toast
     * if either value is null or empty, and otherwise opens the share flow.
     */
    private class ShareClickListener implements View.OnClickListener {
        String productName;
        String shareUrl;

        private ShareClickListener(String name, String url) {
            productName = name;
            shareUrl = url;
        }

        @Override
        public void onClick(View v) {
            if (productName == null || productName.isEmpty() || shareUrl == null || shareUrl.isEmpty())
                ToastHelper.show(AppUtils.getString(R.string.service_error));
            else
                AppUtils.shareText(context, productName, shareUrl);
        }
    }
}
