/*
 * Shows the store pickup addresses a user can choose from, built on the inherited loading layout.
 * The first showAddresses call builds a bottom bar with an add button and a list above it. Each
 * call then fills every item's phone from the shared DisplayConfig.paymentType, marks the item
 * whose id matches the given id as selected, and either shows the list or the empty message.
 * Tapping a row fires a StoreListTask request, posts a sticky StoreConsigneeEvent carrying that
 * item and finishes the hosting activity. Tapping a row's edit control opens the edit page and
 * remembers, through getEditSelectAddress, whether the selected item was the one edited.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.api.consignee.StoreListTask;
import callback.ApiCallback;
import config.DisplayConfig;
import app.event.StoreConsigneeEvent;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.SelectAddressView;
import tw.com.zalrirex.shopping.enum_package.ConsigneeScope;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

public class ManageStoreAddressLayout extends ZalrirexLoadingLayout {

    private ZalrirexTextView addButtonContainer;
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexLinearLayoutManager layoutManager;
    private StoreAddressAdapter adapter;
    private RelativeLayout bottomContainer;

    // 是否有編輯地址
    private boolean editSelectAddress = false;

    /**
     * Starts empty; getConsigneeItemArrayList returns this same list object, not a copy.
     */
    private ArrayList<ConsigneeItem> consigneeItems = new ArrayList<ConsigneeItem>();

    public ManageStoreAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 下方容器，放置新增地址按鈕
     */
    private void createBottomContainer() {
        bottomContainer = new RelativeLayout(getContext());
        // A generated id is required because createRecyclerView anchors the list with
        // RelativeLayout.ABOVE against this container's id.
        bottomContainer.setId(View.generateViewId());
        bottomContainer.setBackgroundColor(AppUtils.getColor(R.color.white));

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Pins the bar to the bottom edge, so its wrapped height is what the list gives up.
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContainer.setLayoutParams(containerParams);

        addView(bottomContainer);
    }

    private void createAddButton() {
        addButtonContainer = new ZalrirexTextView(getContext());
        addButtonContainer.setId(View.generateViewId());
        addButtonContainer.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        addButtonContainer.setTextColor(AppUtils.getColor(R.color.white));
        addButtonContainer.setText(AppUtils.getString(R.string.add));
        addButtonContainer.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
        addButtonContainer.setGravity(Gravity.CENTER);

        // The width is the content width minus the doubled side margin, rounded up; for example a
        // content width of 1080 px and a doubled margin of 96 px gives a 984 px button, centred by
        // the rule below.
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double)), AppUtils.getDimenPx(R.dimen.button_height));
        buttonParams.setMargins(0, AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        addButtonContainer.setLayoutParams(buttonParams);

        addButtonContainer.setOnClickListener(this::onAddClick);

        bottomContainer.addView(addButtonContainer);
    }

    private void setupEmptyView() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // Background and empty state use the same gray, so the message blends with the layout;
        // showAddresses later switches this message on or off with showLoadingContainer and
        // hideLoadingContainer.
        updateMessage(R.color.gray_line, R.drawable.ic_blank_addaddress, R.string.no_user_address);
    }

    private void createRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());

        RelativeLayout.LayoutParams recyclerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Stops the list at the top of the bottom bar so the last rows are not hidden behind the
        // add button; bottomContainer must already exist here.
        recyclerViewParams.addRule(RelativeLayout.ABOVE, bottomContainer.getId());

        recyclerView.setLayoutParams(recyclerViewParams);

        addView(recyclerView);
    }

    /**
     * The order matters: the add button is added into bottomContainer, and the list needs
     * bottomContainer's id for its ABOVE rule.
     */
    private void initViews() {
        setupEmptyView();
        createBottomContainer();
        createAddButton();
        createRecyclerView();
    }

    /**
     * 點選新增時
     */
    private void onAddClick(View view) {
        // Navigation happens only when ClickThrottle.allowSlowClick returns true, so a rejected
        // tap does nothing.
        if(ClickThrottle.allowSlowClick()) {
            new Navigator().openPage(getContext(), PageType.EDIT_ADDRESS);
        }
    }

    /**
     * 顯示所有地址
     * @param storeConsigneeItems list
     */
    public void showAddresses(ArrayList<StoreConsigneeItem> storeConsigneeItems, String storeConsigneeId) {
        // Any exception, including a null list, falls through to the catch block, which shows the
        // empty message instead of the list.
        try {
            // A null list view means the views were never built, so they are created on the first
            // call only.
            if (recyclerView == null) {
                initViews();
            }
            setVisibility(VISIBLE);
            for (int i = 0 ; i < storeConsigneeItems.size() ; i++) {
                // This writes into the caller's item objects, deriving each phone from the current
                // global paymentType and the item id.
                storeConsigneeItems.get(i).phone = AppUtils.getPhoneNumber(DisplayConfig.paymentType, storeConsigneeItems.get(i).id);
            }
            // 判斷哪個是使用者選擇的
            for (int i = 0; i < storeConsigneeItems.size(); i++) {
                // The id is turned into a string before comparing; an id of 42 matches "42", and a
                // null storeConsigneeId matches nothing. Items that do not match keep whatever
                // isSelect value they already had.
                if ((storeConsigneeItems.get(i).id + "").equals(storeConsigneeId)) {
                    storeConsigneeItems.get(i).isSelect = true;
                }
            }
            // The first call creates the adapter and layout manager. Later calls hand the new list
            // to the same adapter and redraw every row.
            if (adapter == null) {
                adapter = new StoreAddressAdapter(storeConsigneeItems);
                layoutManager = new ZalrirexLinearLayoutManager(getContext());

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                // The adapter keeps a reference to the caller's list, so later changes to that
                // list show up at the next bind.
                adapter.setItems(storeConsigneeItems);
                adapter.notifyDataSetChanged();
            }

            removeProgressBar();
            // An empty list shows the empty message; a non-empty list hides it.
            if(storeConsigneeItems.size() == 0) {
                showLoadingContainer();
            } else {
                hideLoadingContainer();
            }
        } catch (Exception ignored) {
            removeProgressBar();
            showLoadingContainer();
        }
    }

    /**
     * Returns null until showAddresses has run at least once.
     */
    public StoreAddressAdapter getAddressRecyclerViewAdapter() {
        return adapter;
    }

    public ArrayList<ConsigneeItem> getConsigneeItemArrayList () {
        return consigneeItems;
    }

    public class StoreAddressAdapter extends RecyclerView.Adapter<StoreAddressAdapter.StoreAddressViewHolder> {

        /**
         * Assigned by reference from the constructor or setItems; getItems returns the same
         * object.
         */
        ArrayList<StoreConsigneeItem> items;

        public StoreAddressAdapter(ArrayList<StoreConsigneeItem> items) {
            this.items = items;
        }

        public void setItems(ArrayList<StoreConsigneeItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ArrayList<StoreConsigneeItem> getItems() {
            return items;
        }

        @Override
        public void onBindViewHolder(@NonNull StoreAddressViewHolder holder, final int position) {
            try {
                // 資料加入
                holder.addressView.setData(items.get(position));

                holder.addressView.setViewOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreListTask storeListTask = new StoreListTask();
                        // The scope is SEVEN when the global paymentType is SEVEN and CVS for any
                        // other value. Both callbacks are empty, so the response is never read and
                        // the steps below run without waiting for it.
                        storeListTask.getStores((DisplayConfig.paymentType == PaymentType.SEVEN ? ConsigneeScope.SEVEN : ConsigneeScope.CVS).getValue(), items.get(position).id, new ApiCallback<Object>() {
                            @Override
                            public void onSuccess(Object result) {

                            }

                            @Override
                            public void onError(String error) {

                            }
                        });
                        // The chosen item travels to other screens through this event, and then
                        // the current activity is finished.
                        new StoreConsigneeEvent(items.get(position)).postStickyEvent();
                        ZalrirexApplication.finishActivity(getContext());
                    }
                });

                holder.addressView.setEditTextViewOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StoreConsigneeItem storeConsigneeItem = items.get(position);
                        // Opening the editor on the selected row raises editSelectAddress.
                        if (items.get(position).isSelect) {
                            editSelectAddress = true;
                        }
                        // The third argument is false here; MemberAddressLayout passes true for
                        // the same call.
                        new Navigator().openEditStoreAddress(getContext(), storeConsigneeItem, false);
                    }
                });

                // 是否是以選擇的超取
                if (items.get(position).isSelect) {
                    holder.addressView.setSelectedIcon();
                } else {
                    holder.addressView.setUnselectedIcon();
                }
            } catch (Exception ignored) {

            }
        }

        @NonNull
        @Override
        public StoreAddressViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflating with a null parent drops the root element's layout_ attributes, which is
            // why the view holder sets layout params itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_manage_address_list_design, null);
            return new StoreAddressViewHolder(view);
        }

        public class StoreAddressViewHolder extends RecyclerView.ViewHolder {

            private SelectAddressView addressView;

            public StoreAddressViewHolder(@NonNull View itemView) {
                super(itemView);

                addressView = itemView.findViewById(R.id.manage_address_select_address_view);
                // Forces the address view to full width and wrapped height regardless of the XML.
                addressView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Tells callers whether the currently selected address was opened for editing during this
     * layout's life.
     */
    public boolean getEditSelectAddress () {
        return editSelectAddress;
    }
}
