/*
 * Shows the message center index list. onStart registers on the EventBus and asks
 * MessageCenterLoader for an INIT load tagged with className. The reply arrives as a
 * MessageCenterEvent; its items pass through AppUtils.updateMessageReadStatus, and the updated
 * list is sent to the handler as message 0. The handler fills the layout, posts a sticky PageEvent
 * with the unread count and passes that count to ScheduleHelper.schedule. Registration ends in
 * onStop, so replies that arrive while the screen is stopped are not handled.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.event.MessageCenterEvent;
import app.event.PageEvent;

import app.listing.MessageCenterLoader;

import app.util2.AppUtils;
import app.util2.ScheduleHelper;

import callback.ApiCallback;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MessageCenterIndexItemDto;
import tw.com.zalrirex.shopping.contain_view.custom_layout.NewsCenterLayout;
import tw.com.zalrirex.shopping.enum_package.LoadState;

import org.greenrobot.eventbus.EventBus;

public class NewsCenterActivity extends BaseActivity {
    private NewsCenterLayout newsCenterLayout;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * A Handler built without a Looper binds to the thread that creates it, the main thread for an
     * activity, so handleMessage runs there whatever thread the read-status callback uses.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // The key must match the one onSuccess puts into the bundle.
                    ArrayList<MessageCenterIndexItemDto> items = msg.getData().getParcelableArrayList("messageCenterIndexItem");
                    newsCenterLayout.setData(items);
                    // The count is computed once; the sticky PageEvent and the scheduler get the
                    // same value.
                    int unread = AppUtils.countUnread(items);
                    new PageEvent(unread).postStickyEvent();
                    ScheduleHelper.schedule(context, unread);
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_center);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        titleText.setText(AppUtils.getString(R.string.news_center));
        titleText.setVisibility(View.VISIBLE);
        backLayout.setVisibility(View.VISIBLE);
        newsCenterLayout = findViewById(R.id.news_center_layout);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        newsCenterLayout.setLayoutParams(layoutParams);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNewsCenterEventMessage(MessageCenterEvent event) {
        try {
            // A silent event is a failed load: it stops the refresh spinner. Only non-silent INIT
            // events carrying this screen's code show a list.
            if (event.silent) {
                newsCenterLayout.stopRefreshing();
            } else {
                // Only events whose code equals className, the tag passed to loadMessages in
                // onStart, are handled; other modes besides INIT are ignored.
                if (event.code.equals(className)) {
                    switch (event.mode) {
                        case INIT:
                            ArrayList<MessageCenterIndexItemDto> messageCenterIndexItems = event.data;
                            AppUtils.updateMessageReadStatus(messageCenterIndexItems, new ApiCallback<ArrayList<MessageCenterIndexItemDto>>() {
                                @Override
                                public void onSuccess(ArrayList<MessageCenterIndexItemDto> result) {
                                    // The updated list goes through the handler rather than
                                    // straight into the layout, so the layout is touched on the
                                    // handler's thread.
                                    Message message = new Message();
                                    message.what = 0;
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelableArrayList("messageCenterIndexItem", result);
                                    message.setData(bundle);
                                    handler.sendMessage(message);
                                }

                                // On failure nothing is sent to the handler, so the list, the
                                // PageEvent and the schedule stay as they were.
                                @Override
                                public void onError(String error) {
                                }
                            });
                            break;
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        // Registering comes before the load request so the reply is not missed, and the list is
        // requested again on every start.
        new MessageCenterLoader().loadMessages(LoadState.INIT, className);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
