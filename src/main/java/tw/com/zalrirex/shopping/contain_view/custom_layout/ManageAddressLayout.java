/*
 * Shows the user's saved delivery addresses in a list above a fixed add button, and lets the user
 * pick one or open it for editing. The constructor builds nothing; the first setAddressList call
 * runs init, which prepares the empty message and then creates the footer, the button and the
 * list. setAddressList fills in each item's phone, marks the preselected address, creates or
 * refreshes the adapter, and switches between the empty container and the list. Picking a row
 * posts the chosen address as a sticky event and finishes the hosting activity; when
 * fromOrderConfirm was passed, it then opens the order confirmation page again.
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

import androidx.recyclerview.widget.RecyclerView;

import app.api.consignee.StoreListTask;
import callback.ApiCallback;
import config.DisplayConfig;
import app.event.ConsigneeEvent;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.SelectAddressView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

public class ManageAddressLayout extends ZalrirexLoadingLayout {
    /**
     * Created on the first setAddressList call; later calls swap its list and then notify.
     */
    private AddressAdapter addressAdapter;
    private ZalrirexLinearLayoutManager layoutManager;
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexTextView addButton;
    private RelativeLayout footerContainer;
    /**
     * Set to true when the editor is opened for the currently selected address; read through
     * getEditSelectAddress.
     */
    private boolean editSelectAddress = false;
    /**
     * Taken from the latest setAddressList call; decides whether picking a row opens order
     * confirmation again.
     */
    private boolean fromOrderConfirm = false;

    /**
     * Adds no views here; setAddressList builds them on its first call.
     */
    public ManageAddressLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * Opens the edit-address page with no address passed, and only when the slow-click throttle
     * allows it.
     */
    private void onAddButtonClick(View view) {
        if (ClickThrottle.allowSlowClick()) {
            Navigator navigator = new Navigator();
            navigator.openPage(getContext(), PageType.EDIT_ADDRESS);
        }
    }

    /**
     * Pinned to the bottom with a white background; it must exist before the list, whose ABOVE
     * rule needs its id.
     */
    private void createFooter() {
        footerContainer = new RelativeLayout(getContext());
        footerContainer.setId(View.generateViewId());
        footerContainer.setBackgroundColor(AppUtils.getColor(R.color.white));

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        footerContainer.setLayoutParams(layoutParams);

        addView(footerContainer);
    }

    private void createAddButton() {
        addButton = new ZalrirexTextView(getContext());
        addButton.setId(View.generateViewId());
        addButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        addButton.setTextColor(AppUtils.getColor(R.color.white));
        addButton.setText(AppUtils.getString(R.string.add));
        addButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
        addButton.setGravity(Gravity.CENTER);

        // The button spans the content width minus both side margins: with a 1080 px content width
        // and a 96 px margin dimension, it is 984 px wide.
        int buttonWidth = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides_double));
        int buttonHeight = AppUtils.getDimenPx(R.dimen.button_height);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addButton.setLayoutParams(layoutParams);

        addButton.setOnClickListener(view -> onAddButtonClick(view));

        footerContainer.addView(addButton);
    }

    /**
     * Prepares the empty-state icon and message on a gray background; setAddressList later calls
     * showLoadingContainer for an empty list and hideLoadingContainer otherwise.
     */
    private void showEmptyView() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        updateMessage(R.color.gray_line, R.drawable.ic_blank_addaddress,R.string.no_user_address);
    }

    private void createRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Fills the space above the footer, so the last address is not covered by the add button.
        layoutParams.addRule(RelativeLayout.ABOVE, footerContainer.getId());

        recyclerView.setLayoutParams(layoutParams);
        addView(recyclerView);
    }

    /**
     * Order matters: the footer must exist before the button is added to it and before the list
     * refers to its id.
     */
    private void init(){
        showEmptyView();
        this.createFooter();
        this.createAddButton();
        this.createRecyclerView();
    }

    public void setAddressList(ArrayList<ConsigneeItem> addressList, String selectConsignee, boolean fromOrderConfirm) {
        try {
            // recyclerView stays null until the first call, so the views are built once and reused
            // by later calls.
            if (recyclerView == null) {
                this.init();
            }

            setVisibility(View.VISIBLE);
            this.fromOrderConfirm = fromOrderConfirm;

            for (int i = 0; i < addressList.size(); i++) {
                // Each item's phone is recomputed from DisplayConfig.paymentType and the item id,
                // overwriting the value in the list that was passed in.
                addressList.get(i).phone = AppUtils.getPhoneNumber(DisplayConfig.paymentType, addressList.get(i).id);

                // With no selectConsignee, every item flagged Default is marked selected;
                // otherwise the item whose id matches is marked, so "12" marks the item with id
                // 12. isSelect is only set to true here and never cleared.
                if (selectConsignee == null || selectConsignee.equals("")) {
                    if (addressList.get(i).Default) {
                        addressList.get(i).isSelect = true;
                    }
                }
                else {
                    if (selectConsignee.equals(String.valueOf(addressList.get(i).id))) {
                        addressList.get(i).isSelect = true;
                    }
                }
            }

            // The layout manager is attached together with the first adapter, and later calls
            // reuse both.
            if (addressAdapter == null) {
                addressAdapter = new AddressAdapter(addressList);
                layoutManager = new ZalrirexLinearLayoutManager(getContext());
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(addressAdapter);
            }
            else {
                addressAdapter.setItems(addressList);
                // setItems only swaps the list reference, so the full refresh has to be requested
                // here.
                addressAdapter.notifyDataSetChanged();
            }

            removeProgressBar();

            // An empty list shows the container prepared by showEmptyView; a non-empty list hides
            // it.
            if (addressList.size() == 0) {
                showLoadingContainer();
            }
            else {
                hideLoadingContainer();
            }
        }
        catch (Exception e){

        }
    }

    public AddressAdapter getAddressRecyclerViewAdapter() {
        return addressAdapter;
    }

    public boolean getEditSelectAddress() {
        return editSelectAddress;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list appear on the next bind.
     */
    public class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.AddressViewHolder> {
        ArrayList<ConsigneeItem> addresses;

        public AddressAdapter(ArrayList<ConsigneeItem> addresses) {
            this.addresses = addresses;
        }

        /**
         * Does not notify the list; the caller has to request the refresh.
         */
        public void setItems(ArrayList<ConsigneeItem> items) {
            addresses = items;
        }

        @Override
        public int getItemCount() {
            return addresses.size();
        }

        public ArrayList<ConsigneeItem> getItems() {
            return addresses;
        }

        /**
         * Sets the data and both click listeners on every bind; each listener keeps the position
         * from bind time and looks the item up by it when clicked.
         */
        @Override
        public void onBindViewHolder(final AddressViewHolder holder, final int position) {
            try{
                holder.addressView.setData(addresses.get(position));

                holder.addressView.setViewOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Asks for the store cities of the chosen address with callbacks that
                        // ignore both success and failure, so the selection goes on without
                        // waiting for the answer.
                        StoreListTask task = new StoreListTask();
                        task.getStoreCities(addresses.get(position).id, new ApiCallback() {
                            @Override
                            public void onSuccess(Object data) {

                            }

                            @Override
                            public void onFailure(String message) {

                            }
                        });

                        //註冊事件切換選擇地址
                        ConsigneeEvent consigneeEvent = new ConsigneeEvent(addresses.get(position));
                        // The chosen address is posted as a sticky event before the hosting
                        // activity is finished.
                        consigneeEvent.postStickyEvent();

                        // The current screen is closed first; with fromOrderConfirm set, the order
                        // confirmation page is then opened.
                        ZalrirexApplication.finishActivity(getContext());

                        if (fromOrderConfirm) {
                            Navigator navigator = new Navigator();
                            navigator.openPage(getContext(), PageType.ORDERCONFIRM);
                        }
                    }
                });

                holder.addressView.setEditTextViewOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConsigneeItem consigneeItem = addresses.get(position);

                        // Records that the address being edited is the selected one; nothing in
                        // this class resets the flag to false.
                        if (addresses.get(position).isSelect) {
                            editSelectAddress = true;
                        }

                        Navigator navigator = new Navigator();
                        navigator.openEditAddress(getContext(), consigneeItem, false);
                    }
                });

                // Both branches set the icon explicitly, so a recycled row never keeps the
                // previous item's selection mark.
                if (addresses.get(position).isSelect) {
                    holder.addressView.setSelectedIcon();
                }
                else {
                    holder.addressView.setUnselectedIcon();
                }
            }
            catch (Exception e){

            }
        }

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with a null root; the holder then gives the address view full width and
            // wrapped height.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_manage_address_list_design, null);
            return new AddressViewHolder(view);
        }

        public class AddressViewHolder extends RecyclerView.ViewHolder {
            private SelectAddressView addressView;

            public AddressViewHolder(View itemView) {
                super(itemView);

                RelativeLayout.LayoutParams itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                addressView = itemView.findViewById(R.id.manage_address_select_address_view);
                addressView.setLayoutParams(itemLayoutParams);
            }
        }
    }
}
