/*
 * Shows the unread-message screen for the key passed in intentModel.textD. onCreate sets up the
 * toolbar and the MessageLayout, then loadUnread fetches by that key and binds the result;
 * onRestart fetches again, so coming back to the screen refreshes it. The toolbar record view
 * opens the history page for the same key, and its image is shown only when the fetched result
 * reports hasUnread. With no intentModel or a null textD, nothing is fetched and a tap on the
 * record view does nothing.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.navigation.Navigator;

import app.util2.AppUtils;

import callback.ApiCallback;

import question.QuestionByTypeLoader;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MessageUnRead;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MessageLayout;
import tw.com.zalrirex.shopping.enum_package.PageType;

public class MessageActivity extends BaseActivity {
    private MessageLayout messageLayout;
    private RelativeLayout.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        backLayout.setVisibility(View.VISIBLE);
        titleText.setText(AppUtils.getString(R.string.message_unread));
        titleText.setVisibility(View.VISIBLE);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        recordView.setTextRecordOnClickListener(new HistoryClickListener());
        recordView.setVisibility(View.VISIBLE);
        messageLayout = findViewById(R.id.message_layout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        messageLayout.setLayoutParams(layoutParams);
        loadUnread();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        loadUnread();
    }

    @Override
    public void onStop() {
        // The layout is released on every stop; the next onRestart calls loadUnread, which binds
        // fresh data into it again.
        messageLayout.release();
        super.onStop();
    }

    class HistoryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Same guard as loadUnread: without a key there is no history page to open, so the tap
            // is ignored.
            if (intentModel != null && intentModel.textD != null) {
                new Navigator().openPageWithText(context, PageType.MESSAGE_HISTORY, intentModel.textD);
            }
        }
    }

    private void loadUnread() {
        if (intentModel != null && intentModel.textD != null) {
            new QuestionByTypeLoader().loadByType(intentModel.textD, new ApiCallback<MessageUnRead>() {
                @Override
                public void onSuccess(MessageUnRead result) {
                    // The key is passed along with the result so the layout can use it for the
                    // item it shows.
                    messageLayout.bind(result, intentModel.textD);
                    // The record image tracks the latest result: true shows it, false hides it
                    // again after an earlier unread state.
                    if (result.hasUnread)
                        recordView.setImageVIewVisible(true);
                    else
                        recordView.setImageVIewVisible(false);
                }

                // Failures are dropped, so the layout keeps whatever it showed before and the
                // record image keeps its last state.
                @Override
                public void onError(String error) {

                }
            });
        }
    }
}
