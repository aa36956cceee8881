/*
 * Shows the help-center category list. The categories arrive as a sticky CsqaTemplateEvent once
 * onStart registers with EventBus, and they are handed to MemberHelpMainLayout. The toolbar shows
 * a fixed title and a back button.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.base2.BaseActivity;

import java.util.ArrayList;

import app.event.CsqaTemplateEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair;
import tw.com.zalrirex.shopping.contain_view.custom_layout.MemberHelpMainLayout;

import app.util2.AppUtils;

import org.greenrobot.eventbus.EventBus;

public class HelpCenterMainActivity extends BaseActivity {

    private MemberHelpMainLayout memberHelpMainLayout;

    /**
     * Sticky delivery lets categories posted before this activity starts arrive when it registers.
     * The view is found in onCreate, which runs before onStart, so it exists by the time the event
     * is handled.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onHelpCenterMessageEvent(CsqaTemplateEvent event) {
        // A silent event sets no data, but it is still removed below.
        if (!event.silent) {
            // The categories, each a title with its list of CSQATemplateItem.
            ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>> csqaTemplates = event.data;
            memberHelpMainLayout.setData(csqaTemplates);
        }
        // remove all of the sticky event
        CsqaTemplateEvent stickyEvent = EventBus.getDefault().getStickyEvent(CsqaTemplateEvent.class);
        // Removing the sticky event stops its old categories from being applied again on the next
        // onStart.
        if (stickyEvent != null) {
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_center_main);

        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);

        titleText.setText(AppUtils.getString(R.string.member_help_title));
        titleText.setVisibility(View.VISIBLE);

        backLayout.setVisibility(View.VISIBLE);

        memberHelpMainLayout = findViewById(R.id.member_help_layout);
    }

    /*
        EVENT BUS REGISTER
    */
    @Override
    protected void onStart() {
        super.onStart();
        // Registration lasts only from onStart to onStop, so events arrive only while the activity
        // is started.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
