/*
 * Shows a vertically scrolling panel: a gray header holding an activity button and, below it, a
 * white list of reminder rows built from terms-of-service entries. The ScrollView's single child
 * is a RelativeLayout holding both sections. For that reason initViews must create that container
 * first, and the header before the list, whose position depends on the header's id. The panel
 * consumes every touch it receives, and rows whose entry has a url open that link on click once
 * ClickThrottle allows it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view.product;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import app.order.view.RemindView;

import activity.ActivityButtonView;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.TermsOfService;

import app.util2.AppUtils;

import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;

import logging.Logger;

public class ActivitiesRemindView extends ScrollView {
    private RelativeLayout scrollContent;
    private RelativeLayout headerSection;
    private ActivityButtonView activityButton;
    private RelativeLayout remindListContainer;
    /**
     * Rows in the order they were added; the index matches the entry index in setRemindData, which
     * relies on it to chain each row below the previous one.
     */
    private ArrayList<RemindView> remindItems = new ArrayList<>();

    public ActivitiesRemindView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }


    private void initViews() {
        blockTouchEvents();
        addContentContainer();
        addHeaderSection();
        addActivityButton();
        addRemindList();
    }


    private void addActivityButton() {
        activityButton = new ActivityButtonView(getContext());
        activityButton.setId(View.generateViewId());
        // Starts hidden and nothing in this class shows it; callers change its visibility
        // themselves.
        activityButton.setVisibility(GONE);

        // FrameLayout params on a RelativeLayout child; the parent converts them to its own params
        // on add, keeping size and margins.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(50.0F));
        activityButton.setLayoutParams(layoutParams);

        headerSection.addView(activityButton);
    }


    private void addHeaderSection() {
        headerSection = new RelativeLayout(getContext());
        headerSection.setId(View.generateViewId());
        headerSection.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        headerSection.setLayoutParams(layoutParams);

        scrollContent.addView(headerSection);
    }


    private void addRemindList() {
        remindListContainer = new RelativeLayout(getContext());
        remindListContainer.setId(View.generateViewId());
        remindListContainer.setBackgroundColor(AppUtils.getColor(R.color.white));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The bottom margin reuses the side-margin dimension.
        layoutParams.setMargins(0, 0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        // Needs the header to exist with its generated id already, hence the order in initViews.
        layoutParams.addRule(RelativeLayout.BELOW, headerSection.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        remindListContainer.setLayoutParams(layoutParams);

        scrollContent.addView(remindListContainer);
    }


    private void addContentContainer() {
        scrollContent = new RelativeLayout(getContext());
        scrollContent.setId(View.generateViewId());

        // FrameLayout params because ScrollView is a FrameLayout; the WRAP_CONTENT height lets the
        // content grow taller than the view so it can scroll.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        scrollContent.setLayoutParams(layoutParams);

        addView(scrollContent);
    }




    private void blockTouchEvents() {
        // 防止觸動底下的 view
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Handing the event to the ScrollView's own handler keeps scrolling working, and
                // returning true marks it consumed.
                v.onTouchEvent(event);
                return true;
            }
        });
    }



    public void setActivityOnClickListener(OnClickListener onClickListener) {
        activityButton.setOnClickListener(onClickListener);
    }


    public void setRemindData(ArrayList<TermsOfService> termsOfServiceList) {
        try {
            // Clearing both the list and the container makes each call replace the previous rows
            // rather than append to them.
            remindItems.clear();
            remindListContainer.removeAllViews();

            // A null list throws here and is only logged; if an entry fails midway, rows already
            // added stay on screen.
            for (int i = 0; i < termsOfServiceList.size(); i++) {
                RemindView tipsListItem = new RemindView(getContext());
                tipsListItem.setId(View.generateViewId());
                tipsListItem.setData(termsOfServiceList.get(i).text, termsOfServiceList.get(i).tips);

                // Only icon value 2 changes the image; other values keep the row's default.
                if (termsOfServiceList.get(i).icon == 2) {
                    tipsListItem.setImage(R.drawable.ic_icon_service_notice);
                }
                // 有 url 才顯示小箭頭， 才能連結
                if (termsOfServiceList.get(i).url != null && !(termsOfServiceList.get(i).url).equals("")){
                    tipsListItem.showMoreIcon();
                    tipsListItem.setOnClickListener(new UrlClickListener(termsOfServiceList.get(i).url));
                }

                // 黏貼在前一個item底下
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // The first row has no BELOW rule and sits at the top of the container; for three
                // entries, row 1 goes below row 0 and row 2 below row 1.
                if (i != 0){
                    layoutParams.addRule(RelativeLayout.BELOW, remindItems.get(i - 1).getId());
                }
                layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                tipsListItem.setLayoutParams(layoutParams);

                remindItems.add(tipsListItem);
                remindListContainer.addView(tipsListItem);
            }
        } catch (Exception e) {
            Logger.log("ActivitiesRemind-setRemindData", "exception"+ e.toString());
        }
    }


    /**
     * Holds one row's url so each row's listener opens its own link.
     */
    private class UrlClickListener implements OnClickListener {
        String url;

        public UrlClickListener(String url){
            this.url = url;
        }

        @Override
        public void onClick(View v) {
            // Opens the link only when ClickThrottle.allowSlowClick permits; otherwise the click
            // does nothing.
            if (ClickThrottle.allowSlowClick()) {
                new LinkOpener().open(ActivitiesRemindView.this.getContext(), url);
            }
        }
    }

}
