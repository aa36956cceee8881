/*
 * Shows the history of one message and links to its order. The key comes from intentModel.textD,
 * and that same value is used both for the QuestionByIdLoader request and for the order detail
 * opened from the right-hand toolbar text. The request is made only once, in onCreate, so the
 * screen is not refreshed when the user returns to it, and a failed request leaves the layout
 * unfilled.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.navigation.Navigator;

import app.util2.AppUtils;

import callback.ApiCallback;

import question.QuestionByIdLoader;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Message;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MessageHistoryLayout;

public class MessageHistoryActivity extends BaseActivity {
    private MessageHistoryLayout historyLayout;
    /**
     * Stays empty when the intent carries no key; the request and the order link then both receive
     * "".
     */
    private String messageId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_history);
        if (intentModel != null) {
            if (intentModel.textD != null)
                messageId = intentModel.textD;
        }
        backLayout.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.message_history));
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        rightText.setText(AppUtils.getString(R.string.order));
        rightText.setVisibility(View.VISIBLE);
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both message screens' classes go to ZalrirexApplication.finishActivitiesOf before the
                // order detail opens.
                ZalrirexApplication.finishActivitiesOf(MessageHistoryActivity.class);
                ZalrirexApplication.finishActivitiesOf(MessageActivity.class);
                // The order detail is opened with the message key, not with a separate order id.
                new Navigator().openOrderDetail(context, messageId);
            }
        });
        historyLayout = findViewById(R.id.message_history_layout);
        historyLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The load happens only in onCreate, unlike MessageActivity, which also reloads on
        // restart.
        new QuestionByIdLoader().loadById(messageId, new ApiCallback<Message>() {
            @Override
            public void onSuccess(Message result) {
                historyLayout.setData(result);
            }

            // Errors are ignored and the history layout stays empty.
            @Override
            public void onError(String error) {

            }
        });
    }


}
