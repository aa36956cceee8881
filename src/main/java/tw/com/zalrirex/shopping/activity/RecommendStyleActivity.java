/*
 * Shows a recommended-style page whose data is requested from RecommendStyleApi in onCreate and
 * delivered back as a RecommendStyleEvent through EventBus. The activity subscribes only between
 * onStart and onStop, and it handles events on the main thread. Every event ends with a banner
 * refresh, whether or not it carried usable data. The layout is released when the activity is
 * destroyed.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;

import app.base2.BaseActivity;

import org.greenrobot.eventbus.EventBus;

import app.event.RecommendStyleEvent;

import logging.Logger;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import recommend.RecommendStyleApi;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_layout.RecommendStyleLayout;

public class RecommendStyleActivity extends BaseActivity {
    RecommendStyleLayout recommendStyleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_style);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        backLayout.setVisibility(View.VISIBLE);
        recommendStyleLayout = findViewById(R.id.recommend_style_layout);
        new RecommendStyleApi(this).load();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the layout free what it holds once the screen is gone.
        recommendStyleLayout.release();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendStyleEventMessage(RecommendStyleEvent event) {
        // Silent events and events without data skip the title and data update but still refresh
        // the banner.
        if(!event.silent && event.data != null){
            try{
                titleText.setVisibility(View.VISIBLE);
                titleText.setText(event.data.title);
                recommendStyleLayout.setData(event.data);
            }catch(Exception exception){
                Logger.log(getClass().getSimpleName(), "Exception:"+exception.toString());
            }finally {
                // Runs even after an exception, so the banner is refreshed on every non-silent
                // event that has data.
                recommendStyleLayout.refreshBanner();
            }
        }else{
            recommendStyleLayout.refreshBanner();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The subscription is tied to the visible lifetime; events posted while the screen is
        // stopped are not handled here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

}
