/*
 * Lays out strings as pill-shaped text tags that flow left to right and wrap into a new row when
 * the running width passes the available width. The available width is the parent's layout width
 * when positive, and otherwise a screen or content width, so parent must already have layout
 * params. buildTags and buildDefaultTags return a vertical LinearLayout of RelativeLayout rows and
 * keep the created views in views, which setTagClickListener then uses. measureTagRows runs the
 * same wrapping as buildTags to predict the total height without keeping any views.
 */
package app.util2;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class TagLayouter {

    /**
     * Horizontal padding in dp that buildTags and measureTagRows add to each measured text width.
     * The field is static, so changing it affects every instance.
     */
    public static int paddingHorizontal = 30;

    /**
     * Vertical padding in dp added to the measured text height, used in the same two methods.
     */
    public static int paddingVertical = 16;

    /**
     * Holds the text views from the latest build call, in tag order. Each build clears it first,
     * so setTagClickListener must run after the build it targets.
     */
    public ArrayList<ZalrirexTextView> views = new ArrayList<>();

    public TagLayouter() {
    }

    /**
     * Returns the pixel height the tags would take: the number of rows times (tag height plus
     * 16dp). The height of the last measured tag is used for every row, and an empty tag list
     * gives 0.
     */
    public static int measureTagRows(Context ctx, ArrayList<String> tags, int fontColor, int fontSize, View parent) {
        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<RelativeLayout> rowLayouts = new ArrayList<>();
        int totalMeasuredWidth = 0;
        int heightValue = 0;
        int spaceGap = AppUtils.dpToPx(8);
        int endSpacing = AppUtils.dpToPx(8);

        for (int i = 0; i < tags.size(); i++) {
            ZalrirexTextView newTextView = new ZalrirexTextView(ctx);
            newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(fontSize));
            int viewId = View.generateViewId();
            ids.add(viewId);
            newTextView.setSingleLine();
            newTextView.setId(ids.get(i));
            newTextView.setTag(i);
            newTextView.setText(tags.get(i));
            newTextView.setTextColor(AppUtils.getColor(fontColor));
            newTextView.setBackgroundResource(R.drawable.design_oval_gray_light);
            newTextView.setGravity(Gravity.CENTER);
            newTextView.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            // A layout width of zero or less, such as MATCH_PARENT or WRAP_CONTENT, falls back to
            // the full screen width.
            int screenSize = (parent.getLayoutParams().width <= 0) ? AppUtils.getScreenSize().width : parent.getLayoutParams().width;
            int txtWidth = newTextView.getMeasuredWidth() + AppUtils.dpToPx(paddingHorizontal);
            int txtHeight = newTextView.getMeasuredHeight();
            heightValue = txtHeight + AppUtils.dpToPx(paddingVertical);
            RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(txtWidth, heightValue);
            // The running row width counts the tag plus the gap before it and the space after it.
            totalMeasuredWidth += txtWidth + spaceGap + endSpacing;
            txtLp.addRule(RelativeLayout.CENTER_VERTICAL);

            // The first tag, or any tag that pushes the running width past the available width,
            // starts a new row.
            if (i != 0 && ((screenSize - totalMeasuredWidth) >= 0)) {
                if ((screenSize - totalMeasuredWidth) - txtWidth + spaceGap < 0) {
                    //剩餘寬度不足時右側不留間距
                    txtLp.addRule(RelativeLayout.RIGHT_OF, ids.get(i - 1));
                    txtLp.setMargins(spaceGap, 0, 0, 0);
                    newTextView.setLayoutParams(txtLp);
                    rowLayouts.get(rowLayouts.size() - 1).addView(newTextView);
                } else {
                    txtLp.addRule(RelativeLayout.RIGHT_OF, ids.get(i - 1));
                    txtLp.setMargins(spaceGap, 0, endSpacing, 0);
                    newTextView.setLayoutParams(txtLp);
                    rowLayouts.get(rowLayouts.size() - 1).addView(newTextView);
                }
            } else {
                // The new row's running width restarts from this tag and its trailing space alone.
                totalMeasuredWidth = txtWidth + endSpacing;
                // 新增一排
                RelativeLayout newLayout = new RelativeLayout(ctx);
                RelativeLayout.LayoutParams newLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightValue + AppUtils.dpToPx(16));
                newLayoutLp.addRule(Gravity.CENTER);
                newLayoutLp.setMargins(spaceGap, 0, endSpacing, 0);
                newLayout.setLayoutParams(newLayoutLp);

                txtLp.setMargins(0, 0, endSpacing, 0);
                newTextView.setLayoutParams(txtLp);
                newLayout.addView(newTextView);
                rowLayouts.add(newLayout);
            }
        }

        return (heightValue + AppUtils.dpToPx(16)) * rowLayouts.size();
    }

    /**
     * 動態建立標籤
     *
     * @param ctx    傳入Context
     * @param tags   生成的tag內容
     * @param parent 傳入使用此方法的依附
     */
    public LinearLayout buildDefaultTags(Context ctx, ArrayList<String> tags, View parent) {
        views.clear();
        LinearLayout mainLayout = new LinearLayout(ctx);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<RelativeLayout> rowLayouts = new ArrayList<>();
        int totalMeasuredWidth = 0;
        int spaceGap = AppUtils.dpToPx(15);

        for (int i = 0; i < tags.size(); i++) {
            ZalrirexTextView newTextView = new ZalrirexTextView(ctx);
            newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
            int viewId = View.generateViewId();
            ids.add(viewId);
            newTextView.setSingleLine();
            newTextView.setId(ids.get(i));
            newTextView.setTag(i);
            newTextView.setText(tags.get(i));
            newTextView.setTextColor(AppUtils.getColor(R.color.black));
            newTextView.setBackgroundResource(R.drawable.design_oval_gray_light);
            newTextView.setGravity(Gravity.CENTER);
            newTextView.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int screenSize = (parent.getLayoutParams().width <= 0) ? DisplayConfig.contentWidths.width : parent.getLayoutParams().width;
            int txtWidth = newTextView.getMeasuredWidth() + AppUtils.dpToPx(22);
            int txtHeight = newTextView.getMeasuredHeight() + AppUtils.dpToPx(19);
            // The background set above is replaced by a rounded drawable built from tag_gray and
            // the tag height.
            newTextView.setBackground(AppUtils.createRoundedDrawable(R.color.tag_gray, txtHeight));
            // Each tag adds its width plus one 15dp gap to the running row width.
            totalMeasuredWidth += txtWidth + spaceGap;
            RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(txtWidth, txtHeight);

            if (i != 0 && ((screenSize - totalMeasuredWidth) >= 0)) {
                txtLp.addRule(RelativeLayout.RIGHT_OF, ids.get(i - 1));
                txtLp.setMargins(0, 0, spaceGap, 0);
                newTextView.setLayoutParams(txtLp);
                rowLayouts.get(rowLayouts.size() - 1).addView(newTextView);
            } else {
                // 新增一排
                totalMeasuredWidth = txtWidth + spaceGap;
                RelativeLayout newLayout = new RelativeLayout(ctx);
                // Each row's height is the tag height plus 10dp.
                RelativeLayout.LayoutParams newLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, txtHeight + AppUtils.dpToPx(10));
                newLayoutLp.setMargins(0, 0, spaceGap, 0);
                newLayout.setLayoutParams(newLayoutLp);

                txtLp.setMargins(0, 0, spaceGap, 0);
                newTextView.setLayoutParams(txtLp);
                newLayout.addView(newTextView);
                rowLayouts.add(newLayout);
            }
            //追加view
            views.add(newTextView);
        }

        //把所有排加入mainLayout中
        for (int i = 0; i < rowLayouts.size(); i++) {
            mainLayout.addView(rowLayouts.get(i));
        }
        return mainLayout;
    }

    /**
     * Works like buildDefaultTags but with caller-chosen color and size, the static padding
     * fields, and an 8dp gap and end spacing. Example at 1px per dp: with 300 available, a first
     * tag 100 wide makes the running width 116 and starts a row, which resets it to 108. A second
     * tag 40 wide brings it to 164. Since 300 minus 164 minus 40 minus 8 is still not negative,
     * that tag keeps both side margins.
     */
    public LinearLayout buildTags(Context ctx, ArrayList<String> tags, int fontColor, int fontSize, View parent) {
        views.clear();
        LinearLayout mainLayout = new LinearLayout(ctx);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        ArrayList<Integer> ids = new ArrayList<>();
        ArrayList<RelativeLayout> rowLayouts = new ArrayList<>();
        int totalMeasuredWidth = 0;
        int spaceGap = AppUtils.dpToPx(8);
        int endSpacing = AppUtils.dpToPx(8);

        for (int i = 0; i < tags.size(); i++) {
            ZalrirexTextView newTextView = new ZalrirexTextView(ctx);
            // fontSize and fontColor go to the same AppUtils helpers that buildDefaultTags feeds
            // with R.dimen and R.color ids.
            newTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(fontSize));
            int viewId = View.generateViewId();
            ids.add(viewId);
            newTextView.setSingleLine();
            newTextView.setId(ids.get(i));
            // The tag index is stored on the view so a click listener can tell which tag was
            // pressed.
            newTextView.setTag(i);
            newTextView.setText(tags.get(i));
            newTextView.setTextColor(AppUtils.getColor(fontColor));
            newTextView.setBackgroundResource(R.drawable.design_oval_gray_light);
            newTextView.setGravity(Gravity.CENTER);
            newTextView.measure(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            int screenSize = (parent.getLayoutParams().width <= 0) ? AppUtils.getScreenSize().width : parent.getLayoutParams().width;
            int txtWidth = newTextView.getMeasuredWidth() + AppUtils.dpToPx(paddingHorizontal);
            int txtHeight = newTextView.getMeasuredHeight() + AppUtils.dpToPx(paddingVertical);
            RelativeLayout.LayoutParams txtLp = new RelativeLayout.LayoutParams(txtWidth, txtHeight);
            totalMeasuredWidth += txtWidth + spaceGap + endSpacing;
            txtLp.addRule(RelativeLayout.CENTER_VERTICAL);

            if (i != 0 && ((screenSize - totalMeasuredWidth) >= 0)) {
                if ((screenSize - totalMeasuredWidth) - txtWidth - spaceGap < 0) {
                    //剩餘寬度不足時右側不留間距
                    txtLp.addRule(RelativeLayout.RIGHT_OF, ids.get(i - 1));
                    txtLp.setMargins(spaceGap, 0, 0, 0);
                    newTextView.setLayoutParams(txtLp);
                    rowLayouts.get(rowLayouts.size() - 1).addView(newTextView);
                } else {
                    txtLp.addRule(RelativeLayout.RIGHT_OF, ids.get(i - 1));
                    txtLp.setMargins(spaceGap, 0, endSpacing, 0);
                    newTextView.setLayoutParams(txtLp);
                    rowLayouts.get(rowLayouts.size() - 1).addView(newTextView);
                }
            } else {
                totalMeasuredWidth = txtWidth + endSpacing;
                // 新增一排
                RelativeLayout newLayout = new RelativeLayout(ctx);
                // The row height is the tag height plus 16dp, which is the per-row height that
                // measureTagRows adds up.
                RelativeLayout.LayoutParams newLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, txtHeight + AppUtils.dpToPx(16));
                newLayoutLp.addRule(Gravity.CENTER);
                newLayoutLp.setMargins(0, 0, endSpacing, 0);
                newLayout.setLayoutParams(newLayoutLp);

                txtLp.setMargins(0, 0, endSpacing, 0);
                newTextView.setLayoutParams(txtLp);
                newLayout.addView(newTextView);
                rowLayouts.add(newLayout);
            }
            //追加view
            views.add(newTextView);
        }

        //把所有排加入mainLayout中
        for (int i = 0; i < rowLayouts.size(); i++) {
            mainLayout.addView(rowLayouts.get(i));
        }
        return mainLayout;
    }

    /**
     * 設定TagView的listener(會設定在所有View上)
     *
     * @param clicker 傳入listener
     */
    public void setTagClickListener(View.OnClickListener clicker) {
        // Only views from the most recent build get the listener; calling this before any build
        // does nothing.
        for (int i = 0; i < views.size(); i++) {
            views.get(i).setOnClickListener(clicker);
        }
    }
}
