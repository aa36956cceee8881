/*
 * A loading layout that lists help questions in a RecyclerView and opens the matching help content
 * when a row is tapped. Callers hand the items and a source string to setItems. On its first call
 * it builds the gray background and the RecyclerView; on every call it installs a fresh adapter
 * and layout manager, then removes the progress bar. The adapter inflates one row per item, shows
 * the item's question, and gives each row an ItemTouchListener for its position. That listener
 * feeds touches to a GestureDetector whose ItemTapListener, on a confirmed single tap, navigates
 * with the shared items list and source.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.gesture.SwipeGestureListener;
import app.navigation.Navigator;
import app.util2.AppUtils;

public class MemberHelpSubLayout extends ZalrirexLoadingLayout {
    private ZalrirexRecyclerView recyclerView;
    /**
     * Shared field that is reassigned several times: first for the RecyclerView, then twice inside
     * every HelpViewHolder constructor. It only ever holds the params assigned last.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private HelpListAdapter adapter;
    private ZalrirexLinearLayoutManager layoutManager;
    /**
     * Starts empty, so getItemCount returns 0 before setItems runs. setItems then replaces it with
     * the caller's list reference. It must not be null, because getItemCount calls size() on it.
     */
    private ArrayList<CSQATemplateItem> items = new ArrayList<>();
    private String source;

    public MemberHelpSubLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reached only from setItems, and only while recyclerView is still null, so the background and
     * RecyclerView are created once per layout instance.
     */
    private void setupViews(){
        applyBackground();
        createRecyclerView();
    }


    private void applyBackground() {
        int grayLine = AppUtils.getColor(R.color.gray_line);
        this.setBackgroundColor(grayLine);
    }

    private void createRecyclerView() {
        // 創建 ZalrirexRecyclerView
        recyclerView = new ZalrirexRecyclerView(getContext());
        recyclerView.setLayoutParams(layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT)
        );
        // Returning false lets the RecyclerView's own onTouchEvent handle each event after the
        // swipe detector has seen it.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            GestureDetector detector = new GestureDetector(new SwipeGestureListener(getContext()));

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(detector == null) {
                    detector = new GestureDetector(new SwipeGestureListener(getContext()));
                }
                detector.onTouchEvent(motionEvent);
                return false;
            }
        });

        addView(recyclerView);
    }

    //讓外面設定，填入HelpList的內容
    public void setItems(ArrayList<CSQATemplateItem> items, String source) {
        // The views are built on the first call only. If anything throws
        // before removeProgressBar, the error is swallowed and the progress bar stays.
        try {
            if (recyclerView == null) {
                setupViews();
            }
            this.source = source;
            this.items = items;
            // A new adapter and layout manager are installed on every call, so the RecyclerView
            // rebinds every row from the newly stored list instead of reusing old bindings.
            adapter = new HelpListAdapter();
            layoutManager = new ZalrirexLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            removeProgressBar();
        }catch (Exception error){
            //空函式
        }
    }

    public class HelpListAdapter extends RecyclerView.Adapter<HelpListAdapter.HelpViewHolder> {

        // ViewHolder 繼承自 RecyclerView.ViewHolder
        public class HelpViewHolder extends RecyclerView.ViewHolder {
            private ZalrirexArrowListView arrowList;
            private RelativeLayout container;
            public HelpViewHolder(@NonNull View itemView) {
                super(itemView);

                arrowList = itemView.findViewById(R.id.member_help_arrow_list_view);
                arrowList.layoutTextWithLeftMargin();
                // Each row's arrow list is set to full width and a fixed height of 50dp.
                MemberHelpSubLayout.this.layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtils.dpToPx(50));
                arrowList.setLayoutParams(MemberHelpSubLayout.this.layoutParams);

                container = itemView.findViewById(R.id.member_help_relative_layout);
                container.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
                // The container becomes a 1dp full-width gray strip placed BELOW the arrow list,
                // which draws a divider under each row.
                MemberHelpSubLayout.this.layoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        AppUtils.dpToPx(1));
                MemberHelpSubLayout.this.layoutParams.addRule(RelativeLayout.BELOW, arrowList.getId());
                container.setLayoutParams(MemberHelpSubLayout.this.layoutParams);





            }
        }

        /**
         * 取得項目數量
         * @return 項目數量
         */
        @Override
        public int getItemCount() {
            // Reads the outer items field at call time, so the count follows whatever list
            // setItems stored last.
            return MemberHelpSubLayout.this.items.size();
        }

        /**
         * 繫結 ViewHolder 的資料
         * @param holder ViewHolder 物件
         * @param position 項目在列表中的位置
         */
        @Override
        public void onBindViewHolder(@NonNull HelpViewHolder holder, int position) {
            try {
                CSQATemplateItem item = MemberHelpSubLayout.this.items.get(position);


                // The icon argument is 0 and the text is the item's question. The touch listener
                // captures the position at bind time, and each rebind replaces it with a listener
                // for the new position.
                holder.arrowList.setIconAndText(0, item.question);
                holder.arrowList.setArrowListViewOnTouchListener(new ItemTouchListener(position));
            }catch (Exception error){
                //空函式
            }
        }

        /**
         * 創建 ViewHolder 實例
         * @param parent 父容器
         * @param viewType 視圖類型
         * @return 新的 HelpViewHolder 實例
         */
        @NonNull
        @Override
        public HelpViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated without a parent, so the root's layout_ attributes are not
            // applied. The holder constructor sets the children's params explicitly.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_member_help_list_design, null);
            return new HelpViewHolder(itemView);
        }
    }

    /// Custom TapListener 繼承自 SwipeGestureListener，用於處理項目點擊事件
    private class ItemTapListener extends SwipeGestureListener {
        int position;

        /**
         * ItemTapListener 建構子
         * @param position 項目在列表中的位置
         */
        public ItemTapListener(int position) {
            super(MemberHelpSubLayout.this.getContext());
            this.position = position;
        }

        /**
         * 確認單一點擊事件時的回調方法
         * @param e MotionEvent 物件
         * @return 是否已處理事件
         */
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Opens help content for the item at the captured position, passing the source given
            // to setItems.
            new Navigator().openHelpCenterContent(
                    MemberHelpSubLayout.this.getContext(),
                    MemberHelpSubLayout.this.items.get(position),
                    MemberHelpSubLayout.this.source);
            return false;
        }

    }

    /// Custom TouchListener 用於處理項目點擊事件
    class ItemTouchListener implements OnTouchListener{

        GestureDetector detector;
        int position;

        /**
         * ItemTouchListener 建構子
         * @param position 項目在列表中的位置
         */
        public ItemTouchListener(int position) {
            this.position = position;
            // The detector is built with an explicit context and an ItemTapListener for the same
            // position, so taps on this row resolve to this row's item.
            this.detector = new GestureDetector(MemberHelpSubLayout.this.getContext(), new ItemTapListener(this.position));
        }

        /**
         * 當觸摸事件發生時的回調方法
         * @param v 觸發事件的 View 物件
         * @param event MotionEvent 物件
         * @return 是否已處理事件
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Ancestors such as the RecyclerView stay free to intercept this gesture, so a drag
            // that starts on a row scrolls the list.
            v.getParent().requestDisallowInterceptTouchEvent(false);

            if(detector == null) {
                detector = new GestureDetector(MemberHelpSubLayout.this.getContext(), new ItemTapListener(this.position));
            }
            detector.onTouchEvent(event);
            // Returning true consumes ACTION_DOWN, so this view keeps receiving the rest of the
            // gesture and the detector can confirm a single tap.
            return true;
        }
    }
}
