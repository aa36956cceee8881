/*
 * Shows an online account screen: a balance header above a list made of one option row followed by
 * order rows, all inside a pull-to-refresh layout. The constructor builds the view tree once.
 * setData installs a fresh scroll listener, passes the amount to the header and hands the account
 * to AccountAdapter. positions is shared between this class and the adapter and holds one view
 * type per row. The layout fetches nothing itself; refreshing runs whatever callable
 * setRefreshListener supplies, and new data arrives only through setData.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.OnlineAccount;
import tw.com.zalrirex.shopping.api.model.OnlineAccountItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.AccountOptionView;
import tw.com.zalrirex.shopping.contain_view.custom_view.AccountOrderItemTextView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;
import app.ui.view.SwipeRefreshController;
import app.util2.AppUtils;
import app.util2.ToastHelper;
import app.order.view.AccountBalanceView;

public class OnlineAccountLayout extends ZalrirexLoadingLayout {

	private SwipeRefreshController loader;
	private RelativeLayout container;
	private AccountBalanceView headerView;
	private ZalrirexRecyclerView recyclerView;
	private AccountAdapter adapter;
	/**
	 * One entry per row, where 0 is the option row and 1 an order row. setAccount fills it, and
	 * its size is the adapter's item count.
	 */
	private ArrayList<Integer> positions = new ArrayList<>();
	private ScrollListener scrollListener;

	public OnlineAccountLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}

	private ZalrirexRecyclerView createRecyclerView() {
		ZalrirexRecyclerView view = new ZalrirexRecyclerView(getContext());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// setupViews gives headerView a generated id before it calls this method, so the BELOW
		// rule has a valid anchor.
		params.addRule(RelativeLayout.BELOW, headerView.getId());

		view.setLayoutParams(params);
		// ScrollListener casts the layout manager to ZalrirexLinearLayoutManager, so the list must
		// keep this type.
		view.setLayoutManager(new ZalrirexLinearLayoutManager(getContext()));
		return view;
	}

	/**
	 * The swipe layout is created and added first, because container and the list are nested
	 * inside it. The header must have its id before createRecyclerView runs.
	 */
	private void setupViews() {
		loader = new SwipeRefreshController();
		addView(loader.getSwipeRefreshLayout(getContext()));

		container = new RelativeLayout(getContext());
		container.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		loader.getSwipeRefreshLayout(getContext()).addView(container);

		headerView = new AccountBalanceView(getContext());
		headerView.setId(View.generateViewId());
		headerView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));
		container.addView(headerView);

		adapter = new AccountAdapter();
		recyclerView = createRecyclerView();
		recyclerView.setAdapter(adapter);
		container.addView(recyclerView);
	}

	public void setData(OnlineAccount account) {
		try {
			// The old listener is removed first, so repeated setData calls leave only the newest
			// one attached. The new listener starts with refreshEnabled set to true.
			if (scrollListener != null) {
				recyclerView.removeOnScrollListener(scrollListener);
			}

			scrollListener = new ScrollListener();
			recyclerView.addOnScrollListener(scrollListener);

			headerView.setData(account.amount);
			// setAccount inserts a placeholder into account.details itself, so the caller's object
			// gains an extra first element.
			adapter.setAccount(account);

			loader.stopRefreshing();
			removeProgressBar();

		} catch (Exception e) {
		}
	}

	/**
	 * The supplied callable is what a refresh runs. Without this call, pulling to refresh starts
	 * no action from this layout.
	 */
	public void setRefreshListener(Callable<Void> callable) {
		loader.setRefreshAction(getContext(), callable);
	}

	// Pull-to-refresh is only enabled while the list sits at its very top.
	public class ScrollListener extends RecyclerView.OnScrollListener {
		/**
		 * Records whether the swipe layout was last enabled, so it is disabled only once per move
		 * away from the top instead of on every scroll event.
		 */
		boolean refreshEnabled = true;
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			LinearLayoutManager layoutManager = ((ZalrirexLinearLayoutManager) OnlineAccountLayout.this.recyclerView
					.getLayoutManager());
			try {
				// Any scroll first disables pull-to-refresh. The check below turns it back on only
				// at the very top.
				if (refreshEnabled) {
					loader.getSwipeRefreshLayout(getContext())
							.setEnabled(false);
					refreshEnabled = false;
				}

				int firstVisiblePosition = layoutManager
						.findFirstVisibleItemPosition();
				// Both conditions are needed. For example, if item 0 is first visible but its top
				// is at -20 after a partial scroll, refresh stays off until the list returns fully
				// to top 0.
				if (layoutManager.findViewByPosition(
						firstVisiblePosition).getTop() == 0
						&& firstVisiblePosition == 0) {
					refreshEnabled = true;
					loader.getSwipeRefreshLayout(getContext())
							.setEnabled(true);
				}

			} catch (Exception e) {

			}

		}
	}

	private class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		/**
		 * Starts as an empty account until setAccount replaces it.
		 */
		private OnlineAccount account = new OnlineAccount();

		@Override
		public int getItemCount() {
			return positions.size();
		}

		@Override
		public int getItemViewType(int position) {
			return positions.get(position);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			try {
				// Type-0 holders get the apply and record handlers. Every other holder is an order
				// row bound to account.details at the same position, which lines up because
				// details[0] is the placeholder.
				if (holder instanceof OptionViewHolder) {
					((OptionViewHolder) holder).optionView
							.setApplyOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (ClickThrottle.allowSlowClick()) {
										// Settling needs a positive amount. If bank accounts
										// exist, the first is preselected and the settle page
										// opens; otherwise the bank-account edit page opens
										// instead.
										if (account.amount > 0) {
											if (account.bankAccounts != null
													&& account.bankAccounts
															.size() > 0) {
												account.selectAccountByIndex(0);
												new Navigator()
														.openApplyForSettle(
																getContext(),
																account);
											} else {
												new Navigator()
														.openEditBankAccount(
																getContext(),
																account, true,0);
											}

										} else {
											ToastHelper.show(AppUtils
													.getString(
															R.string.no_money_in_online_account));
										}
									}
								}
							});

					((OptionViewHolder) holder).optionView
							.setRecordOnClickListener(
									new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											if (ClickThrottle
													.allowSlowClick()) {
												// The history page opens only when hasRecord is set;
												// otherwise a toast says there is no record.
												if (account.hasRecord) {
													new Navigator().openPage(
															getContext(),
															PageType.SETTLE_HISTORY);

												} else {
													ToastHelper.show(
															AppUtils.getString(
																	R.string.no_record_in_online_account));
												}
											}
										}
									});

				} else {
					((OrderItemViewHolder) holder).orderItemView
							.setData(account.details.get(position));
					((OrderItemViewHolder) holder).orderItemView
							.setOnClickListener(
									new OrderItemClickListener(position));
				}

			} catch (Exception e) {
			}
		}

		/**
		 * Keeps the position from bind time. onClick checks it against details.size() again and
		 * needs a non-empty orderNo, so a row without an order number does nothing.
		 */
		private class OrderItemClickListener implements View.OnClickListener {

			private int position = 0;

			public OrderItemClickListener(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (ClickThrottle.allowSlowClick()) {
					if (position < account.details.size()) {
						if (account.details
								.get(position).orderNo != null
								&& !account.details
										.get(position).orderNo.isEmpty()) {
                            new Navigator().openOrderDetail(getContext(),account.details
                                    .get(position).orderNo);
						}
					}
				}

			}

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Type 0 inflates the option layout, and any other type inflates an order item.
			if (viewType == 0) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_online_account_list_design, null);
				return new OptionViewHolder(view);

			} else {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_online_account_order_item_list_design, null);
				return new OrderItemViewHolder(view);

			}
		}

		public class OrderItemViewHolder extends RecyclerView.ViewHolder {

			private AccountOrderItemTextView orderItemView;

			public OrderItemViewHolder(View itemView) {
				super(itemView);

				orderItemView = (AccountOrderItemTextView) itemView
						.findViewById(
								R.id.online_account_account_order_item_text_view);

			}
		}

		public class OptionViewHolder extends RecyclerView.ViewHolder {

			private AccountOptionView optionView;

			public OptionViewHolder(View itemView) {
				super(itemView);

				optionView = (AccountOptionView) itemView
						.findViewById(R.id.online_account_account_option_view);

			}
		}

		/**
		 * Because of the placeholder, each adapter position is also a details index. For example,
		 * with orders a and b, details becomes [placeholder, a, b] and positions becomes [0, 1,
		 * 1], giving three rows where row 2 binds b.
		 */
		public void setAccount(OnlineAccount account) {
			positions.clear();
			// Placeholder entry for the option header row.
			account.details.add(0, new OnlineAccountItem());

			this.account = account;
			// View type 0 is the option header, 1 an order item.
			for (int i = 0; i < this.account.details
					.size(); i++) {
				positions.add(i == 0 ? 0 : 1);
			}

			notifyDataSetChanged();
		}
	}
}
