/*
 * Shows a bottom picker with two tabs. The user first chooses a city and then one of that city's
 * regions, and the dialog hands back a ConsigneeItem with both names and a postcode. setAddresses
 * fills the city list and the city-to-regions map and builds the two tab views. A city tap runs
 * selectCity, which loads that city's regions into the shared regions list and moves to the region
 * tab. A region tap records the choice and turns confirm brown. Confirm asks AppUtils.getPostcode
 * for the postcode and sends the result through resultHandler to the listener, then the dialog
 * dismisses.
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
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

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

import state.ScreenInfo;

/**
 * Callers construct it, call setAddresses, optionally setListener and restoreSelection, then
 * showAtBottom. restoreSelection finds nothing until setAddresses has filled cities, and
 * selectCity reads the tab views that only setAddresses adds.
 */
public class ConsigneeAddressPickerDialog extends Dialog {

    /*
     *********************
     * Local Definitions *
     *********************
     */

    public interface OnConsigneeSelectedListener {
        /**
         * Receives the item built in resolveConsignee, called from resultHandler just before the
         * dialog dismisses.
         */
        void onSelected(ConsigneeItem consigneeItem);
    }

    /**
     * One class serves both the city list and the region list. The index it highlights depends on
     * which tab is selected at bind time, not on which list the adapter belongs to.
     */
    public class AddressListAdapter extends RecyclerView.Adapter<AddressListAdapter.AddressViewHolder>{
        /**
         * setItems replaces this by reference, so the dialog's cities or regions list is the
         * adapter's live data.
         */
        ArrayList<String> items = new ArrayList<>();

        @Override
        public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the row's size comes from the params set in the holder
            // constructor.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_edit_address_list_design,null);
            return new AddressViewHolder(view);
        }

        @Override
        public void onBindViewHolder(AddressViewHolder holder, int position) {
            holder.label.setText(items.get(position));
            // Example: with the city tab selected and selectedCityIndex 2, row 2 gets a gray_light
            // background and brown text, and every other row gets a transparent background and
            // black text. The else branches reset recycled holders that may still carry an old
            // highlight.
            switch (tabLayout.getSelectedTabPosition()) {
                case TAB_CITY:
                    if (selectedCityIndex == position) {
                        holder.label.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                        holder.label.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                    } else {
                        holder.label.setBackgroundColor(Color.TRANSPARENT);
                        holder.label.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    break;

                case TAB_REGION:
                    if (selectedRegionIndex == position) {
                        holder.label.setBackgroundColor(AppUtils.getColor(R.color.gray_light));
                        holder.label.setTextColor(AppUtils.getColor(R.color.zalrirex_brown));
                    } else {
                        holder.label.setBackgroundColor(Color.TRANSPARENT);
                        holder.label.setTextColor(AppUtils.getColor(R.color.black));
                    }
                    break;
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class AddressViewHolder extends RecyclerView.ViewHolder{
            private ZalrirexTextView label;
            /**
             * Styles each row once per holder: side padding, vertical centering and a fixed 52 dp,
             * full-width height.
             */
            public AddressViewHolder(View itemView) {
                super(itemView);

                label = (ZalrirexTextView) itemView.findViewById(R.id.edit_address_text_view);
                label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
                label.setTextColor(AppUtils.getColor(R.color.black));
                label.setPadding(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
                label.setGravity(Gravity.CENTER_VERTICAL);
                // Reuses the dialog's shared layoutParams field as scratch; only the label keeps
                // this object.
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(52));
                label.setLayoutParams(layoutParams);
            }
        }

        /**
         * Does not notify the adapter, so items are set before the adapter is attached or a
         * notifyDataSetChanged follows.
         */
        public void setItems(ArrayList<String> items) {
            this.items = items;
        }
    }

    /*
     ********************
     * Local Attributes *
     ********************
     */
    private final static int TAB_CITY = 0,
                                TAB_REGION = 1;

    //Data
    private String selectedCity = "",
                   selectedRegion = "";

    /**
     * tabLabels holds the two tab captions. cities holds one entry per Address given to
     * setAddresses, repeats included. regions holds the current city's regions and is refilled in
     * place by selectCity.
     */
    private ArrayList<String> tabLabels = new ArrayList<>(),
                              cities = new ArrayList<>(),
                              regions = new ArrayList<>();

    //View
    private View rootView;

    private RelativeLayout bottomLayout,
                           selectLayout,
                           dividerLayout;

    private TabLayout tabLayout;

    /**
     * cityAdapter is created in setAddresses, and regionAdapter anew on every selectCity.
     */
    private AddressListAdapter regionAdapter,
                               cityAdapter;

    private ZalrirexRecyclerView regionRecyclerView,
                              cityRecyclerView;

    private ZalrirexTextView confirmTextView;

    /**
     * Scratch params object that buildContentView and the row holders reassign for each view they
     * lay out.
     */
    private RelativeLayout.LayoutParams layoutParams;

    //Measurements
    private int tabHeight = 42;

    //Variables
    private ScreenInfo screenSize;

    //Listener
    private OnConsigneeSelectedListener listener;
    /**
     * True from a confirm tap until the lookup fails or its result is handled. It is volatile so a
     * write on one thread is visible on others.
     */
    private volatile boolean lookupPending = false;

    /**
     * Maps a city name to its regions. Repeated cities in setAddresses append to the same list.
     */
    private Map<String, ArrayList<String>> regionsByCity = new HashMap<>();

    /**
     * -1 means nothing chosen. These indexes drive the adapter highlight and the tab colors in
     * onTabSelected.
     */
    private int selectedCityIndex = -1,
                selectedRegionIndex = -1;

    /*
     ********************
     * Local Attributes *
     ********************
     */
    // Delivers the resolved consignee to the listener, then closes the dialog
    private Handler resultHandler = new Handler() {
        // A Handler built with no argument uses the looper of the thread that constructed the
        // dialog. So onSelected and dismiss run there, whatever thread getPostcode answers on.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // 0 is the only code sent, by the confirm success path.
                case 0:
                    // Cleared before dismiss so confirm is usable again in a later showing.
                    lookupPending = false;
                    ConsigneeItem consigneeItem = msg.getData().getParcelable("consigneeItem");
                    if (listener != null) {
                        listener.onSelected(consigneeItem);
                    }
                    dismiss();
                    break;
            }
        }
    };

    /*
     ************************
     * Constructor & Builder*
     ************************
     */
    public ConsigneeAddressPickerDialog(Context context, int themeResId) {
        super(context, themeResId);
        // All views are built here, so the view fields are set from construction on. initialize
        // sets screenSize before buildContentView because the sizes there are computed from it.
        initialize(context);
    }

    private void initialize(Context context) {
        screenSize = AppUtils.getScreenSize();
        buildContentView(context);
    }

    /*
     *****************
     * Local methods *
     *****************
     */
    private void selectCity(int pos, boolean shouldSelectedRegion, String previousRegion) {
        // Makes cities[pos] the current city. It drops any earlier region, greys confirm, loads
        // that city's regions, relabels the tabs and shows the region list. With
        // shouldSelectedRegion, previousRegion is then looked up and selected. Any exception, such
        // as pos out of range, is swallowed, and the steps already done stay done.
        try {
            selectedCityIndex = pos;
            selectedRegionIndex = -1;

            // With both names cleared, confirm's isEmpty check rejects taps until a region is
            // chosen again, even if a later step throws.
            selectedCity = "";
            selectedRegion = "";

            tabLabels.clear();
            // regions is the same list object the region adapter holds, so clearing and refilling
            // it changes that adapter's data in place.
            regions.clear();

            confirmTextView.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray, R.dimen.button_height));

            selectedCity = cities.get(pos);
            tabLabels.add(selectedCity);
            tabLabels.add(AppUtils.getString(R.string.dist));

            regions.addAll(regionsByCity.get(selectedCity));

            // Example: picking the city at pos 1 labels tab 0 with that city's name in light_black
            // and tab 1 with the district caption in brown.
            for (int i = 0; i < tabLabels.size(); i++) {
                int color = AppUtils.getColor(R.color.light_black);
                if (i == TAB_REGION) {
                    color = AppUtils.getColor(R.color.zalrirex_brown);
                }
                TextView textView = (ZalrirexTextView) tabLayout.getTabAt(i).getCustomView();
                textView.setText(tabLabels.get(i));
                textView.setTextColor(color);
            }
            // Re-enables the region tab view that setAddresses disabled.
            setTabsEnabled(true);

            // The tab switch is posted 100 ms later instead of done here. When it runs,
            // onTabSelected shows the region list and recolors the tabs, and any failure is
            // ignored.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        tabLayout.getTabAt(TAB_REGION).select();
                    } catch (Exception ex) {

                    }
                }
            }, 100);

            // A new adapter and layout manager each time, bound to the same regions list.
            regionAdapter = new AddressListAdapter();
            regionAdapter.setItems(regions);

            ZalrirexLinearLayoutManager layoutManager = new ZalrirexLinearLayoutManager(getContext());
            regionRecyclerView.setLayoutManager(layoutManager);
            regionRecyclerView.setAdapter(regionAdapter);

            // Visibility is switched here directly too, so the region list shows before the
            // delayed tab selection runs.
            cityRecyclerView.setVisibility(View.GONE);
            regionRecyclerView.setVisibility(View.VISIBLE);

            // The loop does not stop at the first match, so with repeated region names the last
            // match ends up selected.
            if (shouldSelectedRegion) {
                for (int i = 0; i < regions.size(); i++) {
                    if (regions.get(i).equals(previousRegion)) {
                        selectedRegionIndex = i;

                        regionRecyclerView.scrollToPosition(i);
                        selectRegion(i);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Inflates the layout, sizes and styles each part in code, and wires the tab, list and confirm
     * listeners. setContentView comes last, after every view is configured.
     */
    public void buildContentView(Context context) {
        rootView  = LayoutInflater.from(context).inflate(R.layout.dialog_edit_consignee, null, true);
        // A tap anywhere on the root outside the bottom panel dismisses the dialog.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.edit_address_bottom_relative_layout);
        bottomLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Setting a listener, even a null one, makes the panel clickable. Taps on it are then
        // consumed and never reach the root's dismiss.
        bottomLayout.setOnClickListener(null);

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLayout.setLayoutParams(layoutParams);

        //region
        tabLayout = (TabLayout) rootView.findViewById(R.id.edit_address_tab_layout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabTextColors(AppUtils.getColor(R.color.light_black), AppUtils.getColor(R.color.zalrirex_brown));

        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(tabHeight));
        tabLayout.setLayoutParams(layoutParams);
        // Runs both for user tab taps and for the delayed select posted by selectCity.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                try {
                    int pos = tabLayout.getSelectedTabPosition();

                    switch (pos) {
                        case TAB_CITY:
                            cityRecyclerView.setVisibility(View.VISIBLE);
                            regionRecyclerView.setVisibility(View.GONE);
                            cityAdapter.notifyDataSetChanged();
                            break;

                        case TAB_REGION:
                            // With no city chosen the lists stay as they are, though the color
                            // loop below still recolors the tabs.
                            if (selectedCityIndex == -1) {
                                break;
                            }

                            cityRecyclerView.setVisibility(View.GONE);
                            regionRecyclerView.setVisibility(View.VISIBLE);
                            regionAdapter.notifyDataSetChanged();
                            break;
                    }

                    // Example: on the city tab with no region chosen, tab 0 is brown and tab 1
                    // deep_gray, and once a region is chosen tab 1 turns light_black. On the
                    // region tab, tab 1 is brown and tab 0 light_black.
                    for (int i = 0; i < tabLayout.getTabCount(); i++) {
                        int color = AppUtils.getColor(R.color.zalrirex_brown);
                        switch(pos) {
                            case TAB_CITY:
                                if (i != pos && selectedRegionIndex != -1) {
                                    color = AppUtils.getColor(R.color.light_black);
                                } else if (i != pos) {
                                    color = AppUtils.getColor(R.color.deep_gray);
                                }
                                break;

                            case TAB_REGION:
                                if (i != pos) {
                                    color = AppUtils.getColor(R.color.light_black);
                                }
                                break;
                        }
                        ZalrirexTextView textView = (ZalrirexTextView) tabLayout.getTabAt(i).getCustomView();
                        textView.setTextColor(color);
                    }

                } catch (Exception ex) {

                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        //endregion

        //region
        dividerLayout = (RelativeLayout) rootView.findViewById(R.id.edit_address_horizontal_relative_layout);
        dividerLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        // A 1 dp line under the tab strip. selectLayout is placed below it, and confirm below
        // selectLayout.
        int mToolsDividerHeight = AppUtils.dpToPx(1);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mToolsDividerHeight);
        layoutParams.addRule(RelativeLayout.BELOW, tabLayout.getId());
        dividerLayout.setLayoutParams(layoutParams);
        //endregion

        selectLayout = (RelativeLayout) rootView.findViewById(R.id.select_relative_layout);
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.BELOW, dividerLayout.getId());
        selectLayout.setLayoutParams(layoutParams);

        //region
        cityRecyclerView = (ZalrirexRecyclerView) rootView.findViewById(R.id.edit_address_city_recycler_view);
        cityRecyclerView.setBackgroundColor(AppUtils.getColor(R.color.white));
        // The list height equals the screen width in pixels, for example 1080 px on a 1080 px-wide
        // screen.
        cityRecyclerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.ceilToInt(screenSize.width)));
        cityRecyclerView.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A city tap always starts fresh, with no region to restore.
                selectCity(position, false, "");
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));


        regionRecyclerView = (ZalrirexRecyclerView) rootView.findViewById(R.id.edit_address_region_recycler_view);
        regionRecyclerView.setBackgroundColor(AppUtils.getColor(R.color.white));
        // Hidden until a city is chosen.
        regionRecyclerView.setVisibility(View.GONE);
        regionRecyclerView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.ceilToInt(screenSize.width)));
        regionRecyclerView.addOnItemTouchListener(new RecyclerTouchHandler(getContext(), new RecyclerTouchHandler.SwipeListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Repeats selectRegion's steps inline: record the region, put its name on tab 1,
                // turn confirm brown and repaint the highlight.
                try {
                    selectedRegionIndex = position;
                    tabLabels.clear();
                    selectedRegion = regions.get(position);
                    tabLabels.add(selectedCity);
                    tabLabels.add(selectedRegion);

                    // tabLabels.size() - 1 is 1 here, the region tab.
                    ZalrirexTextView textView = (ZalrirexTextView) tabLayout.getTabAt(tabLabels.size() - 1).getCustomView();
                    textView.setText(tabLabels.get(TAB_REGION));

                    confirmTextView.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));

                    regionAdapter.notifyDataSetChanged();
                } catch (Exception ex) {

                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        //endregion

        confirmTextView = (ZalrirexTextView) rootView.findViewById(R.id.confirm_text_view);
        confirmTextView.setBackgroundColor(AppUtils.getColor(R.color.transparent));
        confirmTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xx_large));
        confirmTextView.setTextColor(AppUtils.getColor(R.color.white));

        confirmTextView.setText(AppUtils.getString(R.string.done));
        // Grey marks confirm as not ready. It turns brown once a region is chosen and back to grey
        // on each selectCity.
        confirmTextView.setBackground(AppUtils.createRoundedDrawableRes(R.color.gray, R.dimen.button_height));

        confirmTextView.setGravity(Gravity.CENTER);

        // Example: on a 1080 px screen with a 48 px side margin, the button is 1080 - 96 = 984 px
        // wide.
        int buttonWidth = AppUtils.ceilToInt(screenSize.width - 2*AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        int buttonHeight = AppUtils.getDimenPx(R.dimen.button_height);

        layoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, AppUtils.dpToPx(5));
        layoutParams.addRule(RelativeLayout.BELOW, selectLayout.getId());
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        confirmTextView.setLayoutParams(layoutParams);
        confirmTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both names must be set. selectCity clears the region, so a city with no region
                // chosen is rejected.
                if (selectedCity.isEmpty() ||
                        selectedRegion.isEmpty()) {
                    return;
                }
                // Ignores taps while a lookup is outstanding.
                if (lookupPending) {
                    return;
                }
                lookupPending = true;

                resolveConsignee(new ApiCallback<ConsigneeItem>() {
                    @Override
                    public void onSuccess(final ConsigneeItem consigneeItem) {
                        // The item travels in a Message so that resultHandler, not this callback,
                        // calls the listener and dismisses.
                        Message message = new Message();
                        message.what = 0;
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("consigneeItem", consigneeItem);
                        message.setData(bundle);

                        resultHandler.sendMessage(message);
                    }

                    @Override
                    public void onFailure(String msg) {
                        // Only the flag is reset. The dialog stays open and confirm can be tapped
                        // again.
                        lookupPending = false;
                    }
                });
            }
        });

        setContentView(rootView);
    }

    /**
     * Builds one tab's caption view, a quarter of the screen width wide and tabHeight dp tall. For
     * example, a 1080 px screen gives 270 px.
     */
    private ZalrirexTextView createTab(String text, int color) {
        ZalrirexTextView textView = new ZalrirexTextView(getContext());
        textView.setPadding(0, 0, 0, 0);
        textView.setText(text);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);

        int width = AppUtils.ceilToInt(screenSize.width / 4.0);
        int height = AppUtils.dpToPx(tabHeight);

        textView.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        return textView;
    }

    /*
     *******************
     * Data Operations *
     *******************
     */
    private void selectRegion(int pos) {
        // selectCity calls this when restoring a saved region. pos indexes the current regions
        // list, and an out-of-range pos is swallowed by the catch.
        try {
            selectedRegionIndex = pos;
            tabLabels.clear();
            selectedRegion = regions.get(pos);
            tabLabels.add(selectedCity);
            tabLabels.add(selectedRegion);

            ZalrirexTextView textView = (ZalrirexTextView) tabLayout.getTabAt(tabLabels.size() - 1).getCustomView();
            textView.setText(tabLabels.get(TAB_REGION));

            confirmTextView.setBackground(AppUtils.createRoundedDrawableRes(R.color.zalrirex_brown, R.dimen.button_height));
            regionAdapter.notifyDataSetChanged();
        } catch (Exception ex) {

        }
    }

    /**
     * City and region are read from the fields when confirm is tapped, so a selection changed
     * while waiting does not go into the result. A null postcode leaves postalCode at whatever
     * ConsigneeItem holds by default.
     */
    private void resolveConsignee(final ApiCallback<ConsigneeItem> callback) {
        final String city = selectedCity;
        final String region = selectedRegion;
        // The item is built only on success. On failure the message goes straight to the caller's
        // onFailure.
        AppUtils.getPostcode(city,
                            region,
                            new ApiCallback<String>() {
                                @Override
                                public void onSuccess(final String postcode) {
                                    final ConsigneeItem orderConsigneItem = new ConsigneeItem();
                                    if (postcode != null) {
                                        orderConsigneItem.postalCode = postcode;
                                    }
                                    orderConsigneItem.city = city;
                                    orderConsigneItem.region = region;
                                    callback.onSuccess(orderConsigneItem);
                                }

                                @Override
                                public void onFailure(String msg) {
                                    callback.onFailure(msg);
                                }
                            });
    }

    /*
     *****************
     * View Updating *
     *****************
     */
    // Enables or disables the second (region) tab view inside the tab strip
    private void setTabsEnabled(boolean enabled) {
        try {
            // Reaches into TabLayout's own children, taking child 0 as the strip of tab views and
            // its child 1 as the region tab. Any cast or index failure is ignored and nothing
            // changes.
            ViewGroup toolbarViewGroup = (ViewGroup) tabLayout.getChildAt(0);
            ViewGroup tabViewGroup = (ViewGroup) toolbarViewGroup.getChildAt(1);
            if (enabled) {
                tabViewGroup.setEnabled(true);
            } else {
                tabViewGroup.setEnabled(false);
            }
        } catch (Exception ex) {

        }
    }

    /*
     *********************
     * Setters & Getters *
     *********************
     */
    public void setListener(OnConsigneeSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Each call appends to tabLabels, cities and regionsByCity and adds tabs, rather than
     * replacing them. Example: two Address entries for one city with regions [a] and [b] give that
     * city [a, b] in regionsByCity, while cities holds its name twice.
     */
    public void setAddresses(ArrayList<Address> addressList) {
        tabLabels.add(AppUtils.getString(R.string.city));
        tabLabels.add(AppUtils.getString(R.string.dist));

        ArrayList<String> cityList = new ArrayList<>();

        for (int i = 0; i < addressList.size(); i++) {
            cityList.add(addressList.get(i).city);
        }

        for (int i = 0; i < addressList.size(); i++) {
            if (!regionsByCity.containsKey(addressList.get(i).city)) {
                regionsByCity.put(addressList.get(i).city, new ArrayList<String>());
                for (int j = 0; j < addressList.get(i).regions.size(); j++) {
                    regionsByCity.get(addressList.get(i).city).add(addressList.get(i).regions.get(j).region);
                }
            } else {
                for (int j = 0; j < addressList.get(i).regions.size(); j++) {
                    regionsByCity.get(addressList.get(i).city).add(addressList.get(i).regions.get(j).region);
                }
            }
        }

        cities.addAll(cityList);

        // onTabSelected calls notifyDataSetChanged on cityAdapter, so it has to exist before the
        // city tab can be selected.
        cityAdapter = new AddressListAdapter();
        cityAdapter.setItems(cities);

        ZalrirexLinearLayoutManager layoutManager = new ZalrirexLinearLayoutManager(getContext());
        cityRecyclerView.setLayoutManager(layoutManager);
        cityRecyclerView.setAdapter(cityAdapter);

        // Tab 0 starts brown as the active tab and tab 1 deep_gray, the same colors onTabSelected
        // uses when no region is chosen.
        for (int i = 0; i < tabLabels.size(); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            int color = AppUtils.getColor(R.color.deep_gray);
            if (i == TAB_CITY) {
                color = AppUtils.getColor(R.color.zalrirex_brown);
            }
            tab.setCustomView(createTab(tabLabels.get(i), color));
            tabLayout.addTab(tab);
        }

        // The region tab view starts disabled until selectCity enables it.
        setTabsEnabled(false);
    }

    /**
     * Preselects a saved city and region. It does nothing if either is null or empty, or if the
     * city is not in cities. Every matching index runs selectCity, so with repeated city names the
     * last one stands.
     */
    public void restoreSelection(String city, String region) {
        if (city == null || city.isEmpty()
            || region == null || region.isEmpty()) {
            return;
        }
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).equals(city)) {
                selectedCityIndex = i;
                cityRecyclerView.scrollToPosition(i);
                selectCity(i, true, region);
            }
        }
    }

    public void showAtBottom(Context context) {
        // Returns without showing unless context is an Activity that is not finishing.
        if (context == null || !(context instanceof Activity) || ((Activity)context).isFinishing()) {
            return;
        }

        ScreenInfo screenSize = AppUtils.getScreenSize();

        Window window = getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);

        // The window is pinned to the bottom at full screen width and full height, with the slide
        // animation.
        windowParams.width = AppUtils.ceilToInt(screenSize.width);
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        windowParams.windowAnimations = R.style.SlideDialogAnimation;
        window.setAttributes(windowParams);

        // A lookup that never answered does not block confirm in a new showing.
        lookupPending = false;
        show();
    }

}
