/*
 * Builds a white login screen in code: a toolbar with a close button and a two-tab strip, a one-dp
 * divider, and a swipeable pager holding a register page and a login page. The constructor runs
 * the setup steps in a fixed order, because each step anchors to views made by the step before it.
 * Both the tab strip and the pager adapter read the same titles list, and ViewPagerHelper keeps
 * the tab highlight in step with the pager. After construction the view opens on the login page,
 * and callers reach both pages through the getters and delegating setters.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

import config.DisplayConfig;
import app.dialog.LoadingDialog;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import app.util2.AppUtils;
import app.ui.view.SpeedViewPager;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

public class LoginGroupLayout extends RelativeLayout {
    private RelativeLayout toolbarLayout;
    private RelativeLayout dividerLine;
    private MagicIndicator tabIndicator;
    private SpeedViewPager viewPager;
    /**
     * Set once in populatePages; it serves the two pre-built page views in the order they were
     * added.
     */
    private LoginPagerAdapter pagerAdapter;

    private LoginRegisterLayout registerLayout;
    private LoginLayout loginLayout;

    private ZalrirexImageView closeButton;
    /**
     * Shared by reference with LoginPagerAdapter and the navigator adapter. It is filled only in
     * populatePages, so calling that method again would duplicate the titles.
     */
    private ArrayList<String> titles = new ArrayList<>();

    public LoginGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The order matters: the close button and tab strip go inside toolbarLayout, the divider is
     * placed BELOW the toolbar's id, the pager BELOW the divider's id, and populatePages needs
     * both viewPager and tabIndicator to exist.
     */
    private void initViews(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
        initToolbar();
        initCloseButton();
        initDivider();
        initViewPager();
        populatePages();
    }

    private void initCloseButton(){
        closeButton = new ZalrirexImageView(getContext());
        closeButton.setImageResource(R.drawable.ic_close_gray);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setClickable(true);

        // A 22dp square, inset from the left edge by the shared side margin and centred vertically
        // in the toolbar.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides),0,0,0);
        layoutParams.addRule(RelativeLayout.ALIGN_LEFT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        closeButton.setLayoutParams(layoutParams);

        toolbarLayout.addView(closeButton);
    }

    /**
     * Index 0 becomes the register page and index 1 the login page; the switch only covers these
     * two indexes, matching the two titles added here.
     */
    private void populatePages() {
        ArrayList<View> viewList = new ArrayList<>();
        titles.add(AppUtils.getString(R.string.register));
        titles.add(AppUtils.getString(R.string.login));

        for (int i = 0; i < titles.size(); i++) {
            // The same layout is inflated once per page; each copy only takes the child matching
            // its index, sized to fill the page and made visible.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_login_group_view_pager_design,null);
            ViewGroup.LayoutParams rParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            switch (i){
                case 0:
                    registerLayout = view.findViewById(R.id.register_view);

                    registerLayout.setLayoutParams(rParam);
                    registerLayout.setVisibility(VISIBLE);
                    break;
                case 1:
                    loginLayout = view.findViewById(R.id.login_view);

                    loginLayout.setLayoutParams(rParam);
                    loginLayout.setVisibility(VISIBLE);
                    break;
            }

            viewList.add(view);
        }

        // The pager must have its adapter before initNavigator binds the indicator, so the
        // indicator sees the page count.
        pagerAdapter = new LoginPagerAdapter(titles, viewList);
        viewPager.setAdapter(pagerAdapter);
        initNavigator();

        // Opens on the login page rather than the register page, which is the pager's default of
        // 0.
        viewPager.setCurrentItem(1);
    }

    private void initDivider(){
        LayoutParams lParam = new LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        // Depends on initToolbar having already given toolbarLayout a generated id; without one
        // the BELOW rule has no anchor.
        lParam.addRule(BELOW, toolbarLayout.getId());

        dividerLine = new RelativeLayout(getContext());
        dividerLine.setId(View.generateViewId());
        dividerLine.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        dividerLine.setLayoutParams(lParam);

        addView(dividerLine);
    }

    private void initToolbar(){
        // 設定Toolbar元件
        int toolbarHeight = AppUtils.getDimenPx(R.dimen.tool_bar_height) - AppUtils.dpToPx(1);
        // The toolbar is 1dp shorter than tool_bar_height, so the toolbar plus the 1dp divider
        // below it together take exactly tool_bar_height.
        LayoutParams lParam = new LayoutParams(LayoutParams.MATCH_PARENT, toolbarHeight);

        toolbarLayout = new RelativeLayout(getContext());
        toolbarLayout.setId(View.generateViewId());
        toolbarLayout.setLayoutParams(lParam);

        addView(toolbarLayout);

        // 設定游標元件
        int tabWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 60.0);
        // The tab strip takes 60% of the content width, rounded up; for a width of 1080 that gives
        // ceil(648.0) = 648 px, centred along the toolbar's bottom.
        LayoutParams tabLP = new RelativeLayout.LayoutParams(tabWidth, LayoutParams.MATCH_PARENT);
        tabLP.addRule(ALIGN_PARENT_BOTTOM);
        tabLP.addRule(CENTER_HORIZONTAL);

        tabIndicator = new MagicIndicator(getContext());
        tabIndicator.setId(View.generateViewId());
        tabIndicator.setLayoutParams(tabLP);

        toolbarLayout.addView(tabIndicator);
    }

    //======================================================================================
    // Tab選擇器的動作
    //======================================================================================
    private void initNavigator() {
        // Builds the tab titles and the underline indicator for MagicIndicator; it reads titles,
        // so it must run after populatePages has filled that list.
        CommonNavigator commonNavigator = new CommonNavigator(getContext());

        CommonNavigatorAdapter adapter = new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Two tabs, the same count the pager adapter reports from its views list.
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);

                // The selected tab gets a 1.5dp underline in the brand brown, matching the
                // selected title colour.
                indicator.setLineHeight(AppUtils.dpToPx(1.5f));
                indicator.setColors(AppUtils.getColor(R.color.zalrirex_brown));

                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView titleView = new ColorTransitionPagerTitleView(context);

                titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
                titleView.setNormalColor(AppUtils.getColor(R.color.black));
                titleView.setSelectedColor(AppUtils.getColor(R.color.zalrirex_brown));
                titleView.setText(titles.get(index));
                // Each title is 30% of the content width, so the two titles fill the 60% tab
                // strip; with a width of 1080 each is 324 px, 648 in total.
                titleView.setWidth(AppUtils.ceilToInt(DisplayConfig.contentWidths.width / 100.0 * 30.0));
                titleView.setPadding(0, 0, 0, 0);
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a title switches the pager to that title's page; any exception
                        // from the pager is ignored.
                        try {
                            viewPager.setCurrentItem(index);
                        }catch (Exception ignored){}
                    }
                });

                return titleView;
            }
        };

        commonNavigator.setAdapter(adapter);
        tabIndicator.setNavigator(commonNavigator);
        // Forwards the pager's scroll and selection events to the indicator, so swiping moves the
        // underline and the title colours.
        ViewPagerHelper.bind(tabIndicator, viewPager);
    }

    private void initViewPager(){
        LayoutParams lParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Depends on initDivider having given dividerLine a generated id; the pager fills the rest
        // of the height below it.
        lParam.addRule(BELOW, dividerLine.getId());

        viewPager = new SpeedViewPager(getContext());
        viewPager.setLayoutParams(lParam);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // When the register page is selected, the soft keyboard is hidden and focus leaves
                // the register form. The cast fails if the context is not an Activity, and that
                // exception is ignored.
                if(position == 0) {
                    try {
                        AppUtils.hideKeyboardFromFocus((Activity) getContext());
                        registerLayout.clearFocus();
                    }catch (Exception ignored){
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        addView(viewPager);
    }

    //======================================================================================
    // PagerAdapter ViewPager連結頁面的類別
    //======================================================================================
    private class LoginPagerAdapter extends PagerAdapter {
        /**
         * Pages are built in advance and kept here, so the pager reuses the same View objects
         * instead of creating new ones.
         */
        private ArrayList<View> views;
        private ArrayList<String> titles;
        public LoginPagerAdapter(ArrayList<String> titles, ArrayList<View> views){
            this.titles = titles;
            this.views = views;
        }

        /**
         * 判斷view是否為instantiateItem返回的頁面
         */
        @Override
        public boolean isViewFromObject(View view, Object invoke) {
            // Identity works because instantiateItem returns the page View itself as its key
            // object.
            return view == invoke;
        }

        /**
         * 返回ViewPager瀏覽多少個頁面
         *
         * @return the number of views available.
         */
        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * 顯示新的頁面
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the stored view for this position and returns it as the key, which is what
            // isViewFromObject compares.
            View view = views.get(position);
            container.addView(view);

            return view;
        }

        /**
         * 移除舊的頁面
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the list so instantiateItem can add it back
            // later.
            container.removeView(views.get(position));
        }

        /**
         * 設定Tab Title的標題
         */
        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    /**
     * Switches to the given page with a smooth scroll after a 250 ms delay.
     */
    public void scrollToPage(int page){
        // new Handler() uses the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The null check guards only tabIndicator, and any exception from
                    // setCurrentItem, such as an out-of-range page, is ignored.
                    if (tabIndicator != null)
                        viewPager.setCurrentItem(page, true);
                }catch (Exception ignored){
                }
            }
        },250);
    }

    public LoginLayout getLoginLayout() {
        return loginLayout;
    }

    public LoginRegisterLayout getRegisterLayout() {
        return registerLayout;
    }

    public void setCancelOnClick(OnClickListener onClick){
        // closeButton is created in the constructor, so this is valid right after construction; it
        // replaces any earlier listener.
        closeButton.setOnClickListener(onClick);
    }

    public void setLoadingDialog(LoadingDialog loadingDialog) {
        // The dialog is passed on only when both pages exist; if either is missing, neither page
        // receives it.
        if (registerLayout != null && loginLayout != null) {
            registerLayout.setLoadingDialog(loadingDialog);
            loginLayout.setLoadingDialog(loadingDialog);
        }
    }

    public void setPhoneLogin(String account) {
        // Forwards the account to the login page; this throws if loginLayout was not found while
        // the pages were being built.
        loginLayout.setPhoneLogin(account);
    }
}
