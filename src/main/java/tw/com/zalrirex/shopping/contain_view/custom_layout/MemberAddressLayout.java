/*
 * Lists a member's saved consignee addresses, built on the inherited loading layout. A bottom bar
 * toggles between two add buttons and a delete button. setData keeps only entries whose countryId
 * is 0, fills each phone by address type, refreshes the list and empty message, and returns to
 * normal mode. setDeleteMode swaps the visible buttons and their click handlers and makes rows
 * bind either an edit listener or a select listener. Selecting rows rebuilds selectedDeleteItems
 * and recolours the delete button; confirming sends that list through DeleteConsigneeTask and
 * posts a MemberConsigneesEvent with the result. The add and edit clicks write the global
 * DisplayConfig.paymentType before navigating, so the opened page starts with that shared value
 * already set.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.TextUtils;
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

import app.api.consignee.DeleteConsigneeTask;
import callback.ApiCallback;
import app.dialog.MessageDialog;
import config.DisplayConfig;
import state.ScreenInfo;
import app.event.MemberConsigneesEvent;
import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;
import app.util2.ToastHelper;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.AllConsigneeItem;
import tw.com.zalrirex.shopping.api.model.DeleteConsignee;
import tw.com.zalrirex.shopping.api.model.MemberConsignees;
import tw.com.zalrirex.shopping.contain_view.custom_view.MemberConsigneeView;
import tw.com.zalrirex.shopping.enum_package.AddressType;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.PaymentType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

public class MemberAddressLayout extends ZalrirexLoadingLayout {

    private MemberAddressAdapter adapter;
    private RelativeLayout bottomContainer;
    private ZalrirexTextView addStoreButton, addAddressButton, deleteButton;
    private ZalrirexRecyclerView recyclerView;
    private ZalrirexLinearLayoutManager layoutManager;
    private ScreenInfo screenInfo;
    /**
     * Half of the width left for the two add buttons, set once in the constructor from the screen
     * size.
     */
    private int buttonWidth = 0;
    /**
     * Read by the adapter at bind time to choose each row's click listener and display mode.
     */
    private boolean deleteMode = false;

    /**
     * Only the addresses kept by setData; the adapter is given this same list object, so clearing
     * or filling it changes the adapter's data too.
     */
    private ArrayList<AllConsigneeItem> consigneeItems = new ArrayList<AllConsigneeItem>();
    /**
     * Rebuilt from the selected rows on every selection tap; it is the list sent to the delete
     * request.
     */
    private ArrayList<DeleteConsignee> selectedDeleteItems = new ArrayList<DeleteConsignee>();

    public MemberAddressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        screenInfo = AppUtils.getScreenSize();
        // Worked example: a 1080 px screen, a 48 px side margin and a 12dp gap of 36 px give
        // ceil((1080 − 96 − 36) / 2) = 474 px. Two buttons plus the gap then fill the width inside
        // both side margins.
        buttonWidth = AppUtils.ceilToInt(((screenInfo.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2) - AppUtils.dpToPx(12)) / 2.0);

        // Views are built at construction here, so setData and setDeleteMode can rely on the
        // buttons and list existing.
        initViews();
    }

    private void initViews() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        updateMessage(R.color.gray_line, R.drawable.ic_blank_addaddress, R.string.no_user_address);

        createBottomContainer();
        createAddStoreButton();
        createAddAddressButton();
        createDeleteButton();
        // The order matters: every button is added into bottomContainer, the add address button is
        // placed RIGHT_OF the add store button's id, and the list sits ABOVE bottomContainer's id.
        createRecyclerView();
    }

    // 按下後新增地址
    private void bindAddAddressClick() {
        addAddressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickThrottle.allowSlowClick()) {
                    // The global payment type is switched to CREDIT before the edit page opens;
                    // the add store button sets SEVEN in the same way.
                    DisplayConfig.paymentType = PaymentType.CREDIT;
                    new Navigator().openPageWithText(getContext(), PageType.EDIT_ADDRESS, "1");
                }
            }
        });
    }

    private void createAddAddressButton() {
        addAddressButton = new ZalrirexTextView(getContext());
        addAddressButton.setId(View.generateViewId());
        addAddressButton.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        // English text gets a smaller font, and long labels are cut to one line with an ellipsis
        // to fit the half-width button.
        addAddressButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(AppUtils.isEnglish() ? R.dimen.font_xs_large : R.dimen.font_xx_large));
        addAddressButton.setTextColor(AppUtils.getColor(R.color.white));
        addAddressButton.setText(AppUtils.getString(R.string.add_address));
        addAddressButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
        addAddressButton.setGravity(Gravity.CENTER);
        addAddressButton.setMaxLines(1);
        addAddressButton.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams addAddressParams = new RelativeLayout.LayoutParams(buttonWidth, AppUtils.getDimenPx(R.dimen.button_height));
        // The 12dp left margin is the same gap that the buttonWidth calculation subtracts.
        addAddressParams.setMargins(AppUtils.dpToPx(12), AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));
        addAddressParams.addRule(RelativeLayout.RIGHT_OF, addStoreButton.getId());

        addAddressButton.setLayoutParams(addAddressParams);

        bottomContainer.addView(addAddressButton);
    }

    private void bindAddStoreClick() {
        addStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ClickThrottle.allowSlowClick()) {
                    DisplayConfig.paymentType = PaymentType.SEVEN;

                    new Navigator().openPageWithText(getContext(), PageType.EDIT_ADDRESS, "1");
                }
            }
        });
    }

    private void createAddStoreButton() {
        addStoreButton = new ZalrirexTextView(getContext());
        addStoreButton.setId(View.generateViewId());
        addStoreButton.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        addStoreButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(AppUtils.isEnglish() ? R.dimen.font_xs_large : R.dimen.font_xx_large));
        addStoreButton.setTextColor(AppUtils.getColor(R.color.white));
        addStoreButton.setText(AppUtils.getString(R.string.add_store));
        addStoreButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
        addStoreButton.setGravity(Gravity.CENTER);
        addStoreButton.setMaxLines(1);
        addStoreButton.setEllipsize(TextUtils.TruncateAt.END);

        RelativeLayout.LayoutParams addStoreParams = new RelativeLayout.LayoutParams(buttonWidth, AppUtils.getDimenPx(R.dimen.button_height));
        // The left margin equals the side margin, which places the pair of buttons to match the
        // buttonWidth calculation.
        addStoreParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));

        addStoreButton.setLayoutParams(addStoreParams);

        bottomContainer.addView(addStoreButton);
    }

    private void createBottomContainer() {
        bottomContainer = new RelativeLayout(getContext());
        bottomContainer.setId(View.generateViewId());
        bottomContainer.setBackgroundColor(AppUtils.getColor(R.color.white));

        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        containerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomContainer.setLayoutParams(containerParams);

        addView(bottomContainer);
    }

    private void createDeleteButton() {
        deleteButton = new ZalrirexTextView(getContext());

        deleteButton.setId(View.generateViewId());
        deleteButton.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        deleteButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        deleteButton.setTextColor(AppUtils.getColor(R.color.white));
        deleteButton.setText(AppUtils.getString(R.string.delete));
        deleteButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray, R.dimen.button_height));
        deleteButton.setGravity(Gravity.CENTER);
        // Starts hidden; setDeleteMode shows it and hides the add buttons.
        deleteButton.setVisibility(GONE);

        // Full width less both side margins, centred, because in delete mode it is the only
        // visible button.
        RelativeLayout.LayoutParams deleteContainer = new RelativeLayout.LayoutParams(AppUtils.ceilToInt(screenInfo.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2), AppUtils.getDimenPx(R.dimen.button_height));
        deleteContainer.setMargins(0, AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));
        deleteContainer.addRule(RelativeLayout.CENTER_HORIZONTAL);

        deleteButton.setLayoutParams(deleteContainer);

        bottomContainer.addView(deleteButton);
    }

    private void bindDeleteClick() {
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // When nothing is selected the tap does nothing and the throttle is not
                    // consulted, because && stops at the first false condition.
                    if (selectedDeleteItems.size() > 0 && ClickThrottle.allowSlowClick()) {
                        MessageDialog dialog = new MessageDialog(getContext(), R.style.FullHeightDialog);
                        dialog.setCancelText(AppUtils.getString(R.string.no));
                        dialog.setConfirmText(AppUtils.getString(R.string.yes));
                        dialog.setTitleAndContent(AppUtils.getString(R.string.love_remind), AppUtils.getString(R.string.make_sure_delete_address));
                        dialog.show();

                        dialog.setCancelListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.setConfirmListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 執行刪除動作
                                DeleteConsigneeTask deleteConsigneeTask = new DeleteConsigneeTask();
                                // Errors show the server message as a toast. On success the
                                // returned consignees are posted as a MemberConsigneesEvent and a
                                // success toast is shown.
                                deleteConsigneeTask.deleteConsignees(selectedDeleteItems, new ApiCallback<MemberConsignees>() {
                                    @Override
                                    public void onError(String msg) {
                                        ToastHelper.showError(msg);
                                    }

                                    @Override
                                    public void onSuccess(MemberConsignees memberConsignees) {
                                        new MemberConsigneesEvent(memberConsignees).postEvent();

                                        ToastHelper.show(AppUtils.getString(R.string.delete_consignee_success));
                                    }
                                });

                                // The dialog closes as soon as the request is started, without
                                // waiting for its result.
                                dialog.dismiss();
                            }
                        });
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }

    private void createRecyclerView() {
        recyclerView = new ZalrirexRecyclerView(getContext());

        RelativeLayout.LayoutParams recyclerViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        recyclerViewParams.addRule(RelativeLayout.ABOVE, bottomContainer.getId());

        recyclerView.setLayoutParams(recyclerViewParams);

        addView(recyclerView);
    }

    /**
     * This counts only the entries kept by setData, not everything the server returned.
     */
    public int getItemCount() {
        return consigneeItems != null ? consigneeItems.size() : 0;
    }

    /**
     * Listeners are rebound on every call, and a null argument or a null allAddress leaves an
     * empty list, which shows the empty message.
     */
    public void setData(MemberConsignees memberConsignees) {
        try {
            // The adapter holds this same list object, so it sees the cleared and refilled
            // contents.
            consigneeItems.clear();

            // 點選事件
            bindAddStoreClick();
            bindAddAddressClick();
            if(memberConsignees != null && memberConsignees.allAddress != null) {
                for (int i = 0; i < memberConsignees.allAddress.size(); i++) {
                    AllConsigneeItem allConsigneeItem = memberConsignees.allAddress.get(i);

                    // Entries with any other countryId are skipped entirely. Among kept entries,
                    // an addressType equal to the SEVEN value gets a phone from PaymentType.SEVEN,
                    // the CVS value uses PaymentType.CVS, and every other type uses
                    // PaymentType.CREDIT.
                    if (allConsigneeItem.countryId == 0) {
                        if (allConsigneeItem.addressType == AddressType.SEVEN.getValue()) {
                            allConsigneeItem.phone = AppUtils.getPhoneNumber(PaymentType.SEVEN, allConsigneeItem.id);
                        } else if (allConsigneeItem.addressType == AddressType.CVS.getValue()) {
                            allConsigneeItem.phone = AppUtils.getPhoneNumber(PaymentType.CVS, allConsigneeItem.id);
                        } else {
                            allConsigneeItem.phone = AppUtils.getPhoneNumber(PaymentType.CREDIT, allConsigneeItem.id);
                        }
                        consigneeItems.add(memberConsignees.allAddress.get(i));
                    }
                }
            }

            if (adapter == null) {
                adapter = new MemberAddressAdapter(consigneeItems);
                // Combined with getItemId returning the position, the id of each row is its index.
                adapter.setHasStableIds(true);
                layoutManager = new ZalrirexLinearLayoutManager(getContext());

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(adapter);
            } else {
                // Passes the same list object again, so this only refreshes the rows.
                adapter.setItems(consigneeItems);
                adapter.notifyDataSetChanged();
            }
            removeProgressBar();
            if(consigneeItems != null && consigneeItems.size() > 0) {
                hideLoadingContainer();
            } else {
                showLoadingContainer();
            }
            // Every data load leaves delete mode, clearing any selection and rebinding the add
            // buttons.
            setDeleteMode(false);
        } catch (Exception ignored) {

        }
    }

    /**
     * The adapter must already exist, so this may be called only after setData has run once. Both
     * branches end by redrawing every row so each row binds the listener that matches the new
     * mode.
     */
    public void setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        if (deleteMode) {
            deleteButton.setVisibility(VISIBLE);
            addStoreButton.setVisibility(GONE);
            addAddressButton.setVisibility(GONE);

            // In delete mode only the delete button responds; the add buttons lose their listeners
            // as well as being hidden.
            bindDeleteClick();

            addStoreButton.setOnClickListener(null);
            addAddressButton.setOnClickListener(null);
        } else {
            deleteButton.setVisibility(GONE);
            addStoreButton.setVisibility(VISIBLE);
            addAddressButton.setVisibility(VISIBLE);

            bindAddStoreClick();
            bindAddAddressClick();
            deleteButton.setOnClickListener(null);

            // 重設所有選項
            for (int i = 0 ; i < consigneeItems.size() ; i++) {
                consigneeItems.get(i).isSelected = false;
            }
            selectedDeleteItems.clear();
            deleteButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray, R.dimen.button_height));
        }
        adapter.notifyDataSetChanged();
    }

    public class MemberAddressAdapter extends RecyclerView.Adapter<MemberAddressAdapter.MemberAddressViewHolder> {

        private ArrayList<AllConsigneeItem> items;

        public MemberAddressAdapter(ArrayList<AllConsigneeItem> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull MemberAddressLayout.MemberAddressAdapter.MemberAddressViewHolder memberAddressViewHolder, int i) {
            try {
                memberAddressViewHolder.addressView.setData(items.get(i));

                // deleteMode is read when a row is bound, which is why setDeleteMode redraws all
                // rows after changing it.
                if (deleteMode) {
                    // The row position is captured at bind time; the listener then checks it
                    // against the list size before use.
                    memberAddressViewHolder.addressView.setSelectDeleteOnClickListener(new SelectItemClickListener(items, i));
                } else {
                    memberAddressViewHolder.addressView.setEditOnClickListener(new EditAddressClickListener(i));
                }
                memberAddressViewHolder.addressView.showSelectMode(deleteMode);
            } catch (Exception ignored) {

            }
        }

        @NonNull
        @Override
        public MemberAddressLayout.MemberAddressAdapter.MemberAddressViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflating with a null parent drops the root's layout_ attributes, so the view holder
            // sets layout params itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.layout_member_consignee_list_design, null);
            return new MemberAddressLayout.MemberAddressAdapter.MemberAddressViewHolder(view);
        }

        public void setItems(ArrayList<AllConsigneeItem> items) {
            this.items = items;
        }

        @Override
        public long getItemId(int position) {
            // Stable ids equal positions, so an id identifies a slot in the list, not a particular
            // address.
            return position;
        }

        public class MemberAddressViewHolder extends RecyclerView.ViewHolder {

            private MemberConsigneeView addressView;

            public MemberAddressViewHolder(@NonNull View itemView) {
                super(itemView);

                addressView = itemView.findViewById(R.id.member_consignee_view);
                addressView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * 編輯地址
     */
    private class EditAddressClickListener implements OnClickListener {

        private int position;

        public EditAddressClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Guards against a position that is no longer inside the list after the data was
            // replaced.
            if (consigneeItems != null && position < consigneeItems.size()) {
                if (ClickThrottle.allowSlowClick()) {
                    // 確認是否為超商
                    AllConsigneeItem allConsigneeItem = consigneeItems.get(position);
                    // A store entry sets paymentType to SEVEN or CVS by its addressType, leaving
                    // it unchanged for any other type, then opens the store editor with a
                    // converted item.
                    if (allConsigneeItem.isStore) {
                        if (allConsigneeItem.addressType == AddressType.SEVEN.getValue()) {
                            DisplayConfig.paymentType = PaymentType.SEVEN;
                        } else if (allConsigneeItem.addressType == AddressType.CVS.getValue()) {
                            DisplayConfig.paymentType = PaymentType.CVS;
                        }
                        new Navigator().openEditStoreAddress(getContext(), allConsigneeItem.toStoreConsigneeItem(), true);
                    } else {
                        // A non-store entry opens the editor only when its addressType equals the
                        // 宅配 value; any other type makes the tap do nothing.
                        if (allConsigneeItem.addressType == AddressType.宅配.getValue()) {
                            DisplayConfig.paymentType = PaymentType.CREDIT;
                            new Navigator().openEditAddress(getContext(), allConsigneeItem.toConsigneeItem(), true);
                        }
                    }
                }
            }
        }
    }

    /**
     * 選取項目
     */
    private class SelectItemClickListener implements OnClickListener {

        private ArrayList<AllConsigneeItem> items;
        private int position;

        public SelectItemClickListener(ArrayList<AllConsigneeItem> items, int position) {
            this.items = items;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Toggles the flag on the list handed in by the adapter and redraws only that row.
            if (items != null && position < items.size()) {
                items.get(position).isSelected = !items.get(position).isSelected;
                adapter.notifyItemChanged(position);

                // 把選取的加入
                selectedDeleteItems.clear();
                for (int i = 0; i < consigneeItems.size(); i++) {
                    if (consigneeItems.get(i).isSelected) {
                        DeleteConsignee deleteConsignee = new DeleteConsignee();
                        deleteConsignee.isStore = consigneeItems.get(i).isStore;
                        deleteConsignee.id = consigneeItems.get(i).id;
                        selectedDeleteItems.add(deleteConsignee);
                    }
                }

                // 設定背景色彩
                if (selectedDeleteItems.size() > 0) {
                    deleteButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
                } else {
                    deleteButton.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray, R.dimen.button_height));
                }
            }
        }
    }
}
