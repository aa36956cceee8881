/*
 * Shows a comment preview under a clickable header row on a white background. initViews adds the
 * list first and the header row second, both built in code with generated ids. showComments or
 * showNoComment then fills them from one comment item and a total count.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductCommentItem;

import app.util2.AppUtils;

public class ViewAllCommentView extends RelativeLayout {
    private CommentListView commentListView;
    private ZalrirexArrowListView arrowListView;

    public ViewAllCommentView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        initViews();
    }


    private void initViews() {
        applyBackground();
        addCommentList();
        addViewAllArrow();
    }


    private void addCommentList() {
        commentListView = new CommentListView(getContext());
        commentListView.setId(View.generateViewId());
        commentListView.hideDivider();

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The list starts 31dp down, leaving room for the header row that sits at the top of the
        // layout.
        layoutParams.setMargins(0, AppUtils.dpToPx(31.0F), 0, 0);
        commentListView.setLayoutParams(layoutParams);

        addView(commentListView);

    }


    private void addViewAllArrow() {
        arrowListView = new ZalrirexArrowListView(getContext());
        arrowListView.setId(View.generateViewId());
        arrowListView.setZalrirexArrowListView(R.color.transparent);
        arrowListView.layoutTextWithLeftMargin();
        // Passes a dimen resource id, not a size; the arrow size below is a plain number.
        arrowListView.setTextSize(R.dimen.font_xs_large);
        arrowListView.setArrowTextViewVisible(true);
        arrowListView.setArrowTextViewTextSize(R.dimen.font_large);
        arrowListView.setArrowTextViewText(AppUtils.getString(R.string.view_all));
        arrowListView.setArrowTextViewColor(AppUtils.getColor(R.color.black));
        arrowListView.setArrowSize(17);
        arrowListView.alignRightContainer();
        arrowListView.setImage(R.drawable.ic_arrow_right_black);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50.0F));
        arrowListView.setLayoutParams(layoutParams);

        addView(arrowListView);
    }


    private void applyBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }



    /**
     * The title is the comment label followed by the count in parentheses, e.g. count 12 gives the
     * label plus "(12)"; only the single item passed in is shown, with its details hidden.
     */
    public void showComments(int count, ProductCommentItem productCommentItem) {
        try {
            arrowListView.setIconAndText(0, AppUtils.getString(R.string.comment_sale) + "(" + count + ")");
            commentListView.setData(productCommentItem);
            commentListView.hideDetails();
        } catch (Exception ignore) {}
    }


    /**
     * Hides the list, arrow text and arrow icon; showComments does not make them visible again, so
     * a view switched here stays in the empty state.
     */
    public void showNoComment() {
        try {
            arrowListView.setIconAndText(0, AppUtils.getString(R.string.product_detail_no_comment));
            arrowListView.setArrowTextViewVisible(false);
            arrowListView.hideArrowIcon();
            commentListView.setVisibility(GONE);
        } catch (Exception ignore) {}
    }


    /**
     * The listener is set on the whole header row, not only on its arrow text.
     */
    public void setViewAllOnClickListener(OnClickListener onClickListener) {
        arrowListView.setOnClickListener(onClickListener);
    }
}
