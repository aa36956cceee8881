/*
 * Shows a list of strings in a panel anchored to the bottom of the window, and reports the string
 * the user taps. setItems copies the strings into a new adapter and attaches it with a new layout
 * manager. Each bound row gets a click listener that holds its position, looks the string up in
 * the caller's list and passes it to ItemSelectListener. setSelectedPosition marks one row for a
 * gray background when rows are bound. Call setItems before showFromBottom, because the recycler
 * view has no adapter until then.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import config.DisplayConfig;
import app.navigation.ClickThrottle;
import app.util2.AppUtils;

public class ListDialog extends Dialog {
    private View contentView;
    private ZalrirexRecyclerView recyclerView;
    private RelativeLayout bottomLayout;
    private ListAdapter adapter;
    private ArrayList<String> listItems;
    /**
     * This is the copy the adapter displays: setItems clears and refills it, and the adapter holds
     * this same list object.
     */
    private ArrayList<String> displayItems = new ArrayList<>();
    private ItemSelectListener itemSelectListener;
    /**
     * A scratch slot for layout params. Each writer, including the row holder, fills it and
     * applies it at once, and no code reads it back later.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ZalrirexLinearLayoutManager layoutManager;
    /**
     * hasSelection guards selectedPosition, so the default of -1 never matches and no row is
     * highlighted until setSelectedPosition is called.
     */
    private boolean hasSelection = false;
    private int selectedPosition = -1;

    public interface ItemSelectListener {
        void onItemSelected(String item);
    }

    public ListDialog(Context context, int theme) {
        super(context, theme);
        init(context);
    }

    private void init(Context context) {
        inflateViews(context);
    }

    private void inflateViews(Context context){
        // With a null root, inflate returns the layout's own root view and the attach flag has no
        // effect.
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_zalrirex_list, null, true);
        this.contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        this.bottomLayout = this.contentView.findViewById(R.id.edit_address_bottom_relative_layout);
        this.bottomLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Even a null listener makes the panel clickable. Taps on the panel are consumed there
        // instead of reaching the root view's dismiss listener.
        this.bottomLayout.setOnClickListener(null);
        this.layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.bottomLayout.setLayoutParams(this.layoutParams);

        this.recyclerView = this.contentView.findViewById(R.id.zalrirex_list_recycler_view);
        this.recyclerView.setBackgroundColor(AppUtils.getColor(R.color.white));
        // The list starts as tall as the content width in pixels, and setListHeight replaces that
        // height.
        this.layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.ceilToInt(DisplayConfig.contentWidths.width));
        this.recyclerView.setLayoutParams(this.layoutParams);

        this.setContentView(this.contentView);
    }

    public void setOnItemSelectListener(ItemSelectListener listener) {
        itemSelectListener = listener;
    }

    class ItemClickListener implements View.OnClickListener {
        private int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // A tap is passed on only when ClickThrottle.allowSlowClick() returns true.
            if (ClickThrottle.allowSlowClick()) {
                if (itemSelectListener != null) {
                    // The string comes from the list passed to setItems, at the position captured
                    // when the row was bound. The dialog stays open, so the listener decides
                    // whether to dismiss it.
                    itemSelectListener.onItemSelected(listItems.get(this.position));
                }
            }
        }
    }

    /**
     * This is where the adapter and layout manager are created and attached. An empty list gives
     * an empty adapter, and calling again replaces both.
     */
    public void setItems(ArrayList<String> items) {
        this.listItems = items;
        // Copy the items into the list shown by the adapter.
        displayItems.clear();
        for (int i = 0; i < items.size(); i++) {
            displayItems.add(items.get(i));
        }
        this.adapter = new ListAdapter();
        this.adapter.setItems(displayItems);
        layoutManager = new ZalrirexLinearLayoutManager(this.getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(this.adapter);
    }

    /**
     * Passing WRAP_CONTENT lets the list size itself to its rows, capped at the content width. Any
     * other value is used as a fixed height in pixels.
     */
    public void setListHeight(int heightPixel) {
        this.layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, heightPixel);
        this.recyclerView.setLayoutParams(this.layoutParams);

        if (heightPixel == RelativeLayout.LayoutParams.WRAP_CONTENT) {
            this.recyclerView.setMaxHeight(AppUtils.ceilToInt(DisplayConfig.contentWidths.width));
        }
    }

    /**
     * Rows already on screen keep their background until they are bound again, for example by a
     * later setItems. Only rows bound after this call pick up the highlight.
     */
    public void setSelectedPosition(int position) {
        this.hasSelection = true;
        this.selectedPosition = position;
    }

    public class ListAdapter extends RecyclerView.Adapter<ListAdapter.ListViewHolder>{
        ArrayList<String> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(ListViewHolder holder, int position) {
            // Both branches set a color because a recycled holder keeps the background of the row
            // it showed before.
            if (hasSelection && position == selectedPosition) {
                holder.textView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
            } else {
                holder.textView.setBackgroundColor(AppUtils.getColor(R.color.white));
            }

            holder.textView.setText(this.items.get(position));
            // A new listener per bind captures this position and replaces the one left from the
            // holder's previous row.
            holder.textView.setOnClickListener(new ItemClickListener(position));
        }

        @Override
        public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflating without a parent drops the layout params of the XML root, so the holder
            // sets its own.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_zalrirex_list_list_design, null);
            return new ListViewHolder(view);
        }

        public void setItems(ArrayList<String> items) {
            this.items = items;
        }

        public class ListViewHolder extends RecyclerView.ViewHolder {
            private ZalrirexTextView textView;
            public ListViewHolder(View itemView) {
                super(itemView);
                this.textView = itemView.findViewById(R.id.zalrirex_list_text_view);
                this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
                this.textView.setTextColor(AppUtils.getColor(R.color.black));
                this.textView.setGravity(Gravity.CENTER_VERTICAL);
                this.textView.setPadding(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);

                // Each row's text view is full width and 50 dp tall. This line also overwrites the
                // dialog's layoutParams field.
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50));
                this.textView.setLayoutParams(layoutParams);
            }
        }
    }

    public void showFromBottom(Context context) {
        // Nothing is shown unless the context is an Activity that is not finishing.
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            params.width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.windowAnimations = R.style.SlideDialogAnimation;
            window.setAttributes(params);
            show();
        }
    }
}
