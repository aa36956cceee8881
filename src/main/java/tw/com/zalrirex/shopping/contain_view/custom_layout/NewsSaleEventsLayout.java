/*
 * Shows a pull-to-refresh list of event messages. setData builds the view tree: a background, a
 * SwipeRefreshController whose refresh action reloads events through TicketListLoader, and a
 * recycler placed in its swipe layout. It then fills a new EventsAdapter with the given list. A
 * successful refresh passes the new list to onEventsLoaded, which swaps it into that same adapter.
 * Both paths store the first event's id through PreferenceStore and then stop the spinner and
 * remove the progress bar.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import callback.ApiCallback;
import app.listing.TicketListLoader;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.EventMessageDto;
import tw.com.zalrirex.shopping.contain_view.custom_view.NewsTypeEventView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;
import app.ui.view.SwipeRefreshController;
import app.util2.PreferenceStore;
import app.util2.AppUtils;
import app.util2.ToastHelper;

public class NewsSaleEventsLayout extends ZalrirexLoadingLayout {

	private SwipeRefreshController loader;
	private ZalrirexRecyclerView recyclerView;
	private ZalrirexLinearLayoutManager layoutManager;
	private EventsAdapter adapter;

	public NewsSaleEventsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Registers the action the controller runs when a refresh is triggered. On error only the
	 * spinner is stopped and a toast is shown, so the list already on screen stays as it was.
	 */
	private void loadEvents() {
		loader = new SwipeRefreshController();
		loader.setRefreshAction(getContext(), new Callable<Void>() {
			@Override
			public Void call() {
				new TicketListLoader()
						.load(new ApiCallback<ArrayList<EventMessageDto>>() {
							@Override
							public void onSuccess(
									ArrayList<EventMessageDto> result) {
								onEventsLoaded(result);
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

		addView(loader.getSwipeRefreshLayout(getContext()));
	}

	/**
	 * Requires setData to have run first, because the new list is written straight into the
	 * adapter it created. Only element 0's id is saved, and a null or empty list saves nothing.
	 */
	private void onEventsLoaded(ArrayList<EventMessageDto> result) {
		try {
			if (result != null && result.size() > 0) {
				PreferenceStore.Companion.saveNewMessageEventId(result.get(0).id);
			}

			adapter.events = result;
			adapter.notifyDataSetChanged();

			loader.stopRefreshing();
			removeProgressBar();

		} catch (Exception e) {
		}
	}

	/**
	 * The order matters: loadEvents creates loader, and addRecyclerView reads loader to get the
	 * swipe layout the list is added to.
	 */
	private void setupViews() {
		applyBackground();
		loadEvents();
		addRecyclerView();
	}

	private void applyBackground() {
		setBackgroundColor(AppUtils.getColor(R.color.gray_line));
	}

	private void addRecyclerView() {
		recyclerView = new ZalrirexRecyclerView(getContext());
		recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));

		loader.getSwipeRefreshLayout(getContext()).addView(recyclerView);
	}

	/**
	 * Entry point: builds the views, then attaches a fresh adapter and layout manager. For
	 * example, with three events, events[0].id is saved and only row 2 shows the end text.
	 */
	public void setData(ArrayList<EventMessageDto> result) {
		try {
			setupViews();

			if (result != null && result.size() > 0) {
				PreferenceStore.Companion.saveNewMessageEventId(result.get(0).id);
			}

			adapter = new EventsAdapter(result);
			layoutManager = new ZalrirexLinearLayoutManager(getContext());
			recyclerView.setLayoutManager(layoutManager);
			recyclerView.setAdapter(adapter);

			loader.stopRefreshing();
			removeProgressBar();

		} catch (Exception e) {
		}
	}

	/**
	 * Rows are bound from events by position, and each row's image follows its attach and recycle
	 * cycle.
	 */
	private class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.EventViewHolder> {

		ArrayList<EventMessageDto> events = new ArrayList<>();

		EventsAdapter(ArrayList<EventMessageDto> events) {
			this.events = events;
		}

		/**
		 * Paired with onViewAttachedToWindow: the image is cleared when a holder is recycled and
		 * loaded again when it is attached, so a reused row drops the previous event's image.
		 */
		@Override
		public void onViewRecycled(EventViewHolder holder) {
			try {
				holder.newsTypeView.clearImage();

			} catch (Exception e) {
			}
		}

		@Override
		public int getItemCount() {
			return events.size();
		}

		@Override
		public void onBindViewHolder(EventViewHolder holder, int position) {
			try {
				holder.newsTypeView.setData(events.get(position));
				// True only for the final row, for example position 2 of three events.
				holder.newsTypeView.setEndTextViewShow(position == events
						.size() - 1);

			} catch (Exception e) {
			}
		}

		@Override
		public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// Inflating with a null parent drops the root's XML layout params, so the holder sets
			// the inner view's params itself.
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.layout_news_events_list_design, null);
			return new EventViewHolder(view);
		}

		@Override
		public void onViewAttachedToWindow(EventViewHolder holder) {
			super.onViewAttachedToWindow(holder);

			try {
				holder.newsTypeView.loadImage();

			} catch (Exception e) {
			}
		}

		public class EventViewHolder extends RecyclerView.ViewHolder {

			private NewsTypeEventView newsTypeView;

			public EventViewHolder(View itemView) {
				super(itemView);

				newsTypeView = (NewsTypeEventView) itemView
						.findViewById(R.id.news_events_news_type_view);
				newsTypeView
						.setLayoutParams(new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT));
			}
		}

	}

}
