/*
 * Lists logistics or product messages in a RecyclerView inside a pull-to-refresh layout. setData
 * builds the background, refresh layout and list, wraps the messages in a new adapter, then stops
 * the refresh spinner and removes the loading bar. messageCategory, LOGISTICS unless
 * setMessageCenterGroupType changes it, picks the loader a pull uses, and onDataLoaded swaps the
 * list in place. Rows load their product image when attached to the window, clear it when
 * recycled, and only the last row shows its end text.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.listing.ItemListLoader;
import app.listing.OrderListLoader;
import app.util2.AppUtils;
import app.util2.ToastHelper;
import app.ui.view.SwipeRefreshController;

import callback.ApiCallback;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticsMessageDto;
import tw.com.zalrirex.shopping.contain_view.custom_view.NewsTypeLogisticsView;
import tw.com.zalrirex.shopping.enum_package.MessageCategory;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

/**
 * メッセージセンター 物流・商品メッセージ クラスです。
 */
public class NewsLogisticsLayout extends ZalrirexLoadingLayout {
    // リサイクラービュー
    private ZalrirexRecyclerView recyclerView;

    // 線形レイアウトマネージャ
    private ZalrirexLinearLayoutManager layoutManager;

    // アダプタ
    private LogisticsAdapter adapter;

    /**
     * Read each time a pull fires, so a change through setMessageCenterGroupType affects the next
     * refresh without rebuilding anything.
     */
    private MessageCategory messageCategory = MessageCategory.LOGISTICS;

    // スワイプリフレッシュコントローラー
    private SwipeRefreshController swipeRefreshController;

    // コンストラクター
    public NewsLogisticsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void setupRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        // The controller's refresh layout must already be added, so initSwipeRefresh runs before
        // this in setupContent.
        this.swipeRefreshController.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    private void initSwipeRefresh() {
        swipeRefreshController = new SwipeRefreshController();
        swipeRefreshController.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                // LOGISTICS reloads through ItemListLoader and PRODUCT through OrderListLoader.
                // Any other category loads nothing. A failure on either path stops the refresh
                // indicator and shows the error.
                switch (messageCategory) {
                    case LOGISTICS:
                        ItemListLoader itemListLoader = new ItemListLoader();
                        itemListLoader.load(new ApiCallback<ArrayList<LogisticsMessageDto>>() {
                            @Override
                            public void onSuccess(ArrayList<LogisticsMessageDto> response) {
                                onDataLoaded(response);
                            }

                            @Override
                            public void onFailure(String message) {
                                swipeRefreshController.stopRefreshing();
                                ToastHelper.showError(message);
                            }
                        });
                        break;
                    case PRODUCT:
                        OrderListLoader orderListLoader = new OrderListLoader();
                        orderListLoader.load(new ApiCallback<ArrayList<LogisticsMessageDto>>() {
                            @Override
                            public void onSuccess(ArrayList<LogisticsMessageDto> response) {
                                onDataLoaded(response);
                            }

                            @Override
                            public void onFailure(String message) {
                                swipeRefreshController.stopRefreshing();
                                ToastHelper.showError(message);
                            }
                        });
                        break;
                }
                return null;
            }
        });

        // Added to this layout before the list is put inside it.
        this.addView(swipeRefreshController.getSwipeRefreshLayout(getContext()));
    }

    /**
     * データ読み込み完了時の処理
     *
     * @param items 物流メッセージ
     */
    private void onDataLoaded(ArrayList<LogisticsMessageDto> items) {
        try {
            // The adapter comes from setData; the new list replaces the old one whole.
            adapter.items = items;

            // Redrawing re-binds every row, which clears each row's old items and moves the end
            // text to the new last row.
            adapter.notifyDataSetChanged();

            // swipe stop_refresh
            swipeRefreshController.stopRefreshing();

            // プログレスバーを削除
            this.removeProgressBar();
        } catch (Exception ex) {

        }
    }

    private void setupContent() {
        // 背景を設定する
        setupBackground();
        this.initSwipeRefresh();

        // リサイクラービューをセットアップします
        setupRecyclerView();
    }

    private void setupBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    public void setData(ArrayList<LogisticsMessageDto> response) {
        try {
            // Each call builds the refresh layout and list again, then a new adapter around the
            // given list.
            this.setupContent();

            this.adapter = new LogisticsAdapter(response);

            this.layoutManager = new ZalrirexLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.setAdapter(this.adapter);

            swipeRefreshController.stopRefreshing();

            this.removeProgressBar();
        } catch (Exception ex) {

        }
    }

    /**
     * Only changes which loader the next pull uses; the list already shown stays until that load
     * returns.
     */
    public void setMessageCenterGroupType(MessageCategory messageCategory) {
        this.messageCategory = messageCategory;
    }

    /**
     * 物流メッセージ アダプタです。
     */
    private class LogisticsAdapter extends RecyclerView.Adapter<LogisticsAdapter.LogisticsViewHolder> {
        // 各要素のデータを格納するアダプタで使用される Arraylist のデータセット
        ArrayList<LogisticsMessageDto> items = new ArrayList<>();

        // アダプタコンストラクタです
        LogisticsAdapter(ArrayList<LogisticsMessageDto> items) {
            this.items = items;
        }

        @Override
        public void onViewRecycled(LogisticsViewHolder holder) {
            try {
                // Releasing the image when a row is recycled pairs with loadProductImage in
                // onViewAttachedToWindow, so images are held only for rows attached to the window.
                holder.typeView.clearProductImage();
            } catch (Exception ex) {

            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(LogisticsViewHolder holder, int position) {
            try {
                // Clearing first keeps a reused row from showing anything left over from the item
                // it showed before.
                holder.typeView.clearItems();
                holder.typeView.setData(items.get(position));
                // Only the last position shows the end text; e.g. with 3 items, position 2 does.
                holder.typeView.setEndTextViewShow(position == items.size() - 1);
            } catch (Exception ex) {

            }
        }

        @Override
        public LogisticsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent; the holder sets the message view's layout params itself.
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_news_logistics_list_design, null);
            return new LogisticsViewHolder(view);
        }

        @Override
        public void onViewAttachedToWindow(LogisticsViewHolder holder) {
            super.onViewAttachedToWindow(holder);
            try {
                // RecyclerView binds a holder before attaching it, so the row already has its
                // message when it loads the image.
                holder.typeView.loadProductImage();
            } catch (Exception ex) {

            }
        }

        // ビューホルダー
        public class LogisticsViewHolder extends RecyclerView.ViewHolder {
            // メッセージビュー
            private NewsTypeLogisticsView typeView;

            // ビューホルダーコンストラクタ
            public LogisticsViewHolder(View view) {
                super(view);
                // メッセージビュー
                typeView = view.findViewById(R.id.news_logistics_news_type_view);

                // MATCH_PARENT width and WRAP_CONTENT height let each message row grow with its
                // content.
                typeView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
