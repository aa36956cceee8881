/*
 * Shows a centred notice card listing shopping cart items that are short on stock, followed by a
 * single confirm button. The constructor builds and sizes the fixed views from the screen width.
 * showWithItems opens a full-screen window, then sizes the list by the item count and attaches an
 * inner adapter. That adapter binds each item to a row view of the same fixed height used in the
 * list-height calculation.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppUtils;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ShoppingCartListDetailItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.StockRemindListView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import state.ScreenInfo;

public class StockRemindDialog extends Dialog {

    private View view;
    private RelativeLayout container;
    private ZalrirexTextView titleView, contentView, confirmButton;
    private RelativeLayout divider;
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexLinearLayoutManager layoutManager;
    /**
     * Replaced with a new adapter on every showWithItems call.
     */
    private StockRemindAdapter adapter;

    private RelativeLayout.LayoutParams layoutParams;

    private int widthPercent = 70;
    private int marginDp = 24;
    /**
     * Row height shared by the list-height calculation and by every row the view holder creates.
     * Because both use it, the list cut off at three rows shows exactly three full rows.
     */
    private int itemHeightDp = 55;

    public StockRemindDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setup(context);
    }

    private void setup(Context context) {
        buildLayout(context);
    }

    private void buildLayout(Context context) {
        ScreenInfo screenInfo = AppUtils.getScreenSize();
        view = LayoutInflater.from(context).inflate(R.layout.dialog_stock_remind, null, true);
        // A tap on the root view dismisses the dialog. No click listener is set on the confirm
        // button in this class.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        container = view.findViewById(R.id.stock_remind_relative_layout);
        container.setBackgroundResource(R.drawable.design_border_white);
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.setLayoutParams(layoutParams);

        titleView = view.findViewById(R.id.stock_remind_title_text_view);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        titleView.setTextColor(AppUtils.getColor(R.color.black));
        titleView.setText(AppUtils.getString(R.string.love_remind));
        titleView.setGravity(Gravity.CENTER);
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent - AppUtils.dpToPx(marginDp) * 2),
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(marginDp), 0, AppUtils.dpToPx(10));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleView.setLayoutParams(layoutParams);

        contentView = view.findViewById(R.id.stock_remind_content_text_view);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        contentView.setTextColor(AppUtils.getColor(R.color.deep_gray));
        contentView.setText(AppUtils.getString(R.string.stock_shortage_remind));
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent - AppUtils.dpToPx(marginDp) * 2),
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, titleView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        contentView.setLayoutParams(layoutParams);

        // Only looked up here; its size and rules are set in showWithItems, because its height
        // depends on the item count.
        recyclerView = view.findViewById(R.id.stock_remind_recycler_view);

        divider = view.findViewById(R.id.stock_remind_horizontal_relative_layout);
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        layoutParams = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent),
                AppUtils.dpToPx(1)
        );
        layoutParams.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
        // The divider hangs below the list, so its position follows whatever height showWithItems
        // gives the list.
        layoutParams.addRule(RelativeLayout.BELOW, recyclerView.getId());
        divider.setLayoutParams(layoutParams);

        confirmButton = view.findViewById(R.id.stock_remind_confirm_text_view);
        confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        confirmButton.setTextColor(AppUtils.getColor(R.color.black));
        confirmButton.setGravity(Gravity.CENTER);
        confirmButton.setText(AppUtils.getString(R.string.confirm));
        // The confirm button takes the full card width, unlike the split buttons of the cancel
        // dialog.
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(50)
        );
        layoutParams.addRule(RelativeLayout.BELOW, divider.getId());
        confirmButton.setLayoutParams(layoutParams);

        this.setContentView(view);
    }

    /**
     * Does nothing unless the context is an Activity that is not finishing. The window is shown
     * first, and then the list is sized and filled.
     */
    public void showWithItems(Context context, ArrayList<ShoppingCartListDetailItem> items) {
        if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            ScreenInfo screenInfo = AppUtils.getScreenSize();

            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            params.width = AppUtils.ceilToInt(screenInfo.width);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
            this.show();

            // The list is sized to its rows, but never taller than three rows
            int itemCount = items.size();
            // Example: 2 items give a height of 2 * dpToPx(55), while 5 items are capped at 3 *
            // dpToPx(55) and the rest are reached by scrolling. An empty list gives height 0.
            if (itemCount <= 3) {
                layoutParams = new RelativeLayout.LayoutParams(
                        AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent - AppUtils.dpToPx(marginDp) * 2),
                        AppUtils.dpToPx(itemHeightDp) * itemCount
                );
            } else {
                layoutParams = new RelativeLayout.LayoutParams(
                        AppUtils.ceilToInt(screenInfo.width / 100.0 * widthPercent - AppUtils.dpToPx(marginDp) * 2),
                        AppUtils.dpToPx(itemHeightDp) * 3
                );
            }
            // Places the list 15 dp below the content text, centred horizontally, with the same
            // width as the text views.
            layoutParams.setMargins(0, AppUtils.dpToPx(15), 0, 0);
            layoutParams.addRule(RelativeLayout.BELOW, contentView.getId());
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            recyclerView.setLayoutParams(layoutParams);

            // A new adapter and layout manager are created on every call, replacing any from an
            // earlier call.
            adapter = new StockRemindAdapter(items);
            layoutManager = new ZalrirexLinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }

    private class StockRemindAdapter extends RecyclerView.Adapter<StockRemindAdapter.StockRemindViewHolder> {

        /**
         * The empty default is replaced by the constructor's argument.
         */
        ArrayList<ShoppingCartListDetailItem> items = new ArrayList<>();

        StockRemindAdapter(ArrayList<ShoppingCartListDetailItem> items) {
            // Keeps the caller's list object itself, so getItemCount and binding read that same
            // list.
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull StockRemindViewHolder holder, int position) {
            // Each row's content comes from StockRemindListView.setData for the item at this
            // position.
            holder.listView.setData(items.get(position));
        }

        @NonNull
        @Override
        public StockRemindViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with a null parent, so the row gets no parent-derived layout params; the
            // holder sets the row height itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_stock_remind_list_design, null);
            return new StockRemindViewHolder(view);
        }

        public class StockRemindViewHolder extends RecyclerView.ViewHolder {
            private StockRemindListView listView;

            public StockRemindViewHolder(@NonNull View itemView) {
                super(itemView);
                listView = itemView.findViewById(R.id.stock_remind_stock_remind_list_view);

                // Writes to the dialog's shared layoutParams field. Views keep their own params
                // objects, so this reassignment does not alter the list or the other views already
                // laid out.
                layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(itemHeightDp)
                );
                listView.setLayoutParams(layoutParams);
            }
        }
    }
}
