/*
 * Runs a bottom-sheet dialog in which the user picks a pickup store in five steps: store type,
 * city, district, street and store, each shown as a tab over its own list. setStoreTypes builds
 * the tabs and the type list, and each later list is filled by a select method that also retitles,
 * recolours and disables the tabs. District data comes from an asynchronous PreferenceStore call
 * and reaches the UI through messageHandler, which also replays a whole selection chain for
 * preselectStore. The confirm button hands a StoreConsigneeItem to the listener once city,
 * district, street and store are all chosen.
 */
package app.dialog;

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

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import app.gesture.RecyclerTouchHandler;
import logging.Logger;
import state.ScreenInfo;
import app.util2.AppUtils;
import app.util2.PreferenceStore;
import app.util2.ToastHelper;

import callback.ApiCallback;

import java.util.ArrayList;
import java.util.HashMap;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.StoreConsigneeItem;
import tw.com.zalrirex.shopping.api.model.StoreInfo;
import tw.com.zalrirex.shopping.api.model.StoreRegion;
import tw.com.zalrirex.shopping.api.model.StoreStreet;
import tw.com.zalrirex.shopping.api.model.StoreTypeCityInfo;
import tw.com.zalrirex.shopping.contain_view.custom_view.StoreTypeTextView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

/**
 * Builds its whole view tree in the constructor, but stays unusable until setStoreTypes has
 * created the five tabs and the type adapter, because every select method reads tabs 0 to 4
 * through getTabAt.
 */
public class EditStoreDialog extends Dialog {

    private TabLayout tabLayout;
    private ScreenInfo screenInfo;
    /**
     * bottomLayout holds the panel, horizontalLayout is the one-pixel divider under the tabs, and
     * selectLayout sits under the divider with the confirm button placed below it.
     */
    private RelativeLayout bottomLayout,selectLayout,horizontalLayout;
    private ZalrirexRecyclerView typeRecycler,cityRecycler,regionRecycler,addressRecycler;
    private ZalrirexRecyclerView infoRecycler;
    private ZalrirexTextView confirmView;
    /**
     * The chosen values at each step; loadRegions, selectRegion, selectStreet and selectType blank
     * every later value, so the confirm check can only pass for a store picked after the last
     * change higher up.
     */
    private String storeType = "",city = "",region = "",address = "",road = "",storeName = "", storeNumber = "";
    private View rootView;
    private String deliveryIcon = "";
    /**
     * addressType is copied from the chosen StoreTypeCityInfo into the result; tabHeight is in dp
     * and sizes both the TabLayout and each tab view.
     */
    private int addressType = 0,tabHeight = 42;
    /**
     * -1 means nothing is chosen at that step. streetIndex counts the "all stores" row as position
     * 0, so it runs one ahead of the street's index in regions.get(regionIndex).streets.
     * currentTab is also read by StoreListAdapter to decide what to count and bind.
     */
    private int typeIndex = -1,cityIndex = -1,regionIndex = -1,streetIndex = -1, storeIndex = -1,currentTab=0;
    private OnStoreSelectedListener listener;
    /**
     * Five titles in step order, added by setStoreTypes; the select methods overwrite entries with
     * the chosen names so the tabs show the path taken.
     */
    private ArrayList<String> tabTitles = new ArrayList<>();
    private ArrayList<StoreTypeCityInfo> storeTypes = new ArrayList<>();
    private ArrayList<StoreRegion> regions = new ArrayList<>();
    /**
     * Each step's adapter is replaced by a new instance whenever the step before it is chosen;
     * typeAdapter is made once in setStoreTypes.
     */
    private StoreListAdapter typeAdapter,cityAdapter,regionAdapter,addressAdapter,infoAdapter;

    public EditStoreDialog(Context context, int themeResId) {
        super(context, themeResId);
        setup(context);
    }
    /**
     * Walks every street of the current district and keeps the first StoreInfo seen for each id,
     * so a store listed on two streets appears once. For streets A = [s1, s2] and B = [s2, s3] the
     * result is s1, s2, s3. Needs regionIndex to point into regions.
     */
    private ArrayList<StoreInfo> collectStores() {
        ArrayList<StoreInfo> stores = new ArrayList<>();
        HashMap<String, String> uniqueStores = new HashMap<>();
        for (int j = 0; j < regions.get(regionIndex).streets.size(); j++) {
            for (int k = 0; k < regions.get(regionIndex).streets.get(j).stores.size(); k++) {
                StoreInfo item = regions.get(regionIndex).streets.get(j).stores.get(k);
                if (!uniqueStores.containsKey(item.id)) {
                    uniqueStores.put(item.id, item.name);
                    stores.add(item);
                }
            }
        }

        return stores;
    }

    /**
     * Builds the "all stores" labels with the same loop and the same id filter as collectStores,
     * so label i and store i refer to the same store; findStore depends on this matching order.
     */
    private ArrayList<String> storeLabels() {
        ArrayList<String> labels = new ArrayList<>();
        HashMap<String, String> uniqueStores = new HashMap<>();
        for (int j = 0; j < regions.get(regionIndex).streets.size(); j++) {
            for (int k = 0; k < regions.get(regionIndex).streets.get(j).stores.size(); k++) {
                StoreInfo item = regions.get(regionIndex).streets.get(j).stores.get(k);
                if (!uniqueStores.containsKey(item.id)) {
                    uniqueStores.put(item.id, item.name);
                    labels.add(AppUtils.stripStorePrefix(item.name) + " " + item.address);
                }
            }
        }

        return labels;
    }

    /**
     * Maps a row of the "all stores" list back to its StoreInfo. Returns null for a negative
     * index, an index past the end, or an empty district, so callers must check for null.
     */
    private final StoreInfo findStore(int index) {
        ArrayList<StoreInfo> stores = collectStores();
        if (stores.size() > 0 && index > -1 && stores.size()>index) {
            return  stores.get(index);
        }
        return null;
    }

    /**
     * Runs when a city is chosen, directly from a tap or from selectType during a preselection.
     * The three trailing positions are only used when preSelect is true and are passed on through
     * the message bundle to the region step.
     */
    private final void loadRegions(boolean preSelect, int selectPosition, int regionSelectPosition, int streetPosition, int storePosition) {
        try {
            // Resetting the later indices here means tabs 3 and 4 and their highlights read as
            // unchosen until the district response arrives.
            cityIndex = selectPosition;
            regionIndex = -1;
            streetIndex = -1;
            storeIndex = -1;
            ArrayList<String> list = cityAdapter.getItems();
            // The city name is read from the city adapter's rows at the tapped position; an empty
            // or missing list leaves it blank, which keeps confirm from passing.
            city = (list==null||list.isEmpty()||list.size()<selectPosition)?"":list.get(selectPosition);
            region = "";
            address = "";
            storeName = "";
            // Turns the confirm button grey to show the selection is incomplete again; selectStore
            // is the one place that turns it brown.
            confirmView.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray,R.dimen.button_height));
            // Captures the type and city this request was made for, so the success callback can
            // compare them with the fields at reply time.
            final String requestedType = storeType, requestedCity = city;
            fetchRegions(storeType, city, new ApiCallback<ArrayList<StoreRegion>>() {
                @Override
                public void onSuccess(ArrayList<StoreRegion> result) {
                    // A response for a type or city that is no longer chosen is ignored.
                    if (!requestedType.equals(storeType) || !requestedCity.equals(city))
                        return;
                    // Stores the list here on the callback side, and the handler reads the field
                    // after the message arrives; a null result from fetchRegions leads to the
                    // address error toast in the handler.
                    regions = result;
                    // what 0 tells messageHandler to build the district list; the bundle carries
                    // the preselection flag and the later positions across the thread hop.
                    Message message = new Message();
                    message.what = 0;
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isPreSelect",preSelect);
                    bundle.putInt("preRegionSelectPosition",regionSelectPosition);
                    bundle.putInt("preStreetPosition",streetPosition);
                    bundle.putInt("preStorePosition",storePosition);
                    message.setData(bundle);
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onFailure(String errorMessage) {
                }
            });
        } catch(Exception exception) {
        }

    }

    /**
     * The order matters: the divider is placed below tabLayout, the select area below the divider
     * and the confirm button below the select area, so each view must exist before the one laid
     * out against it.
     */
    private void setup(Context context) {
        screenInfo = AppUtils.getScreenSize();
        initView(context);
        initBottomLayout();
        initTabs();
        initHorizontalLine();
        initSelectLayout();
        initTypeList();
        initCityList();
        initRegionList();
        initAddressList();
        initInfoList();
        initConfirmButton();
    }

    /**
     * Child 0 of a TabLayout is the strip holding one view per tab; disabling a tab's view stops
     * taps from selecting it, while programmatic select calls still work. An empty list enables
     * every tab.
     */
    private void disableTabs(ArrayList<Integer> disabledIndexes) {
        try {
            ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                tabView.setEnabled(!disabledIndexes.contains(i));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Each tab gets one fifth of the screen width so the five tabs share the row; with a width of
     * 1080 px that is 1080 / 5.0 = 216 px each, and the height is tabHeight (42 dp) in pixels.
     */
    private ZalrirexTextView createTabView(String title, int color) {
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setPadding(0,0,0,0);
        textView.setText(title);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        int calculatedWidth = AppUtils.ceilToInt(screenInfo.width / 5.0);
        int height = AppUtils.dpToPx(tabHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(calculatedWidth, height);
        textView.setLayoutParams(params);
        return textView;
    }

    /**
     * Copies the current selection fields into a new result object; the confirm button calls this
     * only after checking that city, region, address and storeName are not empty.
     */
    private StoreConsigneeItem buildConsigneeItem() {
        StoreConsigneeItem item = new StoreConsigneeItem();
        item.deliveryIcon = deliveryIcon;
        item.addressType = addressType;
        item.storeNumber = storeNumber;
        item.city = city;
        item.region = region;
        item.address = address;
        item.storeName = storeName;
        item.road = road;
        return item;
    }

    /**
     * Returns the cities of the first store type whose typeName matches, or an empty list when
     * none does, which makes selectType show the address error toast.
     */
    private ArrayList<String> citiesOf(String typeName) {
        ArrayList<String> emptyCities = new ArrayList<>();
        for (int i=0;i<storeTypes.size();i++) {
            if (storeTypes.get(i).typeName.equals(typeName)) {
                emptyCities = storeTypes.get(i).cities;
                break;
            }
        }
        return emptyCities;
    }

    /**
     * Wraps the PreferenceStore lookup so a failure is delivered as a successful null list; the
     * caller then has one path, and messageHandler turns a null into the address error toast.
     */
    private void fetchRegions(String storeType, String city, ApiCallback<ArrayList<StoreRegion>> callback) {
        PreferenceStore.Companion.getStoreRegions(storeType, city, new ApiCallback<ArrayList<StoreRegion>>() {
            @Override
            public void onSuccess(ArrayList<StoreRegion> results) {
                callback.onSuccess(results);
            }
            @Override
            public void onFailure(String error) {
                callback.onSuccess(null);
            }
        });
    }

    /**
     * Finds where a store number sits in the type, city, district, street and store lists and
     * posts those positions as message what 1. Every store type whose deliveryType equals codeId
     * starts its own lookup of all districts for all its cities.
     */
    private void searchStoreById(int codeId,String number) {
        if (storeTypes!=null&&storeTypes.size()>0) {
            for (int i=0;i<storeTypes.size();i++) {
                if (storeTypes.get(i).deliveryType==codeId) {
                    final int index = i;
                    // The result is indexed by city and then district, and the outer position i is
                    // sent as the city index, so it lines up with the city list only when the
                    // result keeps the order of the cities passed in.
                    PreferenceStore.Companion.getAllStoreRegions(storeTypes.get(i).typeName, storeTypes.get(i).cities, new ApiCallback<ArrayList<ArrayList<StoreRegion>>>() {
                        @Override
                        public void onSuccess(ArrayList<ArrayList<StoreRegion>> result) {
                            // The labelled break leaves all four loops at the first id match,
                            // ignoring case, so at most one message is sent per lookup.
                            lop:
                            for (int i=0;i<result.size();i++) {
                                for (int j=0;j<result.get(i).size();j++) {
                                    ArrayList<StoreStreet> streets = result.get(i).get(j).streets;
                                    for (int k=0;k<streets.size();k++) {
                                        ArrayList<StoreInfo> stores = streets.get(k).stores;
                                        for (int l=0;l<stores.size();l++) {
                                            if (stores.get(l).id.equalsIgnoreCase(number)) {
                                                    Message message = new Message();
                                                    message.what = 1;
                                                    Bundle bundle = new Bundle();
                                                    bundle.putInt("storeTypeIndex",index);
                                                    bundle.putInt("cityIndex",i);
                                                    bundle.putInt("regionIndex",j);
                                                    bundle.putInt("streetIndex",k);
                                                    bundle.putInt("storeIndex",l);
                                                    message.setData(bundle);
                                                    messageHandler.sendMessage(message);
                                                break lop;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        @Override
                        public void onFailure(String errorMessage) {
                        }
                    });
                }
            }
        }
    }

    // what 0: regions of the chosen city are loaded; what 1: the position of a preselected store was found
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    Bundle bundle = msg.getData();
                    boolean isPreSelect = bundle.getBoolean("isPreSelect");
                    int regionPosition = bundle.getInt("preRegionSelectPosition");
                    int streetPosition = bundle.getInt("preStreetPosition");
                    int storePosition = bundle.getInt("preStorePosition");
                    // regions is null when fetchRegions turned a failure into a null result; in
                    // that case only the error toast is shown and the city list stays visible.
                    if (regions != null) {
                        ArrayList<String> list = new ArrayList<>();
                        for (int i = 0; i < regions.size(); i++) {
                            list.add(regions.get(i).region);
                        }
                        // Tab 1 now shows the chosen city, tabs 2 and 3 go back to their generic
                        // titles, and tabs 3 and 4 are greyed and disabled until a district is
                        // picked.
                        tabTitles.set(1, city);
                        tabTitles.set(2, AppUtils.getString(R.string.dist));
                        tabTitles.set(3, AppUtils.getString(R.string.store_address));
                        ArrayList<Integer> disabledIndexes = new ArrayList<>();
                        for (int i = 0; i < tabTitles.size(); i++) {
                            int color = AppUtils.getColor(R.color.light_black);
                            if (i == 2) {
                                color = AppUtils.getColor(R.color.zalrirex_brown);
                            } else if (i > 2) {
                                color = AppUtils.getColor(R.color.deep_gray);
                                disabledIndexes.add(i);
                            }
                            ZalrirexTextView textView = (ZalrirexTextView) tabLayout.getTabAt(i).getCustomView();
                            textView.setText(shortenLabel(tabTitles.get(i)));
                            textView.setTextColor(color);
                        }

                        disableTabs(disabledIndexes);
                        // currentTab is set before the new adapter is attached because
                        // StoreListAdapter counts its rows from currentTab; with 0 it would count
                        // store types instead of district names.
                        currentTab = 2;
                        Handler handler = new Handler();
                        // The tab is selected in a later message so that onTabSelected runs after
                        // regionAdapter below has been replaced and sees the new list; run reads
                        // currentTab at that time.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                tabLayout.getTabAt(currentTab).select();
                            }
                        });
                        regionAdapter = new StoreListAdapter();
                        regionAdapter.updateData(storeTypes, list);
                        ZalrirexLinearLayoutManager layoutManager = new ZalrirexLinearLayoutManager(getContext());
                        regionRecycler.setLayoutManager(layoutManager);
                        regionRecycler.setAdapter(regionAdapter);
                        cityRecycler.setVisibility(View.GONE);
                        regionRecycler.setVisibility(View.VISIBLE);

                        // During a preselection the chain continues straight into the district
                        // step with the position found by searchStoreById.
                        if (isPreSelect) {
                            regionIndex = regionPosition;
                            regionRecycler.scrollToPosition(regionIndex);
                            selectRegion(isPreSelect,regionIndex,streetPosition,storePosition);
                        }
                    } else
                        ToastHelper.show(AppUtils.getString(R.string.address_error));
                    return;

                // Replays the user's path from the found positions: selectType runs at once and
                // starts loadRegions, whose reply later arrives as what 0 and carries on through
                // selectRegion, selectStreet and selectStore.
                case 1:
                    Bundle indices = msg.getData();
                    int typeIndex = indices.getInt("storeTypeIndex");
                    int cityIndex = indices.getInt("cityIndex");
                    int regionIndex = indices.getInt("regionIndex");
                    int streetIndex = indices.getInt("streetIndex");
                    int storeIndex = indices.getInt("storeIndex");
                        EditStoreDialog.this.typeIndex = typeIndex;
                        EditStoreDialog.this.typeRecycler.scrollToPosition(typeIndex);
                        selectType(true,typeIndex,cityIndex,regionIndex,streetIndex,storeIndex);
                        // Written after selectType returns because selectType and loadRegions
                        // reset these fields to -1; streetIndex gets the extra one for the "all
                        // stores" row that leads the street list.
                        EditStoreDialog.this.cityIndex = cityIndex;
                        EditStoreDialog.this.regionIndex = regionIndex;
                        EditStoreDialog.this.streetIndex = streetIndex+1;
                        EditStoreDialog.this.storeIndex = storeIndex;
            }

        }
    };

    /**
     * Runs when a district is chosen, by tap or from the what 0 handler during a preselection.
     * Builds the street list for that district, retitles the tabs and moves to tab 3.
     */
    private void selectRegion(boolean preSelect, int position, int streetPosition, int storePosition) {
        try {
            regionIndex = position;
            streetIndex = -1;
            storeIndex = -1;
            ArrayList<String> list = regionAdapter.getItems();
            // The district name is taken from the district adapter's rows, which were built in the
            // same order as regions, so position indexes both lists.
            region = (list==null||list.isEmpty()||list.size()<position)?"":list.get(position);
            address = "";
            storeName = "";
            confirmView.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray,R.dimen.button_height));
            // the first entry lists the stores of all streets
            ArrayList<String> streets = new ArrayList<>();
            streets.add(AppUtils.getString(R.string.show_all_store));
            for (int i = 0; i < regions.get(position).streets.size(); i++) {
                streets.add(regions.get(position).streets.get(i).street);
            }
            // Tab 2 shows the chosen district and tab 3 its generic title; the loop then greys and
            // disables only tab 4.
            tabTitles.set(2,region);
            tabTitles.set(3,AppUtils.getString(R.string.store_address));
            ArrayList<Integer> disabledIndexes = new ArrayList<>();
            for (int i = 0; i < tabTitles.size(); i++) {
                int color = AppUtils.getColor(R.color.light_black);
                if (i == 3) {
                    color = AppUtils.getColor(R.color.zalrirex_brown);
                } else if (i > 3) {
                    color = AppUtils.getColor(R.color.deep_gray);
                    disabledIndexes.add(i);
                }
                ZalrirexTextView textView = (ZalrirexTextView)tabLayout.getTabAt(i).getCustomView();
                textView.setText(shortenLabel(tabTitles.get(i)));
                textView.setTextColor(color);
            }
            disableTabs(disabledIndexes);
            currentTab = 3;
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(currentTab).select();
                }
            });
            addressAdapter = new StoreListAdapter();
            addressAdapter.updateData(storeTypes,streets);
            ZalrirexLinearLayoutManager layoutManager = new ZalrirexLinearLayoutManager(getContext());
            addressRecycler.setLayoutManager(layoutManager);
            addressRecycler.setAdapter(addressAdapter);
            regionRecycler.setVisibility(View.GONE);
            addressRecycler.setVisibility(View.VISIBLE);
            if (preSelect) {
                // shifted by one because of the "all stores" entry
                streetIndex = streetPosition + 1;
                // The shifted position is also the row in the street list, so scroll and selection
                // land on the same street the store was found under.
                addressRecycler.scrollToPosition(streetIndex);
                selectStreet(preSelect,streetIndex,storePosition);
            }
        } catch(Exception exception) {
        }
    }

    /**
     * The street list, hidden until a district is chosen; a tap passes the row position, with 0
     * being the "all stores" row.
     */
    private void initAddressList() {
        addressRecycler = rootView.findViewById(R.id.edit_store_address_recycler_view);
        addressRecycler.setBackgroundColor(AppUtils.getColor(R.color.white));
        addressRecycler.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.ceilToInt(screenInfo.width));
        addressRecycler.setLayoutParams(params);
        addressRecycler.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                selectStreet(false,position,0);
            }
            @Override
            public void onItemLongClick(View itemView, int position) {
            }
        }));
    }

    /**
     * Registering even a null click listener makes the view clickable, so taps on the panel are
     * consumed here instead of reaching the root view's listener, which dismisses the dialog.
     */
    private void initBottomLayout() {
        bottomLayout = rootView.findViewById(R.id.edit_store_bottom_relative_layout);
        bottomLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        bottomLayout.setOnClickListener(null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(params);
    }

    /**
     * Like the other lists, the city list is as tall as the screen is wide. A tap starts a new
     * district load with no preselection, so the three trailing zeros are unused.
     */
    private void initCityList() {
        cityRecycler = rootView.findViewById(R.id.edit_store_city_recycler_view);
        cityRecycler.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.ceilToInt(screenInfo.width));
        cityRecycler.setLayoutParams(params);
        cityRecycler.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
            @Override
            public void onItemClick(View view, int index) {
                loadRegions(false, index,0,0,0);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * Sized to the screen width minus the side margin on both sides, placed below the select area,
     * and grey until a store is picked.
     */
    private void initConfirmButton() {
        confirmView = rootView.findViewById(R.id.confirm_text_view);
        confirmView.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        confirmView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        confirmView.setTextColor(AppUtils.getColor(R.color.white));
        confirmView.setText(AppUtils.getString(R.string.done));
        confirmView.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray, R.dimen.button_height));
        confirmView.setGravity(Gravity.CENTER);
        int width = AppUtils.ceilToInt(screenInfo.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        int height = AppUtils.getDimenPx(R.dimen.button_height);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(0, AppUtils.dpToPx(5.0f), 0, AppUtils.dpToPx(5.0f));
        params.addRule(RelativeLayout.BELOW, selectLayout.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        confirmView.setLayoutParams(params);

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four fields must be set; a tap before that does nothing, and a tap without a
                // listener still closes the dialog.
                if(!city.isEmpty()&&!region.isEmpty()&&!address.isEmpty()&&!storeName.isEmpty()) {
                    if (listener!=null)
                        listener.onStoreSelected(buildConsigneeItem());
                    dismiss();
                }
            }
        });
    }

    private void initHorizontalLine() {
        horizontalLayout = rootView.findViewById(R.id.edit_store_horizontal_relative_layout);
        horizontalLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1.0f));
        params.addRule(RelativeLayout.BELOW, tabLayout.getId());
        horizontalLayout.setLayoutParams(params);
    }

    /**
     * A district tap runs selectRegion without preselection; the zero street and store positions
     * are then unused.
     */
    private void initRegionList() {
        regionRecycler = rootView.findViewById(R.id.edit_store_region_recycler_view);
        regionRecycler.setBackgroundColor(AppUtils.getColor(R.color.white));
        regionRecycler.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.ceilToInt(screenInfo.width));
        regionRecycler.setLayoutParams(params);
        regionRecycler.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
            @Override
            public void onItemClick(View view, int index) {
                selectRegion(false,index,0,0);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    private void initSelectLayout() {
        selectLayout = rootView.findViewById(R.id.select_relative_layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, horizontalLayout.getId());
        selectLayout.setLayoutParams(params);
    }

    /**
     * The final store list; a tap records the store and enables the confirm button through
     * selectStore.
     */
    private void initInfoList() {
        infoRecycler = rootView.findViewById(R.id.edit_store_info_recycler_view);
        infoRecycler.setBackgroundColor(AppUtils.getColor(R.color.white));
        infoRecycler.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.ceilToInt(screenInfo.width));
        infoRecycler.setLayoutParams(params);
        infoRecycler.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
            @Override
            public void onItemClick(View view, int index) {
                selectStore(index);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * The store type list, visible from the start; a tap runs selectType without preselection, so
     * the trailing zeros are ignored.
     */
    private void initTypeList() {
        typeRecycler = rootView.findViewById(R.id.edit_store_type_recycler_view);
        typeRecycler.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.ceilToInt(screenInfo.width));
        typeRecycler.setLayoutParams(params);
        typeRecycler.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
            @Override
            public void onItemClick(View view, int index) {
                selectType(false, index, 0,0,0,0);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
    }

    /**
     * The tab row is as wide as its tabs and tabHeight tall. The listener shows the one list that
     * belongs to the selected tab and recolours every tab title.
     */
    private void initTabs() {
        tabLayout = rootView.findViewById(R.id.edit_store_tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(tabHeight));
        tabLayout.setLayoutParams(params);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    // Stored for StoreListAdapter, whose row count and highlighting depend on it;
                    // the notify call after each visibility change makes the shown list rebind
                    // under the new value.
                    currentTab = tabLayout.getSelectedTabPosition();
                    switch (currentTab) {
                        case 0:
                            typeRecycler.setVisibility(View.VISIBLE);
                            cityRecycler.setVisibility(View.GONE);
                            regionRecycler.setVisibility(View.GONE);
                            addressRecycler.setVisibility(View.GONE);
                            infoRecycler.setVisibility(View.GONE);
                            typeAdapter.notifyDataSetChanged();
                            break;
                        case 1:
                            typeRecycler.setVisibility(View.GONE);
                            cityRecycler.setVisibility(View.VISIBLE);
                            regionRecycler.setVisibility(View.GONE);
                            addressRecycler.setVisibility(View.GONE);
                            infoRecycler.setVisibility(View.GONE);
                            cityAdapter.notifyDataSetChanged();
                            break;
                        case 2:
                            typeRecycler.setVisibility(View.GONE);
                            cityRecycler.setVisibility(View.GONE);
                            regionRecycler.setVisibility(View.VISIBLE);
                            addressRecycler.setVisibility(View.GONE);
                            infoRecycler.setVisibility(View.GONE);
                            // If a tab is reached before its adapter has been made, this call
                            // throws and the catch below shows the address error toast instead of
                            // switching lists.
                            regionAdapter.notifyDataSetChanged();
                            break;
                        case 3:
                            typeRecycler.setVisibility(View.GONE);
                            cityRecycler.setVisibility(View.GONE);
                            regionRecycler.setVisibility(View.GONE);
                            addressRecycler.setVisibility(View.VISIBLE);
                            infoRecycler.setVisibility(View.GONE);
                            addressAdapter.notifyDataSetChanged();
                            break;
                        case 4:
                            typeRecycler.setVisibility(View.GONE);
                            cityRecycler.setVisibility(View.GONE);
                            regionRecycler.setVisibility(View.GONE);
                            addressRecycler.setVisibility(View.GONE);
                            infoRecycler.setVisibility(View.VISIBLE);
                            infoAdapter.notifyDataSetChanged();
                            break;
                    }
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        // The selected tab is brown and the rest black, except for the greying
                        // rule below.
                        int color = (i == currentTab) ? AppUtils.getColor(R.color.zalrirex_brown) : AppUtils.getColor(R.color.light_black);
                        // later tabs whose previous step has no selection yet are greyed out
                        if (i > currentTab && ((i == 1 && typeIndex == -1) || (i == 2 && cityIndex == -1) || (i == 3 && regionIndex == -1) || (i == 4 && streetIndex == -1)))
                            color = AppUtils.getColor(R.color.deep_gray);
                        TabLayout.Tab tabView = tabLayout.getTabAt(i);
                        ZalrirexTextView textView = (ZalrirexTextView) tabView.getCustomView();
                        textView.setTextColor(color);
                    }
                } catch (Exception exception) {
                    ToastHelper.show(AppUtils.getString(R.string.address_error));
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Records the chosen store row and fills storeName, road and storeNumber from it. streetIndex
     * counts the "all stores" row, so subtracting one gives the street's index in regions; a
     * result of zero or less is resolved through findStore over the deduplicated list.
     */
    private void selectStore(int index){
        try {
            storeIndex = index;
            int position = streetIndex - 1;
            StoreInfo item = null;
            if (position <= 0) {
                item = findStore(index);
                // findStore returns null for an out-of-range row; the fields then keep their
                // previous values, yet the button below still turns brown.
                if (item != null) {
                    storeName = item.name;
                    road = item.address;
                    storeNumber = item.id;
                }
            } else {
                // A bad index throws here and is only logged, leaving the store fields and the
                // button as they were.
                item = regions.get(regionIndex).streets.get(position).stores.get(storeIndex);
                storeName = item.name;
                road = item.address;
                storeNumber = item.id;
            }
            // Brown marks the selection as complete; every earlier step turns it grey again.
            confirmView.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown,R.dimen.button_height));
            infoAdapter.notifyDataSetChanged();
        } catch(Exception exception) {
            Logger.log("StoreRecyclerView",exception.toString());
        }
    }

    /**
     * Runs when a store type is chosen, by tap or from the what 1 handler. Resets every later
     * choice, copies the type's icon, address type and name, fills the city list and moves to tab
     * 1, then continues to loadRegions when preselecting.
     */
    private void selectType(boolean preSelect,int selectPosition,int cityPosition, int regionPosition, int streetPosition, int storePosition) {
        try {
            typeIndex = selectPosition;
            cityIndex = -1;
            regionIndex = -1;
            streetIndex = -1;
            storeIndex = -1;
            // An empty list or a position past the end yields null and the toast below; a negative
            // position throws and is swallowed by the catch.
            StoreTypeCityInfo typeInfo = (storeTypes==null||storeTypes.isEmpty()||storeTypes.size()<selectPosition)?null:storeTypes.get(selectPosition);
            if (typeInfo==null) {
                ToastHelper.show(AppUtils.getString(R.string.address_error));
                return;
            }
            deliveryIcon = typeInfo.icon;
            addressType = typeInfo.addressType;
            storeType = typeInfo.typeName;
            city = "";
            region = "";
            address = "";
            storeName = "";
            confirmView.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray,R.dimen.button_height));
            // A type with no cities stops at the error toast and leaves the type list on screen.
            ArrayList<String> list = citiesOf(storeType);
            if (list!=null&&list.size()>0) {
                tabTitles.set(0,storeType);
                tabTitles.set(1,AppUtils.getString(R.string.city));
                tabTitles.set(2,AppUtils.getString(R.string.dist));
                tabTitles.set(3,AppUtils.getString(R.string.store_address));
                ArrayList<Integer> disabledIndexes = new ArrayList<>();
                // Tab 1 is highlighted and tabs 2 to 4 are greyed and disabled, so the user can
                // only move back to the type tab or stay on the city tab.
                for (int i = 0; i < tabTitles.size(); i++) {
                    int color = AppUtils.getColor(R.color.light_black);
                    if (i == 1) {
                        color = AppUtils.getColor(R.color.zalrirex_brown);
                    } else if (i > 1) {
                        color = AppUtils.getColor(R.color.deep_gray);
                        disabledIndexes.add(i);
                    }
                    ZalrirexTextView textView = (ZalrirexTextView)tabLayout.getTabAt(i).getCustomView();
                    textView.setText(shortenLabel(tabTitles.get(i)));
                    textView.setTextColor(color);
                }
                disableTabs(disabledIndexes);
                currentTab = 1;
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        tabLayout.getTabAt(currentTab).select();
                    }
                });
                cityAdapter = new StoreListAdapter();
                cityAdapter.updateData(storeTypes,list);
                ZalrirexLinearLayoutManager layoutManager = new ZalrirexLinearLayoutManager(getContext());
                cityRecycler.setLayoutManager(layoutManager);
                cityRecycler.setAdapter(cityAdapter);
                typeRecycler.setVisibility(View.GONE);
                cityRecycler.setVisibility(View.VISIBLE);

                if (preSelect) {
                    cityIndex = cityPosition;
                    cityRecycler.scrollToPosition(cityIndex);
                    loadRegions(preSelect, cityIndex,regionPosition,streetPosition,storePosition);
                }
            } else
                ToastHelper.show(AppUtils.getString(R.string.address_error));
        } catch(Exception exception) {
        }
    }

    /**
     * Runs when a street row is chosen. Row 0 lists every store of the district through
     * storeLabels; any other row lists the stores of street position - 1. Fills the store list and
     * moves to tab 4.
     */
    private void selectStreet(boolean preSelect, int position, int storePosition) {
        try {
            streetIndex = position;
            int index = position - 1;
            storeIndex = -1;
            ArrayList<String> list = addressAdapter.getItems();
            // Row 0 gives the text of the "all stores" row, which then becomes the address shown
            // in tab 3 and sent in the result.
            address = (list==null||list.isEmpty()||list.size()<position)?"":list.get(position);
            storeName = "";
            confirmView.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray,R.dimen.button_height));
            ArrayList<String> addresses = new ArrayList<>();
            if(position == 0) {
               addresses = storeLabels();
            } else {
                for (int i = 0; i < regions.get(regionIndex).streets.get(index).stores.size(); i++) {
                    // Each label is the store name after AppUtils.stripStorePrefix, a space, then
                    // the store address.
                    addresses.add(AppUtils.stripStorePrefix(regions.get(regionIndex).streets.get(index).stores.get(i).name) + " " + regions.get(regionIndex).streets.get(index).stores.get(i).address);
                }
            }
            // From here on every tab is enabled, since disabledIndexes stays empty.
            tabTitles.set(3,address);
            ArrayList<Integer> disabledIndexes = new ArrayList<>();
            for (int i = 0; i < tabTitles.size(); i++) {
                int color = AppUtils.getColor(R.color.light_black);
                if (i == 4) {
                    color = AppUtils.getColor(R.color.zalrirex_brown);
                }
                ZalrirexTextView textView = (ZalrirexTextView)tabLayout.getTabAt(i).getCustomView();
                textView.setText(shortenLabel(tabTitles.get(i)));
                textView.setTextColor(color);
            }
            disableTabs(disabledIndexes);
            currentTab = 4;
            Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    tabLayout.getTabAt(currentTab).select();
                }
            });
            infoAdapter = new StoreListAdapter();
            infoAdapter.updateData(storeTypes,addresses);
            ZalrirexLinearLayoutManager layoutManager = new ZalrirexLinearLayoutManager(getContext());
            infoRecycler.setLayoutManager(layoutManager);
            infoRecycler.setAdapter(infoAdapter);
            addressRecycler.setVisibility(View.GONE);
            infoRecycler.setVisibility(View.VISIBLE);
            if (preSelect) {
                storeIndex = storePosition;
                infoRecycler.scrollToPosition(storeIndex);
                selectStore(storeIndex);
            } else {
                // When a street has exactly one store it is picked straight away, so a single tap
                // can enable confirm.
                if (addresses.size()==1) {
                    storeIndex = 0;
                    infoRecycler.scrollToPosition(storeIndex);
                    selectStore(storeIndex);
                }
            }
        } catch(Exception exception) {
        }
    }

    /**
     * Shortens long tab titles only when AppUtils.isEnglish returns false: a title over 6
     * characters keeps its first 5 and gets "..", so "ABCDEFGH" becomes "ABCDE..", while a
     * 6-character title is kept whole.
     */
    private String shortenLabel(String value) {
        if (value.length() > 6) {
            if (!AppUtils.isEnglish())
                return value.substring(0, 5) + "..";
        }
        return value;
    }

    /**
     * Must be called before the dialog is used: it adds the five tab titles, copies the store
     * types into the type list and creates the tabs with only tab 0 enabled and brown. The titles
     * and tabs are appended on each call.
     */
    public void setStoreTypes(ArrayList<StoreTypeCityInfo> types) {
        tabTitles.add(AppUtils.getString(R.string.consignee_store));
        tabTitles.add(AppUtils.getString(R.string.city));
        tabTitles.add(AppUtils.getString(R.string.dist));
        tabTitles.add(AppUtils.getString(R.string.store_address));
        tabTitles.add(AppUtils.getString(R.string.store));
        try {
            storeTypes.clear();
            storeTypes.addAll(types);
            typeAdapter = new StoreListAdapter();
            // Passing null names keeps the names list empty; the type list counts types because
            // currentTab is still 0.
            typeAdapter.updateData(storeTypes,null);
            ZalrirexLinearLayoutManager layoutManager = new ZalrirexLinearLayoutManager(getContext());
            typeRecycler.setLayoutManager(layoutManager);
            typeRecycler.setAdapter(typeAdapter);
            ArrayList<Integer> disabledIndexes = new ArrayList<>();
            for (int i = 0;i<tabTitles.size();i++) {
                TabLayout.Tab tab = tabLayout.newTab();
                int color = AppUtils.getColor(R.color.deep_gray);
                if (i == 0)
                    color = AppUtils.getColor(R.color.zalrirex_brown);
                else
                    disabledIndexes.add(i);
                tab.setCustomView(createTabView(shortenLabel(tabTitles.get(i)),color));
                tabLayout.addTab(tab);
            }
            disableTabs(disabledIndexes);
        } catch (Exception e) {
            ToastHelper.show(AppUtils.getString(R.string.address_error));
        }
    }

    public void setListener(OnStoreSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The inflated layout fills the dialog window; taps on it outside the bottom panel dismiss the
     * dialog.
     */
    public void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.dialog_edit_consignee_store, null, true);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        setContentView(rootView);
    }

    /**
     * Starts a search that will walk the dialog through every step to the store with this number;
     * a null or empty number does nothing. Needs setStoreTypes first, since the search reads
     * storeTypes.
     */
    public void preselectStore(int codeId,String storeNumber) {
            if (storeNumber==null||storeNumber.isEmpty())
                return;
            else
                searchStoreById(codeId,storeNumber);
    }

    /**
     * Shows the dialog only for an Activity context that is not finishing. The window sits at the
     * bottom, spans the screen width, is full height and uses the slide animation.
     */
    public void showDialog(Context context) {
        if (!(context == null || !(context instanceof Activity) || ((Activity) context).isFinishing())) {
            ScreenInfo screenSize = AppUtils.getScreenSize();
            Window window = getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            params.width = AppUtils.ceilToInt(screenSize.width);
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.windowAnimations = R.style.SlideDialogAnimation;
            window.setAttributes(params);
            show();
        }
    }

    /**
     * One adapter class serves all five lists: on tab 0 it counts and binds store types with
     * icons, on the other tabs plain strings. The row whose position equals the current tab's
     * index is drawn light grey with brown text.
     */
    private class StoreListAdapter extends RecyclerView.Adapter<StoreListAdapter.StoreViewHolder> {

        ArrayList<StoreTypeCityInfo> types = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();

        @Override
        public int getItemCount() {
            // Row count follows the shared currentTab, so an adapter has to be attached or
            // refreshed only after currentTab has its new value.
            return (currentTab==0)?types.size():names.size();
        }

        public ArrayList<String> getItems() {
            return names;
        }

        @Override
        public void onBindViewHolder(StoreViewHolder holder, int position) {
            if (currentTab!=0) {
                holder.typeView.setVisibility(View.GONE);
                holder.textView.setVisibility(View.VISIBLE);
                holder.textView.setText(names.get(position));
            } else {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.textView.setVisibility(View.GONE);
                holder.typeView.setIconAndText(types.get(position).icon,types.get(position).typeName);
            }
            switch (currentTab) {
                case 0:
                    if (typeIndex == position) {
                        holder.typeView.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                        holder.typeView.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                    } else {
                        holder.typeView.setBackgroundColor(Color.TRANSPARENT);
                        holder.typeView.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    break;
                case 1:
                    if (cityIndex == position) {
                        holder.textView.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                        holder.textView.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                    } else {
                        holder.textView.setBackgroundColor(Color.TRANSPARENT);
                        holder.textView.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    break;
                case 2:
                    if (regionIndex == position) {
                        holder.textView.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                        holder.textView.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                    } else {
                        holder.textView.setBackgroundColor(Color.TRANSPARENT);
                        holder.textView.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    break;
                case 3:
                    if (streetIndex == position) {
                        holder.textView.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                        holder.textView.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                    } else {
                        holder.textView.setBackgroundColor(Color.TRANSPARENT);
                        holder.textView.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    break;
                case 4:
                    if (storeIndex == position) {
                        holder.textView.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                        holder.textView.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                    } else {
                        holder.textView.setBackgroundColor(Color.TRANSPARENT);
                        holder.textView.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    break;
            }
        }

        @Override
        public StoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edit_store_list_design, null);
            return new StoreViewHolder(rootView);
        }

        /**
         * Passing both as null leaves the current data; otherwise both lists are cleared and
         * refilled from the non-null arguments, so a null argument empties that side.
         */
        public void updateData(ArrayList<StoreTypeCityInfo> types, ArrayList<String> names) {
            if (names == null && types == null)
                return;
            this.types.clear();
            this.names.clear();
            if (types!=null)
                this.types.addAll(types);
            if (names!=null)
                this.names.addAll(names);
        }

        /**
         * Each row holds both views at 52 dp; onBindViewHolder shows the icon view on tab 0 and
         * the text view on every other tab.
         */
        public class StoreViewHolder extends RecyclerView.ViewHolder {
            private StoreTypeTextView typeView;
            private ZalrirexTextView textView;

            public StoreViewHolder(View view){
                super(view);
                typeView = view.findViewById(R.id.list_design_edit_store_type_view);
                typeView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(52.0f)));
                textView = view.findViewById(R.id.list_design_edit_store_text_view);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
                textView.setTextColor(AppUtils.getColor(R.color.black));
                textView.setPadding(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10.0f), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(10.0f));
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setMinHeight(AppUtils.dpToPx(52.0f));
                textView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    /**
     * Called once, with the filled StoreConsigneeItem, when the confirm button passes its checks,
     * just before the dialog is dismissed.
     */
    public interface OnStoreSelectedListener {
        void onStoreSelected(StoreConsigneeItem item);
    }
}
