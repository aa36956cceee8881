/*
 * A two-step city and district picker that slides up from the bottom of the screen. setCities
 * fills the city list and builds cityRegions. A city tap fills the region list and moves to the
 * second tab. A region tap records the district and darkens the confirm text. Confirm asks
 * AppUtils.getPostcode for the chosen pair, and resultHandler passes the resulting ConsigneeItem
 * to the listener and dismisses the dialog. The selected tab decides which list is visible and
 * which saved index the adapter highlights. buildView runs in the constructor, so every view field
 * exists before setCities or showAtBottom is called.
 */
package app.dialog;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.google.android.material.tabs.TabLayout;

import state.ScreenInfo;
import app.gesture.RecyclerTouchHandler;
import app.util2.AppUtils;
import callback.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.Address;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

public class AddressPickerDialog extends Dialog {

    // 主畫面
    private View contentView;

    // 地址屬性
    private ArrayList<String> tabItems = new ArrayList<>();
    /**
     * An empty string means nothing is chosen yet. The confirm click returns at once while either
     * of these two fields is empty.
     */
    private String selectedCity = "";
    private String selectedRegion = "";

    // 地址選項區
    private RelativeLayout bottomLayout;
    private TabLayout tabLayout;
    private ZalrirexTextView summaryText;
    private ZalrirexTextView confirmText;
    private RelativeLayout dividerLayout;
    private ZalrirexRecyclerView cityRecycler;
    private ZalrirexRecyclerView regionRecycler;

    // 選項屬性
    private int tabHeight = 42;
    /**
     * Scratch params shared by buildView and every AddressViewHolder constructor. Each assignment
     * replaces the object, so it only ever holds the params most recently built.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private ArrayList<String> cityNames = new ArrayList<>();
    private ArrayList<String> regionNames = new ArrayList<>();
    /**
     * Each adapter holds the very list object it is given. Clearing or filling cityNames or
     * regionNames therefore changes what the matching list shows.
     */
    private AddressListAdapter cityAdapter;
    private AddressListAdapter regionAdapter;
    /**
     * A value of -1 means no row is chosen. onBindViewHolder compares these indexes with row
     * positions, so -1 highlights no row.
     */
    private int selectedCityIndex = -1;
    private int selectedRegionIndex = -1;
    /**
     * Maps each city name to its district names, and is filled once per setCities call. When a
     * city appears in several Address entries, their districts are appended to the same list in
     * input order.
     */
    private Map<String, ArrayList<String>> cityRegions = new HashMap<>();

    private OnConsigneeSelectedListener listener;
    /**
     * Set when confirm starts a postcode request. It is cleared on error, when the result message
     * arrives, and in showAtBottom, so at most one request runs at a time.
     */
    private volatile boolean lookupPending = false;

    /**
     * A no-argument Handler binds to the looper of the thread that builds the dialog. The listener
     * call and dismiss() therefore run on that thread, whatever thread the postcode callback used.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 0 is handled, which is the value the confirm path sends. Any other
            // message leaves the flag and the dialog untouched.
            if(msg.what==0){
                lookupPending = false;
                Bundle bundle = msg.getData();
                ConsigneeItem consigneeItem = bundle.getParcelable("consigneeItem");
                if(listener!=null){
                    listener.onConsigneeSelected(consigneeItem);
                }
                dismiss();
            }
        }
    };

    /**
     * Receives one ConsigneeItem that carries the chosen city, the district and, when one was
     * returned, the postcode.
     */
    public interface OnConsigneeSelectedListener {
        void onConsigneeSelected(ConsigneeItem consigneeItem);
    }

    /**
     * The whole view tree is inflated and wired here. setCities depends on the recycler and tab
     * fields, so it can only be called after construction.
     */
    public AddressPickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * City rows follow the order of addresses and are not deduplicated, while districts are merged
     * by city name. For example, [A{r1,r2}, A{r3}] gives two rows "A", "A", and cityRegions
     * {A:[r1,r2,r3]}. At the end the tabs are added from tabItems, which here holds the city
     * title.
     */
    public void setCities(ArrayList<Address> addresses){

        // 城市頁籤標題
        tabItems.add(AppUtils.getString(R.string.city));

        // 取出城市名稱
        ArrayList<String> allCities = new ArrayList<>();
        for(int i=0; i<addresses.size(); i++){
            allCities.add(addresses.get(i).city);
        }

        // 取出區域清單
        for(int i=0; i<addresses.size(); i++){
            // The first sighting of a city creates its empty list. Both branches then append the
            // districts in the same way.
            if(!cityRegions.containsKey(addresses.get(i).city)){
                cityRegions.put(addresses.get(i).city, new ArrayList<>());
                for(int j=0; j<addresses.get(i).regions.size(); j++){
                    cityRegions.get(addresses.get(i).city).add(addresses.get(i).regions.get(j).region);
                }
            }else{
                for(int j=0; j<addresses.get(i).regions.size(); j++){
                    cityRegions.get(addresses.get(i).city).add(addresses.get(i).regions.get(j).region);
                }
            }
        }

        // cityNames is the same list the adapter receives in the next lines, so later selectCity
        // lookups by position match the rows on screen.
        cityNames.addAll(allCities);
        cityAdapter = new AddressListAdapter();
        cityAdapter.setItems(cityNames);

        ZalrirexLinearLayoutManager cityLayoutManager = new ZalrirexLinearLayoutManager(getContext());
        cityRecycler.setLayoutManager(cityLayoutManager);
        cityRecycler.setAdapter(cityAdapter);

        for(int i=0; i<tabItems.size(); i++){
            tabLayout.addTab(tabLayout.newTab().setText(
                    shortenText(tabItems.get(i))));
        }

        // Before any city is chosen, the summary shows the district label padded with a blank on
        // each side.
        summaryText.setText(" \u3000"+AppUtils.getString(R.string.dist)+" \u3000");
    }

    /**
     * Texts longer than 6 characters keep their first 5 characters plus "...". For example,
     * "ABCDEFG" becomes "ABCDE...", while a 6-character text is returned whole.
     */
    private String shortenText(String text) {
        // 如果文字超過6個字，截取前5個字符並添加省略號
        return text.length() > 6 ? text.substring(0, 5) + "..." : text;
    }

    public void setListener(OnConsigneeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Chooses the city at a position in cityNames. It resets any district choice, rebuilds the
     * tabs as [city, district label] and shows a new region list. When inter is true, the row
     * whose name equals region is also selected. Any exception ends the method silently, and the
     * steps already run stay applied.
     */
    private void selectCity(int position, boolean inter, String region){
        try{
            selectedCityIndex = position;
            selectedRegionIndex = -1;
            selectedCity = "";
            selectedRegion = "";
            tabItems.clear();
            regionNames.clear();

            // 更換確認文字顏色為深灰色
            confirmText.setTextColor(AppUtils.getColor(R.color.deep_gray));


            selectedCity = cityNames.get(position);
            tabItems.add(selectedCity);
            tabItems.add(AppUtils.getString(R.string.dist));

            summaryText.setText(" ");

            // addAll copies the names into regionNames, so clearing regionNames on the next city
            // choice leaves cityRegions intact.
            regionNames.addAll(cityRegions.get(selectedCity));

            // The tabs are rebuilt from scratch so that the first tab shows the city name. Adding
            // the first tab makes TabLayout select it, which runs the tab listener for position 0.
            tabLayout.removeAllTabs();

            for(int i=0; i<tabItems.size(); i++){
                tabLayout.addTab(tabLayout.newTab().setText(
                        shortenText(tabItems.get(i))));
            }

            // Selecting the district tab is posted 100 ms later. The tab listener then shows the
            // region list and refreshes regionAdapter, which by then is the new adapter set below.
            // If tab 1 is missing, the error is swallowed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        tabLayout.getTabAt(1).select();
                    } catch (Exception e){

                    }

                }
            },100);



            regionAdapter = new AddressListAdapter();
            regionAdapter.setItems(regionNames);

            ZalrirexLinearLayoutManager regionLayoutManager = new ZalrirexLinearLayoutManager(getContext());
            regionRecycler.setLayoutManager(regionLayoutManager);
            regionRecycler.setAdapter(regionAdapter);

            // The visibility is set directly so that the region list shows at once, instead of
            // after the delayed tab selection.
            cityRecycler.setVisibility(GONE);
            regionRecycler.setVisibility(VISIBLE);

            // The match uses equals. Every matching row calls selectRegion, so when names repeat
            // the last match wins, and a region of "" matches nothing.
            if(inter){
                for(int i=0; i<regionNames.size(); i++){
                    if(regionNames.get(i).equals(region)){
                        selectedRegionIndex = i;
                        regionRecycler.scrollToPosition(i);
                        selectRegion(i);
                    }
                }
            }
        }catch(Exception e){

        }
    }

    /**
     * Takes the district at a position in regionNames. It renames the second tab to that district,
     * shortened, and darkens the confirm text. notifyDataSetChanged redraws the rows so the
     * highlight moves to selectedRegionIndex. Errors are swallowed.
     */
    private void selectRegion(int position){
        try{
            // selectedRegion
            selectedRegionIndex = position;
            tabItems.clear();
            selectedRegion = regionNames.get(position);
            tabItems.add(selectedCity);
            tabItems.add(selectedRegion);

            summaryText.setText(" ");

            // tabItems always has two entries here, so this renames tab 1 to the district name.
            tabLayout.getTabAt(tabItems.size()-1).setText(shortenText(tabItems.get(1)));

            // 更換確認文字顏色為黑色
            confirmText.setTextColor(AppUtils.getColor(R.color.black));

            regionAdapter.notifyDataSetChanged();

        }catch(Exception e){

        }

    }

    /**
     * selectedCity and selectedRegion are read when the postcode is requested, so a selection
     * changed while waiting does not go into the result. A null postcode leaves
     * postalCode at its default.
     */
    private void lookupPostalCode(ApiCallback<ConsigneeItem> callback){
        // Copying the two fields into final locals lets the callback read them after they change.
        final String city = selectedCity;
        final String region = selectedRegion;
        // On success a new ConsigneeItem is built from the captured pair. On error the message is
        // forwarded unchanged. Neither path touches lookupPending; the confirm handler manages it.
        AppUtils.getPostcode(city, region, new ApiCallback<String>() {
            @Override
            public void onSuccess(String postcode) {
                ConsigneeItem consigneeItem = new ConsigneeItem();
                if(postcode!=null){
                    consigneeItem.postalCode = postcode;
                }
                consigneeItem.city =city;
                consigneeItem.region = region;
                callback.onSuccess(consigneeItem);
            }

            @Override
            public void onError(String errorMessage) {
                callback.onError(errorMessage);
            }
        });
    }

    // 初始化地址選單
    private void init(Context context) {

        // Only delegates to buildView.
        buildView(context);
    }

    /**
     * Inflates dialog_edit_address and sets up each child in turn, then installs the tree with
     * setContentView. Both recyclers are given a height equal to the screen width in pixels (1080
     * px wide gives lists 1080 px high), and they sit below the divider line.
     */
    public void buildView(Context context) {

        ScreenInfo screenInfo = AppUtils.getScreenSize();

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_address, null, true);

        // A tap on the area outside the bottom panel closes the dialog.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 地址選擇
        bottomLayout = contentView.findViewById(R.id.edit_address_bottom_relative_layout);
        bottomLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Setting any click listener, even null, makes the view clickable. Taps inside the panel
        // are then consumed there and do not reach the dismissing root.
        bottomLayout.setOnClickListener(null);
        layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(layoutParams);

            tabLayout = contentView.findViewById(R.id.edit_address_tab_layout);
            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            // The tab bar wraps its content in width and is tabHeight dp high, the same height as
            // the summary and confirm texts.
            layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,AppUtils.dpToPx(tabHeight));
            tabLayout.setLayoutParams(layoutParams);
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // The position comes from the TabLayout rather than the tab argument. Position
                    // 0 shows the city list and 1 the district list, and any other value changes
                    // nothing. The refresh is needed because onBindViewHolder picks its highlight
                    // rule from this same selected position.
                    int position = tabLayout.getSelectedTabPosition();
                    switch (position){
                        case 0:
                            cityRecycler.setVisibility(VISIBLE);
                            regionRecycler.setVisibility(GONE);
                            cityAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            cityRecycler.setVisibility(GONE);
                            regionRecycler.setVisibility(VISIBLE);
                            regionAdapter.notifyDataSetChanged();
                            break;
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });

            // 地址選項提示
            summaryText = contentView.findViewById(R.id.edit_address_text_view);
            summaryText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
            summaryText.setTextColor(AppUtils.getColor(R.color.black));
            summaryText.setGravity(Gravity.CENTER_VERTICAL);
            layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,AppUtils.dpToPx(tabHeight));
            // Places the summary text directly to the right of the tabs.
            layoutParams.addRule(RelativeLayout.RIGHT_OF, tabLayout.getId());
            summaryText.setLayoutParams(layoutParams);

            // 選擇確認
            confirmText = contentView.findViewById(R.id.edit_address_confirm_text_view);
            confirmText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
            confirmText.setTextColor(AppUtils.getColor(R.color.deep_gray));
            confirmText.setGravity(Gravity.CENTER_VERTICAL);
            confirmText.setText(AppUtils.getString(R.string.done));
            layoutParams = new RelativeLayout.LayoutParams(WRAP_CONTENT,AppUtils.dpToPx(tabHeight));
            layoutParams.setMargins(0,0,AppUtils.getDimenPx(R.dimen.margin_on_both_sides),0);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            confirmText.setLayoutParams(layoutParams);

            confirmText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 確認是否有選取地址資訊(city,region)
                    // 沒有地址資訊的話，不執行
                    if(selectedCity.isEmpty() || selectedRegion.isEmpty()){
                        return;
                    }
                    // The flag is set before the request, so further taps while it runs send
                    // nothing.
                    if(lookupPending){
                        return;
                    }
                    lookupPending = true;

                    lookupPostalCode(new ApiCallback<ConsigneeItem>() {
                        @Override
                        public void onSuccess(ConsigneeItem consigneeItem) {
                            // The result goes through resultHandler, so the listener and dismiss()
                            // run on the handler's thread.
                            Message message = new Message();
                            message.what=0;
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("consigneeItem", consigneeItem);
                            message.setData(bundle);

                            resultHandler.sendMessage(message);
                        }

                        @Override
                        public void onError(String errorMessage) {
                            // Clearing the flag lets the user tap confirm again. The dialog stays
                            // open and no message is shown.
                            lookupPending = false;
                        }
                    });

                }
            });

            // 分隔線
            dividerLayout = contentView.findViewById(R.id.edit_address_horizontal_relative_layout);
            dividerLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
            layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT,AppUtils.dpToPx(1));
            layoutParams.addRule(RelativeLayout.BELOW,tabLayout.getId());
            dividerLayout.setLayoutParams(layoutParams);

            // 城市清單
            cityRecycler = contentView.findViewById(R.id.edit_address_city_recycler_view);
            cityRecycler.setBackgroundColor(AppUtils.getColor(R.color.white));
            layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT,AppUtils.ceilToInt(screenInfo.width));
            layoutParams.addRule(RelativeLayout.BELOW,dividerLayout.getId());
            cityRecycler.setLayoutParams(layoutParams);
            cityRecycler.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // inter is false, so no district is preselected after a tap.
                    selectCity(position, false, "");
                }

                @Override
                public void onItemLongClick(View v, int position) {

                }
            }));

            // 區域清單
            regionRecycler = contentView.findViewById(R.id.edit_address_region_recycler_view);
            regionRecycler.setBackgroundColor(AppUtils.getColor(R.color.white));
            regionRecycler.setVisibility(GONE);
            layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT,AppUtils.ceilToInt(screenInfo.width));
            layoutParams.addRule(RelativeLayout.BELOW,dividerLayout.getId());
            regionRecycler.setLayoutParams(layoutParams);
            regionRecycler.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
                @Override
                public void onItemClick(View v, int position) {
                    // Repeats the steps of selectRegion inline for a tapped district row.
                    try{
                        // selectedRegion
                        selectedRegionIndex = position;
                        tabItems.clear();
                        selectedRegion = regionNames.get(position);
                        tabItems.add(selectedCity);
                        tabItems.add(selectedRegion);

                        summaryText.setText(" ");

                        int lastIndex = tabItems.size()-1;

                        // lastIndex is 1 here, so this is the district tab.
                        TabLayout.Tab tab = tabLayout.getTabAt(lastIndex);
                        tab.setText(shortenText(tabItems.get(1)));

                        // 更換確認文字顏色為黑色
                        confirmText.setTextColor(AppUtils.getColor(R.color.black));

                        regionAdapter.notifyDataSetChanged();

                    }catch(Exception e){

                    }
                }

                @Override
                public void onItemLongClick(View v, int position) {

                }
            }));

        setContentView(contentView);
    }

    /**
     * Shows the dialog only for an Activity that is not finishing; any other context does nothing.
     * The window sticks to the bottom, is as wide as the screen and as tall as its parent, and
     * slides in with SlideDialogAnimation.
     */
    public void showAtBottom(Context context){
        if (context != null
                && context instanceof Activity
                && !((Activity) context).isFinishing()) {

            ScreenInfo screenInfo = AppUtils.getScreenSize();

            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);

            params.width = AppUtils.ceilToInt(screenInfo.width);
            params.height = MATCH_PARENT;
            params.windowAnimations = R.style.SlideDialogAnimation;

            window.setAttributes(params);

            // A lookup that never answered does not block confirm in a new showing.
            lookupPending = false;
            show();
        }
    }

    /**
     * One adapter class serves both lists. The highlight rule comes from the selected tab, not
     * from which list the adapter is attached to.
     */
    public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder> {

        ArrayList<String> items = new ArrayList<>();

        public void setItems(ArrayList<String> items){
            this.items = items;
        }

        @Override
        public AddressViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // A null parent is passed, so the row layout gets no parent params; the holder sets
            // its own params below.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edit_address_list_design, null);
            return new AddressViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull AddressViewHolder holder, int position) {
            holder.textView.setText(items.get(position));

            // Tab 0 compares with selectedCityIndex and tab 1 with selectedRegionIndex. For any
            // other position, a reused row keeps its earlier colors.
            int current = tabLayout.getSelectedTabPosition();
            switch (current){
                case 0:
                    if(selectedCityIndex==position){
                        holder.textView.setBackgroundColor(AppUtils.getColor(R.color.silver_light_white));
                        holder.textView.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                    }else{
                        holder.textView.setBackgroundColor(Color.TRANSPARENT);
                        holder.textView.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    break;
                case 1:
                    if(selectedRegionIndex==position){
                        holder.textView.setBackgroundColor(AppUtils.getColor(R.color.silver_light_white));
                        holder.textView.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                    }else{
                        holder.textView.setBackgroundColor(Color.TRANSPARENT);
                        holder.textView.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class AddressViewHolder extends RecyclerView.ViewHolder {

            private ZalrirexTextView textView;

            public AddressViewHolder(@NonNull View itemView) {
                super(itemView);

                textView = itemView.findViewById(R.id.edit_address_text_view);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,AppUtils.getDimenPx(R.dimen.font_xs_large));
                textView.setTextColor(AppUtils.getColor(R.color.black));
                textView.setPadding(
                        AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                        0,
                        AppUtils.getDimenPx(R.dimen.margin_on_both_sides),
                        0);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                // Each row is 50 dp high. Building the params also overwrites the dialog's shared
                // layoutParams field.
                layoutParams = new RelativeLayout.LayoutParams(MATCH_PARENT,AppUtils.dpToPx(50));
                textView.setLayoutParams(layoutParams);

            }

        }
    }
}
