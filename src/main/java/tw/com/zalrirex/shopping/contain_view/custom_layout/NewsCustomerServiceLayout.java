/*
 * Lists customer-service notification messages in a RecyclerView inside a pull-to-refresh layout.
 * setData builds the background, refresh layout and list, wraps the given messages in a new
 * adapter, then stops the refresh spinner and removes the loading bar. A pull reloads through
 * CouponListLoader, and onDataLoaded swaps the adapter's list in place and redraws. Only the last
 * row is told to show its end text.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.listing.CouponListLoader;
import app.util2.AppUtils;
import app.util2.ToastHelper;
import app.ui.view.SwipeRefreshController;

import callback.ApiCallback;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.NotificationMessageDto;
import tw.com.zalrirex.shopping.contain_view.custom_view.NewsTypeCustomerServiceView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

/**
 * メッセージセンター カスタマーサービス クラスです。
 */
public class NewsCustomerServiceLayout extends ZalrirexLoadingLayout {
    // リサイクラービュー
    private ZalrirexRecyclerView recyclerView;

    // 線形レイアウトマネージャ
    private ZalrirexLinearLayoutManager layoutManager;

    // アダプタ
    private NewsCustomerServiceAdapter adapter;

    // スワイプリフレッシュコントローラー
    private SwipeRefreshController swipeRefreshController;

    // コンストラクター
    public NewsCustomerServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initSwipeRefresh() {
        swipeRefreshController = new SwipeRefreshController();
        swipeRefreshController.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                // A refresh reloads through CouponListLoader. Success goes to onDataLoaded, and a
                // failure stops the refresh indicator and shows the error.
                CouponListLoader couponListLoader = new CouponListLoader();
                couponListLoader.load(new ApiCallback<ArrayList<NotificationMessageDto>>() {
                    @Override
                    public void onSuccess(ArrayList<NotificationMessageDto> response) {
                        onDataLoaded(response);
                    }

                    @Override
                    public void onFailure(String message) {
                        swipeRefreshController.stopRefreshing();
                        ToastHelper.showError(message);
                    }
                });
                return null;
            }
        });

        // The refresh layout is added here and setupRecyclerView then puts the list inside it, so
        // this has to run first.
        this.addView(swipeRefreshController.getSwipeRefreshLayout(getContext()));
    }

    /**
     * データ読み込み完了時の処理
     *
     * @param items 通知メッセージ
     */
    private void onDataLoaded(ArrayList<NotificationMessageDto> items) {
        // The adapter is created in setData right after setupContent installs the refresh action,
        // so a pull after setData finds it; the new list replaces the old one whole.
        adapter.items = items;

        // Redrawing every row also moves the end text to the new last row.
        adapter.notifyDataSetChanged();

        // swipe stop_refresh
        swipeRefreshController.stopRefreshing();

        // プログレスバーを削除
        this.removeProgressBar();
    }

    private void setupContent() {
        // 背景を設定する
        setupBackground();
        initSwipeRefresh();

        // リサイクラービューをセットアップします
        setupRecyclerView();
    }

    private void setupBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void setupRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        swipeRefreshController.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    public void setData(ArrayList<NotificationMessageDto> response) {
        try {
            // リサイクラービューをセットアップします
            this.setupContent();

            // Each call builds a fresh adapter that keeps the given list object itself as its
            // items.
            this.adapter = new NewsCustomerServiceAdapter(response);

            this.layoutManager = new ZalrirexLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            // アダプタをセットする
            recyclerView.setAdapter(this.adapter);

            // Stops any refresh spinner and removes the loading bar once the list is in place.
            swipeRefreshController.stopRefreshing();

            this.removeProgressBar();
        } catch (Exception ex) {

        }
    }

    /**
     * カスタマーサービス アダプタです。
     */
    private class NewsCustomerServiceAdapter extends RecyclerView.Adapter<NewsCustomerServiceAdapter.NewsCustomerServiceViewHolder> {
        // 各要素のデータを格納するアダプタで使用される Arraylist のデータセット
        ArrayList<NotificationMessageDto> items = new ArrayList<>();

        // アダプタコンストラクタです
        NewsCustomerServiceAdapter(ArrayList<NotificationMessageDto> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(NewsCustomerServiceViewHolder holder, int position) {
            // A row whose binding throws keeps what it showed before; the error does not reach the
            // RecyclerView.
            try {
                // リストアイテム
                holder.typeView.setData(items.get(position));
                // Only the last position shows the end text; e.g. with 5 items, position 4 does.
                holder.typeView.setEndTextViewShow(position == items.size() - 1);
            } catch (Exception ex) {

            }
        }

        @Override
        public NewsCustomerServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the holder sets MATCH_PARENT width and WRAP_CONTENT
            // height on the message view itself.
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.layout_news_service_list_design, null);
            return new NewsCustomerServiceViewHolder(view);
        }

        // ビューホルダー
        public class NewsCustomerServiceViewHolder extends RecyclerView.ViewHolder {
            // メッセージビュー
            private NewsTypeCustomerServiceView typeView;

            // ビューホルダーコンストラクタ
            public NewsCustomerServiceViewHolder(View view) {
                super(view);
                // メッセージビュー
                typeView = view.findViewById(R.id.news_service_news_type_view);

                typeView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }
}
