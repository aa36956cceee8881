/*
 * Shows a row or column of small rounded dots that mark the current page. populateDots rebuilds
 * every dot, puts each one 10dp after the one before, and marks the first as selected. setPoint
 * then repaints all dots so that only the given index looks selected. The color fields hold
 * resource IDs that are resolved each time a drawable is built, so a color change affects only
 * drawables made after it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;

import app.util2.AppUtils;

public class PageIndicatorView extends RelativeLayout {

    /**
     * These are color resource IDs, not color values; each goes through AppUtils.getColor whenever
     * a dot drawable is built.
     */
    private int selectedColor = R.color.deep_gray;
    private int unselectedColor = R.color.white;
    /**
     * This dp value is used both as each dot's side length and as its corner radius.
     */
    private int dotCornerRadius = 6;
    private ArrayList<ImageView> dots = new ArrayList<>();
    private LayoutParams layoutParams;

    public PageIndicatorView(Context context) {
        super(context);
    }

    private GradientDrawable createUnselectedDrawable(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dpToPx(dotCornerRadius));
        gradientDrawable.setColor(AppUtils.getColor(unselectedColor));
        return gradientDrawable;
    }

    private GradientDrawable createSelectedDrawable(){
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(AppUtils.dpToPx(dotCornerRadius));
        gradientDrawable.setColor(AppUtils.getColor(selectedColor));
        return gradientDrawable;
    }

    public void populateDots(int dotCount, boolean isVertical){
        // Clearing both the list and the child views first keeps dots.get(i - 1) below pointing at
        // the dot made in the previous pass. A dotCount of zero or less leaves the view empty.
        dots.clear();
        removeAllViews();

        for (int i = 0; i < dotCount; i++)
        {
            ImageView imageView = new ZalrirexImageView(getContext());
            imageView.setId(View.generateViewId());
            layoutParams = new LayoutParams(
                    AppUtils.dpToPx(dotCornerRadius),
                    AppUtils.dpToPx(dotCornerRadius));
            if (i != 0)
            {
                if (isVertical){
                    layoutParams.setMargins(0,AppUtils.dpToPx(10), 0,0);
                    // Each dot is anchored to the one before it, so the first dot's position fixes
                    // the whole line.
                    layoutParams.addRule(RelativeLayout.BELOW, dots.get(i-1).getId());
                } else {
                    layoutParams.setMargins(AppUtils.dpToPx(10),0,0,0);
                    layoutParams.addRule(RIGHT_OF, dots.get(i-1).getId());
                }
                imageView.setBackground(createUnselectedDrawable());
            }else {
                // Only index 0 starts selected, which matches setPoint(0).
                imageView.setBackground(createSelectedDrawable());
            }
            imageView.setLayoutParams(layoutParams);
            dots.add(imageView);
            addView(dots.get(i));
        }
    }

    public void clearDots(){
        for (int i = 0; i < dots.size(); i++){
            if (dots.get(i) != null){
                dots.get(i).setBackground(null);
                // The slot is nulled before the list is cleared; the views themselves are detached
                // by removeAllViews below.
                dots.set(i, null);
            }
        }

        dots.clear();
        removeAllViews();

    }

    public void setPoint(int position){
        // Every dot gets a new drawable. A position outside 0 to size-1 leaves all dots
        // unselected, and an empty list does nothing.
        for (int i = 0; i < dots.size(); i++)
        {
            dots.get(i).setBackground(null);
            if (i == position){
                dots.get(i).setBackground(createSelectedDrawable());
            } else {
                dots.get(i).setBackground(createUnselectedDrawable());
            }

        }
    }

    public void setSelectColor(int selectColor){
        // Takes effect only on the next setPoint or populateDots; existing dots keep the drawables
        // they already have.
        this.selectedColor = selectColor;
    }

    public void setUnSelectColor(int unSelectColor){
        this.unselectedColor = unSelectColor;
    }

}
