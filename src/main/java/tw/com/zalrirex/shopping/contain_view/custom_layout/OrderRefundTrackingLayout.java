/*
 * Shows a refund's status and tracking steps in a scroll view inside a pull-to-refresh layout.
 * setOrder builds the views, stores orderId and renders the given result through setItem. A
 * refresh fetches the tracking again through RefundTrackingTask using the stored orderId and sends
 * a successful result through the same setItem. setItem always resets first; it shows the status
 * header only when the result reports success and fills the tracking view from result.trackings.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import app.order.view.LogisticTrackView;
import app.order.view.StatusInfoView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import callback.ApiCallback;
import order.RefundTrackingTask;
import app.ui.view.NoOverscrollScrollView;
import app.ui.view.SwipeRefreshController;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.KeyValuePair;
import tw.com.zalrirex.shopping.api.model.OrderRefundTrackingItem;

public class OrderRefundTrackingLayout extends ZalrirexLoadingLayout {

	private String orderId;
	private SwipeRefreshController loader;
	private NoOverscrollScrollView container;
	private RelativeLayout contentLayout;
	private RelativeLayout headerLayout;
	private StatusInfoView statusView;
	private LogisticTrackView trackingView;

	public OrderRefundTrackingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void applyBackground() {
		setBackgroundColor(AppUtils.getColor(R.color.gray_line));
	}

	private void addTrackingView() {
		trackingView = new LogisticTrackView(getContext());
		trackingView.setId(View.generateViewId());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.BELOW, headerLayout.getId());
		params.setMargins(0, AppUtils.dpToPx(10.0F), 0, 0);
		trackingView.setLayoutParams(params);
		contentLayout.addView(trackingView);
	}

	private void addContainer() {
		container = new NoOverscrollScrollView(getContext());
		container.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		loader.getSwipeRefreshLayout(getContext()).addView(container);

		contentLayout = new RelativeLayout(getContext());
		contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		container.addView(contentLayout);
	}

	private void addHeaderLayout() {
		headerLayout = new RelativeLayout(getContext());
		headerLayout.setId(View.generateViewId());
		headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		contentLayout.addView(headerLayout);
	}

	private void loadRefund() {
		// The refresh action reads orderId when it runs, so it uses the value setOrder stored
		// after this setup.
		loader = new SwipeRefreshController();
		loader.setRefreshAction(getContext(), new Callable<Void>() {
			@Override
			public Void call() {
				new RefundTrackingTask()
						.fetchRefundTracking(orderId,
								new ApiCallback<OrderRefundTrackingItem>() {
									@Override
									public void onSuccess(
											OrderRefundTrackingItem result) {
										setItem(result);
									}

									@Override
									public void onError(String errorMessage) {
										loader.stopRefreshing();
										ToastHelper.showError(errorMessage);
									}
								});
				return null;
			}
		});

		// loader is created here, so this must run before addContainer, which nests the scroll
		// view in loader's swipe layout.
		addView(loader.getSwipeRefreshLayout(getContext()));
	}

	private void addStatusView() {
		statusView = new StatusInfoView(getContext());
		statusView.setId(View.generateViewId());
		// Hidden until a result with success set arrives.
		statusView.setVisibility(GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				AppUtils.dpToPx(120.0F));
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		statusView.setLayoutParams(params);
		headerLayout.addView(statusView);
	}

	private void setItem(OrderRefundTrackingItem result) {
		try {
			// Resetting first hides a status left by an earlier result when the new result is not
			// a success.
			reset();
			if (result.success) {
				String part1Text = AppUtils
						.getString(R.string.refund_already) + " ";
				String part2Text = AppUtils
						.getString(R.string.dollar_sign_nt);

				// The small-text span covers exactly the currency part. For example, if part1Text
				// has 4 characters including its space and part2Text has 3, the span is 4 to 7,
				// and the formatted amount after a further space keeps normal size.
				SpannableString string = AppUtils.createSmallTextSpan(
						part1Text.length(),
						part1Text.length() + part2Text.length(),
						part1Text + part2Text + " "
								+ AppUtils.formatNumberWithComma(
										result.amount));

				statusView.setTitleAndContent(string,
						result.paymentSource);

				statusView.setVisibility(VISIBLE);
			}

			// The tracking entries are copied one by one into the list type that the tracking
			// view's setData takes.
			ArrayList<KeyValuePair> items = new ArrayList<>();
			for (int i = 0; i < result.trackings.size(); i++) {
				items.add(result.trackings.get(i));
			}

			trackingView.setData(items);

			loader.stopRefreshing();
			removeProgressBar();

		} catch (Exception e) {
		}
	}

	/**
	 * Each step needs the one before it: loader before the container, the container before the
	 * header, and the header's id before the tracking view's BELOW rule.
	 */
	private void setupViews() {
		applyBackground();
		loadRefund();
		addContainer();
		addHeaderLayout();
		addStatusView();
		addTrackingView();
	}

	public void setOrder(String orderId, OrderRefundTrackingItem result) {
		try {
			setupViews();

			// Stored before setItem, so any later refresh uses this order.
			this.orderId = orderId;
			setItem(result);

		} catch (Exception e) {
		}
	}

	/**
	 * Hides the status and clears the tracking rows, and needs setupViews to have run first.
	 */
	public void reset() {
		statusView.setVisibility(GONE);
		trackingView.clearViews();
	}

}
