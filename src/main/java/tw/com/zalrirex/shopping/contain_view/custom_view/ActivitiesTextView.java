/*
 * Draws one tab for a sales event: a fixed-height light box with a centred title over a subtitle,
 * each one line long, a thin separator on its right edge, and a small arrow below the box that
 * appears when the tab is selected. init builds the box first, because the centre block and
 * separator go inside it and the arrow is placed below it. Callers size the tab with
 * setVisibleCount, fill it with setData, and switch its look with setSelect, setLineShow and
 * setGroupRelativeLayoutGrow. The expanded flag records whether the top-margin shift is in place.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.SalesEvent;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class ActivitiesTextView extends RelativeLayout {
    private RelativeLayout centerLayout;
    private ZalrirexTextView titleText;
    private ZalrirexTextView subtitleText;
    private RelativeLayout groupLayout;
    /**
     * Smallest tab width, 100 dp in pixels, computed once when the view is created.
     */
    private int baseWidth = AppUtils.dpToPx(100);
    /**
     * Fixed tab height, 47 dp in pixels.
     */
    private int groupHeight = AppUtils.dpToPx(47);
    private RelativeLayout lineView;
    private ZalrirexImageView arrowIcon;
    /**
     * True while the box carries the 10 px top margin from setGroupRelativeLayoutGrow(true).
     */
    private boolean expanded = false;


    public ActivitiesTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Order: box, centre block, title, subtitle (BELOW the title), separator, then the arrow
     * (BELOW the box).
     */
    private void init(Context context) {
        setGroupRelativeLayout(context);
        setCenterRelativeLayout(context);
        setTitleTextView(context);
        setContentTextView(context);
        setLineRelativeLayout(context);
        setArrowImageView(context);

    }

    private void setArrowImageView(Context context) {
        arrowIcon = new ZalrirexImageView(context);
        arrowIcon.setId(generateViewId());
        arrowIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowIcon.setBackgroundResource(R.drawable.ic_event_arrow);
        // Stays hidden until setSelect(true).
        arrowIcon.setVisibility(GONE);
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(10),AppUtils.dpToPx(5));
        // A 10 by 5 dp arrow centred under the box.
        layoutParams.addRule(BELOW,groupLayout.getId());
        layoutParams.addRule(CENTER_HORIZONTAL);
        arrowIcon.setLayoutParams(layoutParams);
        this.addView(arrowIcon);
    }

    private void setCenterRelativeLayout(Context context) {
        centerLayout = new RelativeLayout(context);
        centerLayout.setId(generateViewId());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the title and subtitle as one block inside the box.
        layoutParams.addRule(CENTER_IN_PARENT);
        centerLayout.setLayoutParams(layoutParams);
        groupLayout.addView(centerLayout);
    }

    private void setContentTextView(Context context) {
        subtitleText = new ZalrirexTextView(context);
        subtitleText.setId(generateViewId());
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        subtitleText.setTextColor(AppUtils.getColor(R.color.dark_black));
        subtitleText.setMaxLines(1);     //設定TextView為單行
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(BELOW, titleText.getId());
        layoutParams.addRule(CENTER_HORIZONTAL);
        subtitleText.setLayoutParams(layoutParams);
        centerLayout.addView(subtitleText);
    }

    private void setGroupRelativeLayout(Context context) {
        groupLayout = new RelativeLayout(context);
        groupLayout.setId(generateViewId());
        groupLayout.setBackgroundColor(AppUtils.getColor(R.color.silver_light_white));
        LayoutParams layoutParams = new LayoutParams(baseWidth, groupHeight);
        groupLayout.setLayoutParams(layoutParams);
        this.addView(groupLayout);
    }

    private void setLineRelativeLayout(Context context) {
        lineView = new RelativeLayout(context);
        lineView.setId(generateViewId());
        lineView.setBackgroundColor(AppUtils.getColor(R.color.gray_white));
        // 1 px wide (raw pixels, not dp) and 25 dp tall, vertically centred on the box's right
        // edge, marking the border with the next tab.
        LayoutParams paras = new LayoutParams(1, AppUtils.dpToPx(25));
        paras.addRule(ALIGN_PARENT_RIGHT);
        paras.addRule(CENTER_VERTICAL);
        lineView.setLayoutParams(paras);
        groupLayout.addView(lineView);
    }

    private void setTitleTextView(Context context) {
        titleText = new ZalrirexTextView(context);
        titleText.setId(generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        titleText.setTextColor(AppUtils.getColor(R.color.black));
        titleText.setMaxLines(1);     //設定TextView為單行
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_HORIZONTAL);
        titleText.setLayoutParams(layoutParams);
        centerLayout.addView(titleText);
    }

    public void setVisibleCount(int count){
        if(count>0){
            // If count tabs at base width would be narrower than the content width, the width is
            // split evenly and rounded up; otherwise the base width is kept. For example, at 1080
            // px with a 300 px base, count 3 gives 900 < 1080, so ceil(1080 / 3) = 360; count 4
            // gives 1200, so each stays 300. A count of zero or less is ignored.
            int itemWidth = ((baseWidth*count)< DisplayConfig.contentWidths.width ?AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width/count):baseWidth);
            // Fresh params carry no top margin, so this drops any margin from
            // setGroupRelativeLayoutGrow and clears expanded to match.
            this.groupLayout.setLayoutParams(new LayoutParams(itemWidth, groupHeight));
            expanded = false;
        }
    }

    public void setData(SalesEvent event){
        try{
            // A null event is caught and the texts stay as they were.
            this.titleText.setText(event.title);
            this.subtitleText.setText(event.subTitle);
        }catch(Exception e){

        }
    }

    /**
     * The expanded flag makes repeated calls with the same value do nothing, so the margin is
     * applied or removed only once.
     */
    public void setGroupRelativeLayoutGrow(boolean resize){
        if(resize==true){
            if(expanded==false) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.groupLayout.getLayoutParams();
                // 10 raw pixels, not converted from dp, which pushes the box down.
                params.topMargin = 10;
                this.groupLayout.setLayoutParams(params);
                expanded=true;
            }
        }else{
            if(expanded){
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.groupLayout.getLayoutParams();
                params.topMargin = 0;
                this.groupLayout.setLayoutParams(params);
                expanded = false;
            }
        }
    }

    public void setLineShow(boolean visiable){
        try{
            // Only the separator changes; a later setSelect sets it again, overriding this.
            this.lineView.setVisibility(visiable ? VISIBLE : GONE);
        }catch(Exception e){

        }
    }

    public void setSelect(boolean select){
        try{
            // Selected: white text on brown with the separator hidden and the arrow shown.
            // Unselected puts back the gray colours, with the title in deep_gray rather than the
            // black it was built with.
            if(select==true){
                titleText.setTextColor(AppUtils.getColor(R.color.white));
                lineView.setVisibility(GONE);
                subtitleText.setTextColor(AppUtils.getColor(R.color.white));
                groupLayout.setBackgroundColor(AppUtils.getColor(R.color.zalrirex_brown));
                arrowIcon.setVisibility(VISIBLE);
            }else{
                titleText.setTextColor(AppUtils.getColor(R.color.deep_gray));
                lineView.setVisibility(VISIBLE);
                subtitleText.setTextColor(AppUtils.getColor(R.color.dark_black));
                groupLayout.setBackgroundColor(AppUtils.getColor(R.color.silver_light_white));
                arrowIcon.setVisibility(GONE);
            }
        }catch(Exception e){

        }
    }
}
