/*
 * Shows the comments for the key passed in intentModel.textD. CommentListLoader fetches them; on
 * success the layout is filled, and then updateTitle picks the title and the bottom bar from
 * whether every comment is completed. On failure the title falls back to the order-comment text,
 * the bottom bar is hidden and the error is shown. Without a key, nothing is requested and the
 * title stays empty.
 */
package tw.com.zalrirex.shopping.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.base2.BaseActivity;

import app.comment.CommentListLoader;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import callback.ApiCallback;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OrderCommentItem;
import tw.com.zalrirex.shopping.contain_view.custom_layout.OrderCommentLayout;

public class OrderCommentActivity extends BaseActivity {
    private OrderCommentLayout orderCommentLayout;

    /**
     * true gives the review title with the bottom bar hidden; false gives the order-comment title
     * with the bottom bar shown.
     */
    private void updateTitle(boolean allCompleted) {
        titleText.setText(AppUtils.getString(allCompleted ? R.string.comment_review : R.string.order_comment));
        orderCommentLayout.setBottomRelativeLayoutShow(!allCompleted);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_comment);
        backLayout.setVisibility(View.VISIBLE);
        // The title is made visible here, but its text is set only once the comment request completes.
        titleText.setVisibility(View.VISIBLE);
        toolbar.setBackgroundResource(R.drawable.design_toolbar_border);
        orderCommentLayout = findViewById(R.id.order_comment_layout);
        orderCommentLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        if (intentModel != null) {
            if (intentModel.textD != null) {
                new CommentListLoader().loadSaleComments(intentModel.textD, new ApiCallback<OrderCommentItem>() {
                    @Override
                    public void onSuccess(OrderCommentItem result) {
                        orderCommentLayout.setData(result);
                        // The flag starts true, so an empty comment list counts as all completed.
                        // Three comments with one incomplete give false, and the bottom bar is
                        // shown.
                        boolean allCompleted = true;
                        for (int i = 0; i < result.comments.size(); i++) {
                            if (!result.comments.get(i).isCompleted) {
                                allCompleted = false;
                            }
                        }
                        updateTitle(allCompleted);
                    }

                    @Override
                    public void onError(String error) {
                        // The title matches the incomplete case, but here the bottom bar is hidden
                        // rather than shown.
                        titleText.setText(AppUtils.getString(R.string.order_comment));
                        orderCommentLayout.setBottomRelativeLayoutShow(false);
                        ToastHelper.showError(error);
                    }
                });
            }
        }

    }
}
