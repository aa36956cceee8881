/*
 * Lays out two magazine items side by side on white. A full-width, horizontally centred content
 * row holds a left and a right MagazineItemView, each half the display's content width, with the
 * right one aligned to the right edge. A 20dp strip sits below that row. bindData fills each side
 * on its own and logs any bind failure. refresh resets the row's params and clears both items so
 * the view can be reused. clearViews releases and nulls every part, after which the null checks in
 * refresh, bindData and the listener setters make those calls do nothing.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import config.DisplayConfig;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MagazineListModel;

import app.order.view.MagazineItemView;

import static app.util2.AppUtils.ceilToInt;
import static app.util2.AppUtils.dpToPx;
import static app.util2.AppUtils.getColor;

public class DoubleMagazineItemImageView extends RelativeLayout {

    private MagazineItemView leftView;
    private MagazineItemView rightView;

    private RelativeLayout bottomLayout;
    private RelativeLayout contentLayout;

    public DoubleMagazineItemImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initViews();
    }

    /**
     * Gets a generated id and sits BELOW the given view; its width wraps its content and its
     * height is fixed at 20dp.
     */
    private RelativeLayout createBelowLayout(int belowId) {
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setId(generateViewId());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(20));
        params.addRule(RelativeLayout.BELOW, belowId);
        relativeLayout.setLayoutParams(params);
        return relativeLayout;
    }

    private MagazineItemView createLeftItem() {
        MagazineItemView magazineItemView = new MagazineItemView(getContext());
        magazineItemView.setId(generateViewId());
        // Half of DisplayConfig.contentWidths.width, passed through ceilToInt; a width of 1080
        // gives 540. With no alignment rule the item sits at the top left.
        LayoutParams params = new LayoutParams(ceilToInt(DisplayConfig.contentWidths.width / 2), LayoutParams.WRAP_CONTENT);
        magazineItemView.setLayoutParams(params);
        return magazineItemView;
    }

    private MagazineItemView createRightItem() {
        MagazineItemView magazineItemView = new MagazineItemView(getContext());
        magazineItemView.setId(generateViewId());
        LayoutParams params = new LayoutParams(ceilToInt(DisplayConfig.contentWidths.width / 2), LayoutParams.WRAP_CONTENT);
        // ALIGN_PARENT_RIGHT is the only difference from createLeftItem, so the two halves
        // together span the row.
        params.addRule(ALIGN_PARENT_RIGHT);
        magazineItemView.setLayoutParams(params);
        return magazineItemView;
    }

    public void initViews() {
        setBackgroundColor(getColor(R.color.white));

        // The row must exist and have its id before createBelowLayout, which anchors the bottom
        // strip BELOW that id.
        contentLayout = createContentLayout();
        addView(contentLayout);

        leftView = createLeftItem();
        contentLayout.addView(leftView);

        rightView = createRightItem();
        contentLayout.addView(rightView);

        bottomLayout = createBelowLayout(contentLayout.getId());
        addView(bottomLayout);
    }

    /**
     * Releases each item before detaching its children, then empties the row. initViews is not
     * called again, so the view stays empty afterwards.
     */
    public void clearViews() {
        if (bottomLayout != null) {
            bottomLayout.removeAllViews();
            bottomLayout = null;
        }

        if (leftView != null) {
            leftView.release();
            leftView.removeAllViews();
            leftView = null;
        }

        if (rightView != null) {
            rightView.release();
            rightView.removeAllViews();
            rightView = null;
        }

        if (contentLayout != null) {
            contentLayout.removeAllViews();
            contentLayout = null;
        }
    }

    /**
     * Rebuilds the same params as createContentLayout, which drops any 25dp top margin that
     * setContentMargin added.
     */
    public void refresh() {
        if (contentLayout != null) {
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            contentLayout.setLayoutParams(params);
        }

        if (leftView != null) {
            leftView.clearContent();
            leftView.setBackground(null);
        }

        if (rightView != null) {
            rightView.clearContent();
            rightView.setBackground(null);
        }
    }

    /**
     * A null model skips its side and leaves whatever that side showed before. The left item is
     * bound with true and the right with false.
     */
    public void bindData(MagazineListModel leftModel, MagazineListModel rightModel) {
        if (leftModel != null) {
            try {
                if (leftView != null)
                    leftView.bind(leftModel, true);
            } catch (Exception e) {
                // Each side has its own try, so a failure binding the left item does not stop the
                // right one from binding.
                Log.e("DoubleMagazineItemImage", "Failed to bind left magazine item", e);
            }
        }

        if (rightModel != null) {
            try {
                if (rightView != null)
                    rightView.bind(rightModel, false);
            } catch (Exception e) {
                Log.e("DoubleMagazineItemImage", "Failed to bind right magazine item", e);
            }
        }
    }

    public RelativeLayout createContentLayout() {
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setId(View.generateViewId());
        // The same params that refresh builds.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        layout.setLayoutParams(params);
        return layout;
    }

    /**
     * Replaces the row's params with a 25dp top margin; a later refresh removes that margin.
     */
    public void setContentMargin() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_HORIZONTAL);
        params.setMargins(0, dpToPx(25), 0, 0);
        contentLayout.setLayoutParams(params);
    }

    /**
     * Does nothing once clearViews has nulled the item.
     */
    public void setLeftViewOnClickListener(View.OnClickListener onClickListener) {
        if (leftView != null)
            leftView.setViewOnClickListener(onClickListener);
    }

    public void setRightViewOnClickListener(View.OnClickListener onClickListener) {
        if (rightView != null)
            rightView.setViewOnClickListener(onClickListener);
    }


}
