/*
 * Builds a white vertical list of rows, either logistics steps or return-tracking entries, and
 * stacks each new row below the previous one by its generated id. Once a list is filled, a second
 * pass styles each row by position: the first, the middle and the last rows each get a different
 * look, and a lone row gets its own. The row lists persist between calls, so clearViews must run
 * before new data is loaded; otherwise the new rows anchor to the old ones and get restyled along
 * with them.
 */
package app.order.view;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.KeyValuePair;
import tw.com.zalrirex.shopping.api.model.LogisticItem;
import tw.com.zalrirex.shopping.api.model.ReturnOrderItem;

import app.event.TextViewEvent;
import app.util2.AppUtils;

public class LogisticTrackView extends RelativeLayout {

	/**
	 * Scratch params, replaced for each row added; nothing reads the field afterwards.
	 */
	private LayoutParams params;
	private ArrayList<LogisticsItemView> logisticViews = new ArrayList<LogisticsItemView>();
	private ArrayList<ReturnStatusView> trackingViews = new ArrayList<ReturnStatusView>();

	public LogisticTrackView(Context context) {
		super(context);

		init();
	}

	/**
	 * A linear scan that returns true as soon as any item carries the given state, and false for
	 * an empty list.
	 */
	private boolean hasState(ArrayList<LogisticItem> items, int state) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).state == state)
				return true;
		}

		return false;
	}

	private void init() {
		setBackground();
	}

	private void setBackground() {
		setBackgroundColor(AppUtils.getColor(R.color.white));
	}

	/**
	 * With three rows, row 0 gets showActiveState, row 1 showPendingState and row 2
	 * showLastPendingState; a single row gets showCurrentState instead.
	 */
	private void updateLogisticLayouts() {
		int total = logisticViews.size();

		for (int i = 0; i < total; i++) {
			if (i == 0) {
				if (total == 1)
					logisticViews.get(i).showCurrentState();
				else
					logisticViews.get(i).showActiveState();
			} else if (i == total - 1) {
				logisticViews.get(i).showLastPendingState();
			} else {
				logisticViews.get(i).showPendingState();
			}
		}
	}

	private void addLogisticView(int index, LogisticsItemView logisticsItemView) {
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// index must equal the list size before the add, because the row at index - 1 is read from
		// the list as the anchor, and that row's id must already be set.
		if (index != 0)
			params.addRule(RelativeLayout.BELOW, logisticViews.get(index - 1).getId());

		logisticsItemView.setLayoutParams(params);
		logisticViews.add(logisticsItemView);
		addView(logisticsItemView);
	}

	/**
	 * Follows the same positional rule as the logistics rows: a lone row is idle; otherwise the
	 * first is finished, the last gets showHiddenDividerState and any rows between are active.
	 */
	private void updateTrackingLayouts() {
		int total = trackingViews.size();

		for (int i = 0; i < total; i++) {
			if (i == 0) {
				if (total == 1)
					trackingViews.get(i).showIdleState();
				else
					trackingViews.get(i).showFinishedState();
			} else if (i == total - 1) {
				trackingViews.get(i).showHiddenDividerState();
			} else {
				trackingViews.get(i).showActiveState();
			}
		}
	}

	private void addTrackingView(int index, ReturnStatusView returnStatus) {
		params = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		if (index != 0)
			params.addRule(RelativeLayout.BELOW, trackingViews.get(index - 1).getId());

		returnStatus.setLayoutParams(params);
		trackingViews.add(returnStatus);
		addView(returnStatus);
	}

	public void clearViews() {
		if (logisticViews != null || logisticViews.size() > 0) {
			for (int i = 0; i < logisticViews.size(); i++) {
				logisticViews.set(i, null);
			}
			logisticViews.clear();
		}

		if (trackingViews != null || trackingViews.size() > 0) {
			for (int i = 0; i < trackingViews.size(); i++) {
				trackingViews.set(i, null);
			}
			trackingViews.clear();
		}

		// After both lists are emptied, removeAllViews also detaches the rows from the layout, so
		// the next load starts from index 0 with nothing to anchor to.
		removeAllViews();
	}

	public void setData(ArrayList<KeyValuePair> trackingList) {
		// Any exception stops the loop and skips updateTrackingLayouts, leaving the rows added so
		// far on screen but unstyled.
		try {
			for (int i = 0; i < trackingList.size(); i++) {
				ReturnStatusView returnStatus = new ReturnStatusView(getContext());
				returnStatus.setId(View.generateViewId());
				// The pair is passed value first, then key.
				returnStatus.setTexts(trackingList.get(i).value, trackingList.get(i).key);
				addTrackingView(i, returnStatus);
			}

			updateTrackingLayouts();
		} catch (Exception e) {
		}
	}

	public void setLogisticData(ArrayList<LogisticItem> logistics) {
		try {
			for (int i = 0; i < logistics.size(); i++) {
				LogisticsItemView logisticsItemView = new LogisticsItemView(getContext());
				logisticsItemView.setId(View.generateViewId());

				// Each row is bound with true or false by its state. A 15 gets true only when some
				// item in the list has state 20, and a 40 only when one has 45. States 1, 20, 30,
				// 45, 47 and 50 get false, and any other state gets true. So states 1, 15, 20 bind
				// the 15 row with true, while 1, 15 alone bind it with false.
				switch (logistics.get(i).state) {
				case 1:
					logisticsItemView.bindItem(logistics.get(i), false);
					break;
				case 15:
					if (hasState(logistics, 20))
						logisticsItemView.bindItem(logistics.get(i), true);
					else
						logisticsItemView.bindItem(logistics.get(i), false);
					break;
				case 20:
					logisticsItemView.bindItem(logistics.get(i), false);
					break;
				case 30:
					logisticsItemView.bindItem(logistics.get(i), false);
					break;
				case 40:
					if (hasState(logistics, 45))
						logisticsItemView.bindItem(logistics.get(i), true);
					else
						logisticsItemView.bindItem(logistics.get(i), false);
					break;
				case 45:
					logisticsItemView.bindItem(logistics.get(i), false);
					break;
				case 47:
					logisticsItemView.bindItem(logistics.get(i), false);
					break;
				case 50:
					logisticsItemView.bindItem(logistics.get(i), false);
					break;
				default:
					logisticsItemView.bindItem(logistics.get(i), true);
					break;
				}

				addLogisticView(i, logisticsItemView);
			}

			// Styling runs once, after all rows exist, because the last row is known only when the
			// loop ends; an exception in the loop skips it.
			updateLogisticLayouts();
		} catch (Exception e) {
		}
	}

	public void setReturnData(final ReturnOrderItem returnOrderItem) {
		try {
			for (int i = 0; i < returnOrderItem.tracking.size(); i++) {
				final ReturnStatusView returnStatus = new ReturnStatusView(getContext());
				returnStatus.setId(View.generateViewId());
				returnStatus.setTexts(returnOrderItem.tracking.get(i).value, returnOrderItem.tracking.get(i).key);

				returnStatus.setWayBillLongClickListener(new OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						// The event is posted only when the shown return-number text contains this
						// item's returnNo; returning false leaves the long press unconsumed.
						if (returnStatus.getReturnNo().getText().toString().contains(returnOrderItem.returnNo)) {
							TextViewEvent event = new TextViewEvent(returnStatus.getReturnNo(), returnOrderItem.returnNo);
							event.postStickyEvent();
						}

						return false;
					}
				});

				addTrackingView(i, returnStatus);
			}

			updateTrackingLayouts();
		} catch (Exception e) {
		}
	}

}
