/*
 * Lets the user write a comment for each item of an order, with a send button pinned to the
 * bottom. setData builds the views, sorts orderItem.comments by sn in place and binds them to
 * CommentAdapter. It also builds commentList, one CreateComment per item in the same order and
 * carrying the same sn. Each row's CommentTextWatcher copies typed text into both lists at its
 * position. submitComments later picks entries by index from commentList and orderItem.comments,
 * sends them through CommentCreator behind a loading dialog, and finishes the activity on success.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.ResponseBody;

import callback.ApiCallback;
import app.comment.CommentCreator;
import app.dialog.LoadingDialog;
import config.DisplayConfig;
import logging.Logger;
import app.util2.AppUtils;
import app.util2.ToastHelper;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CreateComment;
import tw.com.zalrirex.shopping.api.model.OrderCommentDetailItem;
import tw.com.zalrirex.shopping.api.model.OrderCommentItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.CommentView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

public class OrderCommentLayout extends ZalrirexLoadingLayout {

	private ZalrirexRecyclerView recyclerView;
	private ZalrirexLinearLayoutManager layoutManager;
	private CommentAdapter adapter;
	private OrderCommentItem orderItem;
	private RelativeLayout bottomLayout;
	private ZalrirexTextView sendButton;
	/**
	 * Index-aligned with orderItem.comments after sorting. submitComments relies on this to match
	 * each entry with its item's isCompleted flag.
	 */
	private ArrayList<CreateComment> commentList = new ArrayList<>();

	public OrderCommentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void addBottomLayout() {
		bottomLayout = new RelativeLayout(getContext());
		bottomLayout.setId(View.generateViewId());
		bottomLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomLayout.setLayoutParams(params);
		addView(bottomLayout);
	}

	private void addSendButton() {
		sendButton = new ZalrirexTextView(getContext());
		sendButton.setId(View.generateViewId());
		sendButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
				AppUtils.getDimenPx(R.dimen.font_xx_large));
		sendButton.setTextColor(AppUtils.getColor(R.color.white));
		sendButton.setText(AppUtils.getString(R.string.send));
		sendButton.setBackground(AppUtils
				.createRoundedDrawableRes(R.color.zalrirex_brown,
						R.dimen.button_height));
		sendButton.setGravity(Gravity.CENTER);

		// The width is the display config's content width less the margin dimension, rounded up to
		// whole pixels.
		int buttonWidth = AppUtils.ceilToInt(
				DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
		int buttonHeight = AppUtils.getDimenPx(R.dimen.button_height);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				buttonWidth, buttonHeight);
		params.setMargins(0, AppUtils.dpToPx(5.0F), 0, AppUtils.dpToPx(5.0F));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		sendButton.setLayoutParams(params);
		sendButton.setOnClickListener(sc -> {
			onSendClicked(sc);
		});

		bottomLayout.addView(sendButton);
	}

	private void applyBackground() {
		setBackgroundColor(AppUtils.getColor(R.color.gray_line));
	}

	private void addRecyclerView() {
		recyclerView = new ZalrirexRecyclerView(getContext());

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// bottomLayout must already exist and have its generated id, or the ABOVE rule has no
		// anchor.
		params.addRule(RelativeLayout.ABOVE, bottomLayout.getId());

		recyclerView.setLayoutParams(params);
		addView(recyclerView);
	}

	/**
	 * The order matters: the button is added inside bottomLayout, and the list is anchored above
	 * it.
	 */
	private void setupViews() {
		applyBackground();
		addBottomLayout();
		addSendButton();
		addRecyclerView();
	}

	private void onSendClicked(View sc) {
		submitComments();
	}

	/**
	 * An entry is sent only when its trimmed text is non-empty and its item is not completed. For
	 * example, items [done, open, open] with texts "hi", "", "ok" send only index 2, and text made
	 * only of spaces is skipped. If nothing qualifies, a toast asks for content and no request is
	 * made.
	 */
	public void submitComments() {
		ArrayList<CreateComment> commentCompleted = new ArrayList<>();
		boolean anyNotCompleted = false;
		for (int i = 0; i < commentList.size(); i++) {
			if (commentList.get(i).content != null
					&& commentList.get(i).content.trim().length() > 0) {
				if (!orderItem.comments.get(i).isCompleted) {
					commentCompleted.add(commentList.get(i));
					anyNotCompleted = true;
				}
			}
		}

		if (!anyNotCompleted) {
			ToastHelper
					.show(AppUtils.getString(R.string.please_enter_comment_content));
		} else {
			// The dialog is shown before the request and dismissed in both callbacks.
			LoadingDialog loadingDialog = new LoadingDialog(getContext(),
					R.style.FullHeightDialog);
			loadingDialog.showIfActivityAlive(getContext());

			new CommentCreator().createComments(orderItem.orderNo,
					commentCompleted, new ApiCallback<ResponseBody>() {
						@Override
						public void onError(String errorMessage) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}

							ToastHelper.showError(errorMessage);
						}

						@Override
						public void onSuccess(ResponseBody result) {
							if (loadingDialog != null) {
								loadingDialog.dismiss();
							}

							ToastHelper
									.show(AppUtils
											.getString(
													R.string.post_comment_success));

							// After a successful post, the hosting activity is finished through
							// the application helper.
							ZalrirexApplication.finishActivity(OrderCommentLayout.this.getContext());
						}
					});
		}
	}

	public void setBottomRelativeLayoutShow(boolean show) {
		bottomLayout
				.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	public void setData(OrderCommentItem result) {
		try {
			setupViews();

			this.orderItem = result;
			// The sort must happen before the adapter and commentList are built, so that both
			// share the sorted order by index.
			Collections.sort(result.comments, new CommentSnComparator());

			Logger.log("mOrderCommentItem",
					new Gson().toJson(orderItem.comments));

			adapter = new CommentAdapter(orderItem.comments);
			layoutManager = new ZalrirexLinearLayoutManager(getContext());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);

			// Each CreateComment starts with only sn set. Its content is filled in later by the
			// text watcher.
			for (int i = 0; i < orderItem.comments.size(); i++) {
				CreateComment comment = new CreateComment();
				comment.sn = orderItem.comments
						.get(i).sn;
				commentList.add(comment);
			}

			removeProgressBar();

		} catch (Exception e) {
		}
	}

	/**
	 * Orders items by ascending sn using sn's own compareTo. Collections.sort never calls equals,
	 * so only compare affects the order.
	 */
	private class CommentSnComparator
			implements Comparator<OrderCommentDetailItem> {

		@Override
		public int compare(OrderCommentDetailItem lhs,
				OrderCommentDetailItem rhs) {
			return lhs.sn.compareTo(rhs.sn);
		}

		@Override
		public boolean equals(Object object) {
			return false;
		}
	}

	public class CommentAdapter extends
			RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

		private ArrayList<OrderCommentDetailItem> comments = new ArrayList<>();
		/**
		 * Computed once when the adapter is built and passed to every row.
		 */
		private boolean singleIncomplete = false;

		CommentAdapter(ArrayList<OrderCommentDetailItem> comments) {
			this.comments = comments;
			singleIncomplete = hasOnlyOneIncomplete(comments);
		}

		/**
		 * Examples: [done, open] gives a count of 1 and returns true, [open, open] returns false,
		 * and an empty list returns false.
		 */
		private boolean hasOnlyOneIncomplete(
				ArrayList<OrderCommentDetailItem> comments) {
			int count = 0;
			for (int i = 0; i < comments.size(); i++) {
				if (!comments.get(i).isCompleted) {
					count++;
				}
			}

			return count == 1;
		}

		@Override
		public int getItemCount() {
			return comments.size();
		}

		@Override
		public void onBindViewHolder(CommentViewHolder holder, int position) {
			try {
				// Holders are reused, so the view is reset before new data is bound.
				holder.commentView.reset();
				holder.commentView.setData(comments.get(position),
						singleIncomplete);
				// The watcher is tied to this bind's position, so text typed in the row goes to
				// that index in both lists.
				holder.commentView.getEditText().addTextChangedListener(
						new CommentTextWatcher(position, comments));

				// Only the last row hides its divider.
				if (position + 1 == comments.size()) {
					holder.commentView.hideDivider();
				}

			} catch (Exception e) {
			}
		}

		@Override
		public CommentViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_post_comment_list_design, null);
			return new CommentViewHolder(view);
		}

		public class CommentViewHolder extends RecyclerView.ViewHolder {

			private CommentView commentView;

			public CommentViewHolder(View itemView) {
				super(itemView);
				commentView = (CommentView) itemView
						.findViewById(R.id.post_comment_comment_view);
				commentView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
		}

	}

	private class CommentTextWatcher implements TextWatcher {

		int position;
		ArrayList<OrderCommentDetailItem> comments;

		public CommentTextWatcher(int position,
				ArrayList<OrderCommentDetailItem> comments) {
			this.position = position;
			this.comments = comments;
		}

		@Override
		public void beforeTextChanged(CharSequence sequence, int i, int i1,
				int i2) {

		}

		@Override
		public void onTextChanged(CharSequence sequence, int i, int i1,
				int i2) {
			// Stores the whole current text rather than the change. It goes into commentList,
			// which submitComments sends, and into the item the adapter binds.
			commentList.get(position).content = sequence.toString();
			comments.get(position).content = sequence.toString();
		}

		@Override
		public void afterTextChanged(Editable editable) {

		}
	}

}
