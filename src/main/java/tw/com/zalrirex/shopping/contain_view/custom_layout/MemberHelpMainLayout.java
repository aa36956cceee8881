/*
 * Lists the help center's question groups, one titled row per group, and opens a group's questions
 * when its row is tapped. setData builds a full-size RecyclerView and copies each pair's key into
 * titles and its value into groupedItems at the same index. It then attaches the adapter, whose
 * row count is the size of titles. Each row gets a touch listener feeding its own GestureDetector,
 * and a confirmed single tap opens the sub page for that index. Touches on the list itself go to
 * SwipeGestureListener.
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

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.gesture.SwipeGestureListener;
import app.navigation.Navigator;
import app.util2.AppUtils;

public class MemberHelpMainLayout extends ZalrirexLoadingLayout {
    private HelpListAdapter helpAdapter;
    private ZalrirexLinearLayoutManager layoutManager;
    private ZalrirexRecyclerView recyclerView;
    /**
     * Reused field: first the list's own params, then overwritten with new params by every view
     * holder. Each assignment is a new object, so views never share one instance.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;
    /**
     * titles and groupedItems are parallel lists. Entry i of each comes from entry i of setData's
     * list and is read back by row position i.
     */
    ArrayList<ArrayList<CSQATemplateItem>> groupedItems = new ArrayList<>();
    ArrayList<String> titles = new ArrayList<>();

    public MemberHelpMainLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void addRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());
        itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(itemLayoutParams);
        // Every event goes to the swipe detector. Returning false lets the recycler still handle
        // each event, so it can scroll.
        recyclerView.setOnTouchListener(new OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener(getContext()));

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (gestureDetector == null) {
                    gestureDetector = new GestureDetector(new SwipeGestureListener(MemberHelpMainLayout.this.getContext()));
                }
                gestureDetector.onTouchEvent(event);
                return false;
            }
        });
        addView(recyclerView);
    }

    private void buildViews() {
        setBackground();
        addRecyclerView();
    }

    private void setBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Appends rather than replaces. For example, pairs ("Orders", [q1, q2]) and ("Payment", [q3])
     * give titles ["Orders", "Payment"], groupedItems [[q1, q2], [q3]] and two rows. A null list
     * throws inside the try, so the adapter is never attached and the loading indicator stays.
     */
    public void setData(ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>> list) {
        try {
            buildViews();
            for (int i = 0; i < list.size(); i++) {
                titles.add(list.get(i).key);
                groupedItems.add(list.get(i).value);
            }
            helpAdapter = new HelpListAdapter();
            layoutManager = new ZalrirexLinearLayoutManager(getContext());
            recyclerView.setLayoutManager(this.layoutManager);
            recyclerView.setAdapter(helpAdapter);
            removeProgressBar();
        } catch (Exception e) {
        }
    }

    public class HelpListAdapter extends RecyclerView.Adapter<HelpListAdapter.HelpListViewHolder> {
        @Override
        public HelpListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the root's layout params from XML are not applied; the
            // holder sets explicit params on the row and divider.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_member_help_list_design, null);
            return new HelpListViewHolder(view);
        }

        @Override
        public void onBindViewHolder(HelpListViewHolder holder, int position) {
            try {
                holder.arrowListView.setIconAndText(0, titles.get(position));
                // Each bind replaces the row's touch listener with one for the current position.
                holder.arrowListView.setArrowListViewOnTouchListener(new HelpItemTouchListener(position));
            } catch (Exception e) {
            }

        }

        @Override
        public int getItemCount() {
            return titles.size();
        }

        public class HelpListViewHolder extends RecyclerView.ViewHolder {
            private ZalrirexArrowListView arrowListView;
            private RelativeLayout dividerLayout;

            /**
             * Finds the row and divider by ID in the inflated layout. It sizes the row to full
             * width and 50dp and makes the divider a 1dp gray line below it.
             */
            public HelpListViewHolder(View itemView) {
                super(itemView);
                arrowListView = itemView.findViewById(R.id.member_help_arrow_list_view);
                arrowListView.layoutText();
                itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50f));
                arrowListView.setLayoutParams(itemLayoutParams);
                dividerLayout = itemView.findViewById(R.id.member_help_relative_layout);
                dividerLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
                itemLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1f));
                itemLayoutParams.addRule(RelativeLayout.BELOW, arrowListView.getId());
                dividerLayout.setLayoutParams(itemLayoutParams);
            }
        }
    }

    /**
     * Lets the parent intercept a drag, so the list can scroll; other events reach this row's
     * detector. Returning true keeps the following events coming here.
     */
    class HelpItemTouchListener implements OnTouchListener {
        int position;
        GestureDetector gestureDetector;

        public HelpItemTouchListener(int position) {
            this.position = position;
            // Each row's listener owns a detector whose gesture listener is bound to the same
            // position.
            gestureDetector = new GestureDetector(getContext(), new HelpItemGestureListener(this.position));
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            v.getParent().requestDisallowInterceptTouchEvent(false);
            if (gestureDetector == null) {
                gestureDetector = new GestureDetector(MemberHelpMainLayout.this.getContext(), new HelpItemGestureListener(this.position));
            }
            gestureDetector.onTouchEvent(event);
            return true;
        }
    }

    /**
     * Inherits SwipeGestureListener's handling and adds one action: a confirmed single tap opens
     * the sub page with the group and title at the stored position.
     */
    private class HelpItemGestureListener extends SwipeGestureListener {

        int position;

        public HelpItemGestureListener(int position) {
            super(MemberHelpMainLayout.this.getContext());
            this.position = position;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            new Navigator().openHelpCenterSub(MemberHelpMainLayout.this.getContext(), groupedItems.get(position), titles.get(position));
            return false;
        }
    }
}
