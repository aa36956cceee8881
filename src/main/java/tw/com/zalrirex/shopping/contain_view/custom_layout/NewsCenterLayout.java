/*
 * Shows the message center index as a vertical list inside a pull-to-refresh layout. The first
 * setData builds the background, the refresh layout and the RecyclerView with an adapter over the
 * given list; later calls only replace the adapter's list and redraw. Both paths then stop the
 * refresh spinner and remove the loading bar. A pull starts MessageCenterLoader with the INIT
 * state and the hosting context's simple class name.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.listing.MessageCenterLoader;
import app.util2.AppUtils;
import app.ui.view.SwipeRefreshController;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.MessageCenterIndexItemDto;
import tw.com.zalrirex.shopping.contain_view.custom_view.NewsCenterListView;
import tw.com.zalrirex.shopping.enum_package.LoadState;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

/**
 * メッセージセンターの一覧を表示します。
 */
public class NewsCenterLayout extends ZalrirexLoadingLayout {
    /**
     * Keeps the refresh layout and RecyclerView from being built twice; set once the first setData
     * has attached the adapter.
     */
    private boolean initialized = false;

    // リサイクラービュー
    private ZalrirexRecyclerView recyclerView;

    // 線形レイアウトマネージャ
    private ZalrirexLinearLayoutManager layoutManager;

    // アダプタ
    private NewsCenterAdapter adapter;

    // スワイプリフレッシュコントローラー
    private SwipeRefreshController swipeRefreshController;

    // リサイクル時にリストビューをクリアするかどうか
    private boolean clearOnRecycle = false;

    // コンストラクター
    public NewsCenterLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void initSwipeRefresh() {
        swipeRefreshController = new SwipeRefreshController();
        // The action only starts the load and returns null; it does not update the list itself.
        swipeRefreshController.setRefreshAction(getContext(), new Callable<Void>() {
            @Override
            public Void call() {
                MessageCenterLoader messageCenterLoader = new MessageCenterLoader();
                messageCenterLoader.loadMessages(LoadState.INIT, getContext().getClass().getSimpleName());
                return null;
            }
        });
        this.addView(swipeRefreshController.getSwipeRefreshLayout(getContext()));
    }

    private void setupContent() {
        // 背景を設定する
        setupBackground();
        // Must run before setupRecyclerView, which adds the list into the controller's refresh
        // layout.
        initSwipeRefresh();
        // リサイクラービューをセットアップします
        setupRecyclerView();
    }

    private void setupBackground() {
        this.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void setupRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        recyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder viewHolder) {
                NewsCenterAdapter.NewsCenterViewHolder empItem = (NewsCenterAdapter.NewsCenterViewHolder) viewHolder;
                // With the flag set, a recycled row's list view drops its child views before
                // reuse; the cast assumes every holder is a NewsCenterViewHolder.
                if (clearOnRecycle) {
                    empItem.listView.clearViews();
                }
            }
        });
        swipeRefreshController.getSwipeRefreshLayout(getContext()).addView(recyclerView);
    }

    /** A refresh that brought no list stops its spinner. */
    public void stopRefreshing() {
        if (swipeRefreshController != null) {
            swipeRefreshController.stopRefreshing();
        }
    }

    public void setData(ArrayList<MessageCenterIndexItemDto> response) {
        try {
            if (!initialized) {
                this.setupContent();
                // The RecyclerView exists only after setupContent, so the adapter and layout
                // manager are attached after it.
                adapter = new NewsCenterAdapter(response);

                layoutManager = new ZalrirexLinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);

                // アダプタを接続する
                recyclerView.setAdapter(adapter);

                initialized = true;
            } else {
                // Later calls swap in the new list and redraw every row instead of building the
                // views again.
                adapter.updateItems(response);
                adapter.notifyDataSetChanged();
            }
            swipeRefreshController.stopRefreshing();

            this.removeProgressBar();
        } catch (Exception ex) {

        }
    }

    public class NewsCenterAdapter extends RecyclerView.Adapter<NewsCenterAdapter.NewsCenterViewHolder> {
        // 各要素のデータを格納するアダプタで使用される Arraylist のデータセット
        ArrayList<MessageCenterIndexItemDto> items = new ArrayList<>();

        // アダプタコンストラクタです
        public NewsCenterAdapter(ArrayList<MessageCenterIndexItemDto> items) {
            this.items = items;
        }

        /**
         * アイテム数を返します。
         */
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * 各リスト項目のデータの表示を処理します。
         */
        @Override
        public void onBindViewHolder(NewsCenterViewHolder holder, int position) {
            try {
                // リストアイテム
                holder.listView.bind(items, position);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        AppUtils.dpToPx(72.0F));
                // Each row is 72 dp tall, and only the first gets a 10 dp top margin to space the
                // list from the top edge.
                if (position == 0) {
                    params.setMargins(0, AppUtils.dpToPx(10.0F), 0, 0);
                }
                holder.listView.setLayoutParams(params);
            } catch (Exception ex) {

            }
        }

        /**
         * 新しいlayout_news_center_list_designを作成して各リスト項目を描画します。
         */
        @Override
        public NewsCenterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's layout params are set in onBindViewHolder.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_news_center_list_design, null);
            return new NewsCenterViewHolder(view);
        }

        // データを更新します
        public void updateItems(ArrayList<MessageCenterIndexItemDto> items) {
            // Only replaces the list; the caller must then call notifyDataSetChanged, as setData
            // does.
            this.items = items;
        }

        // ビューホルダー
        public class NewsCenterViewHolder extends RecyclerView.ViewHolder {
            // リストビュー
            private NewsCenterListView listView;

            // ビューホルダーコンストラクタ
            public NewsCenterViewHolder(View view) {
                super(view);

                // リストビュー
                listView = view.findViewById(R.id.news_center_news_center_list_view);
            }
        }
    }
}
