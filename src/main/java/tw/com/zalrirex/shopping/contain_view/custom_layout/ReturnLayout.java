/*
 * Lets the user choose which products of an order to return, each with a quantity, a reason and a
 * description, and builds a CreateReturnOrder from the choices. setData stores the OrderReturn,
 * builds the views, and sorts the details by sn. It then creates one ReturnProduct and one
 * selection flag per detail, kept at the same index. The list adapter binds one row per detail and
 * wires listeners that update both the detail and its ReturnProduct. getResult validates the
 * checked rows and sums their volume and weight. It then returns the order, or opens the
 * return-type page when a limit is exceeded.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import dialog.RemindDialog;
import app.navigation.ClickThrottle;
import app.navigation.LinkOpener;
import app.navigation.Navigator;
import app.order.view.ServiceNoticeView;
import app.util2.AppUtils;
import app.util2.ToastHelper;
import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrder;
import tw.com.zalrirex.shopping.api.model.CreateReturnOrderDetailViewModel;
import tw.com.zalrirex.shopping.api.model.OrderReturn;
import tw.com.zalrirex.shopping.api.model.ReturnOrderApplyRemindModel;
import tw.com.zalrirex.shopping.api.model.ReturnProduct;
import tw.com.zalrirex.shopping.contain_view.custom_view.ReturnProductCountDetailView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.enum_package.ReturnType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

/**
 * 訂單退貨頁
 */

public class ReturnLayout extends ZalrirexLoadingLayout {
    /**
     * The source of the list rows. setData sorts its details list, which then stays index-aligned
     * with returnProducts and selectedFlags. The row listeners write quantity, reason and
     * description into it.
     */
    private OrderReturn returnOrder;
    private RelativeLayout container;
    private ServiceNoticeView tipView;

    private ReturnProductAdapter productAdapter;
    private ZalrirexLinearLayoutManager layoutManager;
    private ZalrirexRecyclerView productList;


    //與details依序對應
    private ArrayList<ReturnProduct> returnProducts = new ArrayList<>();
    /**
     * Holds the checked state of each row, at the same index as details. setData starts every flag
     * as false, and applyReturnSelections may then set some to true.
     */
    private ArrayList<Boolean> selectedFlags = new ArrayList<>();
    //焦點
    private int focusedIndex = -1;

    /**
     * No views are built here; setupViews runs from setData, so the layout stays empty until data
     * is set.
     */
    public ReturnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters. The container must exist before the tip view and the list are added to it.
     * The tip view's id must exist before the list is laid out below it.
     */
    private void setupViews() {
        initBackground();
        addContainer();
        addTipView();
        addRecyclerView();
    }


    /**
     * 比較子退單編號大小
     */
    private class ReturnItemComparator implements Comparator<CreateReturnOrderDetailViewModel> {

        @Override
        public int compare(CreateReturnOrderDetailViewModel t1, CreateReturnOrderDetailViewModel t2) {
            // Details are ordered by the natural ordering of sn, so rows appear in ascending
            // serial order.
            return t1.sn.compareTo(t2.sn);
        }

        @Override
        public boolean equals(Object o) {
            return false;
        }
    }


    // ==========================================================================================
    // InnerClass Region
    // ==========================================================================================

    /**
     * 切換子退貨單是否勾選
     */
    class CheckBoxClickListener implements View.OnClickListener {
        private int position;

        public CheckBoxClickListener(int position_button) {
            this.position = position_button;
        }

        @Override
        public void onClick(View view) {
            try {
                // Unchecking only clears the flag. Checking also records the row as the focus row,
                // which onBindViewHolder uses once when it rebinds that row.
                if (selectedFlags.get(position)) {
                    selectedFlags.set(position, false);
                } else {
                    focusedIndex = position;
                    selectedFlags.set(position, true);
                }
                productAdapter.notifyItemChanged(position);
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * 數量扣按鈕
     */
    private class QuantityMinusListener implements View.OnClickListener {
        private int position;

        /**
         * ctor method.
         */
        public QuantityMinusListener(int _position) {
            position = _position;
        }

        /**
         * Called when a view has been clicked.
         */
        @Override
        public void onClick(View v) {
            try {
                // The count never goes below 1 here. The decrement is applied to both the
                // ReturnProduct and the detail so the two stay equal.
                if (returnProducts.get(position).count > 1) {
                    returnProducts.get(position).count--;
                    returnOrder.details.get(position).count--;
                    productAdapter.notifyItemChanged(position);
                }
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * 數量加按鈕
     */
    private class QuantityAddListener implements View.OnClickListener {

        private int position;

        /**
         * ctor method.
         */
        public QuantityAddListener(int _position) {
            this.position = _position;
        }

        /**
         * Called when a view has been clicked.
         */
        @Override
        public void onClick(View v) {
            try {
                // The count is capped at the detail's maxCount; with maxCount 3 and count 3, the
                // tap changes nothing.
                if (returnProducts.get(position).count < returnOrder.details.get(position).maxCount) {
                    returnProducts.get(position).count++;
                    returnOrder.details.get(position).count++;
                    productAdapter.notifyItemChanged(position);
                }
            } catch (Exception ignore) {

            }
        }
    }


    private class DescriptionWatcher implements TextWatcher {
        int position;

        public DescriptionWatcher(int _position) {
            this.position = _position;
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            //紀錄描述內容
            returnProducts.get(position).description = charSequence.toString();
            // The description is mirrored into the detail and the ReturnProduct at the same index.
            // getResult checks the ReturnProduct copy.
            returnOrder.details.get(position).description = charSequence.toString();
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    private class ReasonWatcher implements TextWatcher {
        int position;

        public ReasonWatcher(int pos) {
            this.position = pos;
        }

        @Override
        public void onTextChanged(CharSequence current, int i, int i1, int i2) {
            //獲取原因
            int orderKey = returnOrder.getOptionKey(current.toString());
            // Any text change in the reason field marks the detail as having a reason. The key
            // looked up from the text becomes reasonType on the detail, and both reason and
            // reasonType on the ReturnProduct. getResult later copies reason into reasonType
            // again.
            returnOrder.details.get(position).isSelect = true;
            returnOrder.details.get(position).reasonType = orderKey;
            returnOrder.details.get(position).reason = current.toString();

            returnProducts.get(position).reason = orderKey;
            returnProducts.get(position).reasonType = orderKey;

        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }


    // ==========================================================================================
    // ViewHolder Region
    // ==========================================================================================
    public class ReturnProductAdapter extends RecyclerView.Adapter<ReturnProductAdapter.ProductViewHolder> {

        @Override
        public int getItemCount() {
            // One row per detail, so returnOrder must be set before this adapter is attached, as
            // setData does.
            return returnOrder.details.size();
        }

        @Override
        public void onBindViewHolder(ProductViewHolder holder, int position) {
            try {
                holder.productView.rebuildCauseViews();
                holder.productView.bindOrderReturn(returnOrder, position, returnOrder.options);
                holder.productView.getDescriptionTextView().addTextChangedListener(new DescriptionWatcher(position));
                // The description shown after binding is copied into both models, so they match
                // what the row displays.
                returnProducts.get(position).description = holder.productView.getDescriptionTextView().getText().toString();
                returnOrder.details.get(position).description = holder.productView.getDescriptionTextView().getText().toString();

                //監聽原因選擇
                holder.productView.getArrowListTextView().addTextChangedListener(new ReasonWatcher(position));
                // Rows whose detail does not accept returns lose their quantity and checkbox
                // controls and show the order's return message. Tapping such a row shows the
                // return-limit toast instead.
                if (!returnOrder.details.get(position).acceptReturn) {
                    holder.productView.resetQuantity();
                    holder.productView.setQuantityMinusOnClickListener(null);
                    holder.productView.setQuantityAddOnClickListener(null);
                    holder.productView.setCheckBoxImageViewOnClickListener(null);
                    holder.productView.setNoCauseReturn(returnOrder.returnMessage);
                    holder.productView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The toast duration comes from a string resource parsed with
                            // Integer.valueOf.
                            ToastHelper.showFor(AppUtils.getString(R.string.return_limit_message), Integer.valueOf(AppUtils.getString(R.string.toast_duration)));
                        }
                    });
                } else {
                    holder.productView.enableQuantityDialog();
                    holder.productView.setQuantityAddOnClickListener(new QuantityAddListener(position));
                    holder.productView.setQuantityMinusOnClickListener(new QuantityMinusListener(position));
                    holder.productView.setCheckBoxImageViewOnClickListener(new CheckBoxClickListener(position));
                    holder.productView.setOnClickListener(null);//不要事件，讓元件獲得事件
                    if (selectedFlags.get(position)) {
                        // The edit area appears only when a checked detail has a reason that
                        // containsReasonType accepts. getResult demands a non-blank description in
                        // that same case.
                        if (returnOrder.details.get(position).isSelect && returnOrder.containsReasonType(returnOrder.details.get(position).reasonType)) {
                            holder.productView.setEditRelativeLayoutShow(true);
                        } else {
                            holder.productView.setEditRelativeLayoutShow(false);
                        }
                        // focusedIndex is reset to -1 once it is used, so only the first rebind
                        // after checking passes true as the last argument.
                        if (position == focusedIndex) {
                            //是焦點
                            focusedIndex = -1;
                            holder.productView.setCauseSelected(true, returnOrder.details.get(position).reason + "", returnOrder.details.get(position).isSelect, true);
                        } else {
                            holder.productView.setCauseSelected(true, returnOrder.details.get(position).reason + "", returnOrder.details.get(position).isSelect, false);
                        }
                    } else {
                        holder.productView.setCauseSelected(false, null, false, false);
                    }
                }
                // Counts chosen in the quantity dialog go through updateProductCount, which
                // enforces the maxCount limit.
                holder.productView.setDialogResult(new ReturnProductCountDetailView.QuantityChangeListener() {
                    @Override
                    public void onCountChanged(int count) {
                        updateProductCount(count, position);
                    }
                });
            } catch (Exception ignore){

            }

        }

        @Override
        public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The row is inflated without a parent; ProductViewHolder then gives the inner view
            // explicit layout parameters.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_return_list_design, null);
            return new ProductViewHolder(view);
        }

        public class ProductViewHolder extends RecyclerView.ViewHolder {
            private ReturnProductCountDetailView productView;

            public ProductViewHolder(View itemView) {
                super(itemView);
                productView = itemView.findViewById(R.id.return_return_product_count_detail_view);
                productView.setLayoutParams(new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                ));

            }
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the stable id, which matches the setHasStableIds(true) call
            // in setData.
            return position;
        }
    }

    /**
     * Restores earlier choices. Each detail whose reasonType is not -1 has its description and
     * reasonType copied to the matching ReturnProduct, and is marked selected and checked. Then
     * every row is redrawn. Requires returnProducts and selectedFlags to already hold one entry
     * per detail, which setData fills before calling this.
     */
    private void applyReturnSelections() {
        if (returnOrder != null && returnOrder.details != null) {
            for (int i = 0; i < returnOrder.details.size(); i++) {
                if (returnOrder.details.get(i).reasonType != -1) {
                    returnProducts.get(i).description = returnOrder.details.get(i).description;
                    returnProducts.get(i).reasonType = returnOrder.details.get(i).reasonType;
                    returnOrder.details.get(i).isSelect = true;
                    selectedFlags.set(i, true);
                }
            }
        }
        productAdapter.notifyDataSetChanged();
    }

    // ==========================================================================================
    // Init UI Region
    // ==========================================================================================
    /**
     * 退貨商品清單
     */
    private void addRecyclerView() {
        productList = new ZalrirexRecyclerView(getContext());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        // The list is laid out below the tip view, which becomes visible only when the order has
        // tip text.
        params.addRule(RelativeLayout.BELOW, tipView.getId());
        productList.setLayoutParams(params);
        container.addView(productList);
    }

    /**
     * 第二層
     */
    private void addContainer() {
        container = new RelativeLayout(getContext());
        container.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        );
        container.setLayoutParams(params);
        this.addView(container);
    }

    /////////////////////////////////////////////////////////////

    /**
     * 初始化背景
     */
    private void initBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /////////////////////////////////////////////////////////////
    /**
     * 加入上方提示公告，預設隱藏
     */
    private void addTipView() {
        tipView = new ServiceNoticeView(getContext());
        tipView.setId(View.generateViewId());
        // Stays hidden until setData finds non-empty tip text.
        tipView.setVisibility(GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        tipView.setLayoutParams(params);
        container.addView(tipView);
    }

    // ==========================================================================================
    // Public Region
    // ==========================================================================================

    /**
     * 依數量對話框結果更新商品數量
     */
    private void updateProductCount(int count, int position) {
        try {
            // Counts above maxCount are ignored; with maxCount 5, a dialog result of 7 leaves the
            // row unchanged.
            if (count <= returnOrder.details.get(position).maxCount) {
                returnProducts.get(position).count = count;
                returnOrder.details.get(position).count = count;
                productAdapter.notifyItemChanged(position);
            }
        } catch (Exception ignore) {

        }
    }

    /**
     * 回退貨便填寫資料頁時傳遞資料
     */
    public CreateReturnOrder getResult() {
        // Returns null after a toast when nothing is checked, when a checked row has no reason, or
        // when a checked row's reason type needs a description that is blank. The checks run in
        // that order and stop at the first failure.
        try {
            boolean isCheck = false;
            for (int i = 0; i < selectedFlags.size(); i++) {
                if (selectedFlags.get(i)) {
                    isCheck = true;
                }
            }
            if (!isCheck) {
                //提示選擇退貨商品
                ToastHelper.show(AppUtils.getString(R.string.please_choose_return_item));
                return null;
            }

            // A row counts as having a reason once its detail's isSelect is true. ReasonWatcher or
            // applyReturnSelections sets that flag.
            for (int i = 0; i < returnProducts.size(); i++) {
                if (selectedFlags.get(i) && !returnOrder.details.get(i).isSelect) {
                    //有打勾但沒選原因
                    ToastHelper.show(AppUtils.getString(R.string.please_choose_return_reason));
                    return null;
                } else if (selectedFlags.get(i)) {
                    //有選
                    if (returnOrder.containsReasonType(returnOrder.details.get(i).reasonType) && (returnProducts.get(i).description == null || returnProducts.get(i).description.trim().isEmpty())) {
                        ToastHelper.show(AppUtils.getString(R.string.please_enter_quality_reason));
                        return null;
                    }
                }
            }

            //===========================================
            //收集已打勾的商品
            final ArrayList<ReturnProduct> _products = new ArrayList<>();
            //判斷是否在材積與重量限制內
            double totalCuft = 0;
            double totalWeight = 0;
            // Only checked rows count; two checked products with total cuft 1.5 and 2.0 give
            // totalCuft 3.5. The ReturnProduct objects themselves are collected, so reasonType is
            // overwritten in place.
            for (int i = 0; i < returnProducts.size(); i++) {
                if (selectedFlags.get(i)) {
                    ReturnProduct product = returnProducts.get(i);
                    totalCuft += product.getTotalCuft();
                    totalWeight += product.getTotalWeight();
                    product.reasonType = product.reason;
                    _products.add(product);
                }
            }
            //====================================
            //建立傳遞至填入退貨宅配單資料頁資料
            final CreateReturnOrder createReturnOrder = new CreateReturnOrder();
            createReturnOrder.returnOrderId = returnOrder.returnOrderId;
            createReturnOrder.orderNo = returnOrder.orderNo;
            createReturnOrder.returnName = returnOrder.returnName;
            createReturnOrder.returnPhone = returnOrder.returnPhone;
            createReturnOrder.returnCity = returnOrder.returnCity;
            createReturnOrder.returnCountry = returnOrder.returnCountry;
            createReturnOrder.returnAddress = returnOrder.returnAddress;
            // Falls back to the 退貨便寄回 return type when the order carries none.
            if (returnOrder.returnType != null) {
                createReturnOrder.returnType = returnOrder.returnType.getValue();
            } else {
                createReturnOrder.returnType = ReturnType.退貨便寄回.getValue();
            }
            createReturnOrder.details = _products;
            // A limit of 0 or less skips that check. If either total exceeds its limit (maxWeight
            // 10 with totalWeight 12, for example), the return-type page opens with the built
            // order. Null is then returned, so the caller also gets null for this redirect.
            if ((returnOrder.maxCUFT > 0 && totalCuft > returnOrder.maxCUFT) || (returnOrder.maxWeight > 0 && totalWeight > returnOrder.maxWeight)) {
                Navigator navigator = new Navigator();
                navigator.openPageWithReturnOrder(getContext(), PageType.RETURN_TYPE, createReturnOrder);

                return null;
            } else {
                return createReturnOrder;
            }
        } catch (Exception e) {
            // Any exception is logged and yields null, the same result as a failed check.
            Logger.log("dataTransformer", "Exception：" + e.toString());
            return null;
        }
    }
    //=========================================================================================
    // 結構圖
    //-----------------RelativeLayout-------------------
    //-----------------ServiceNoticeView----------------
    //-----------------ReturnProductAdapter-------------
    //---------ReturnProductCountDetailView-----------
    //=========================================================================================

    /**
     * 取得退貨訂單資訊物件
     */
    public void setData(OrderReturn orderReturn) {
        // This method also builds the views, so it is the step that makes the layout usable.
        try {
            this.returnOrder = orderReturn;

            //建立ui
            setupViews();

            //商品資料
            if (returnProducts != null) {
                returnProducts.clear();
            }

            //排列商品號碼小到大
            Collections.sort(returnOrder.details, new ReturnItemComparator());
            // Sorting comes before the parallel lists are built. From here on, index i refers to
            // the same item in details, selectedFlags and returnProducts.
            selectedFlags.clear();
            for (int i = 0; i < returnOrder.details.size(); i++) {
                // A zero count is raised to 1, so each row starts at the lowest value the minus
                // button allows.
                if (returnOrder.details.get(i).count == 0) {
                    returnOrder.details.get(i).count = 1;// 初始只退1個
                }
                selectedFlags.add(false);//createFlag
                ReturnProduct returnProduct = new ReturnProduct();
                returnProduct.sn = returnOrder.details.get(i).sn;
                returnProduct.count = returnOrder.details.get(i).count;
                returnProduct.cuft = returnOrder.details.get(i).cuft;
                returnProduct.weight = returnOrder.details.get(i).weight;
                returnProducts.add(returnProduct);
            }

            // The tip URL is used only when tip text is present. Clicks on the tip are throttled
            // through ClickThrottle.allowSlowClick before the link opens.
            String tipText = orderReturn.tipText;
            String tipUrl = orderReturn.tipUrl;
            if (tipText != null && !tipText.isEmpty()) {
                tipView.setVisibility(VISIBLE);
                tipView.setData(orderReturn.tipText);
                if (tipUrl != null && !tipUrl.isEmpty()) {
                    tipView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (ClickThrottle.allowSlowClick()) {
                                LinkOpener linkOpener = new LinkOpener();
                                linkOpener.open(getContext(), tipUrl);
                            }
                        }
                    });
                }
            }
            //建立商品列表
            productAdapter = new ReturnProductAdapter();
            // The adapter is created only after the parallel lists are filled, because binding
            // reads them by position.
            productAdapter.setHasStableIds(true);
            layoutManager = new ZalrirexLinearLayoutManager(getContext());
            productList.setLayoutManager(layoutManager);
            productList.setAdapter(productAdapter);


            // Runs after setAdapter, so its notifyDataSetChanged redraws the rows with the
            // restored selections.
            applyReturnSelections(); //給予productAdapter.h令畫面更新
            //隱藏圖標
            removeProgressBar();

            ReturnOrderApplyRemindModel remind = orderReturn.remind;
            // When the reminder is enabled, a RemindDialog is configured with the order's remind
            // data, and its close listener dismisses it.
            if (remind != null && remind.isEnabled) {
                final Dialog remindDialog = new RemindDialog(getContext());
                RemindDialog d = (RemindDialog) remindDialog;
                d.bindContext(getContext());
                d.setRemind(orderReturn.remind);
                d.setOnCloseListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (remindDialog != null) {
                            remindDialog.dismiss();
                        }
                    }
                });
            }

        } catch (Exception e) {
            // Any exception is logged, and the layout keeps whatever views and data were set
            // before the failure.
            Logger.log("setData", "Exception：" + e.toString());
        }

    }

    ///////////////////////////////////////////////////////////////
}
