/*
 * Wraps an inflated Material TabLayout, with a 1dp gray line beneath it on a white background. It
 * exposes calls to size the TabLayout, switch it to centered scrollable tabs and bind it to a
 * ViewPager. setViewPager first lets the TabLayout build its tabs from the pager; then, depending
 * on two flags, it spreads the tab views with dp margins and padding or sets both to zero. The
 * size setters edit the TabLayout's layout params in place and request a new layout.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import tw.com.zalrirex.shopping.R;

import app.util2.AppUtils;

public class TabLayoutContainer extends RelativeLayout {
    private TabLayout tabLayout;
    private RelativeLayout.LayoutParams layoutParams;
    private RelativeLayout tabHorizontalLayout;
    /**
     * These are dp values, converted with AppUtils.dpToPx when setViewPager applies them.
     * marginStart becomes the left margin and marginEnd the right margin.
     */
    private int marginStart = 10;
    private int marginEnd = 5;
    private int tabPadding = 8;
    /**
     * spacingEnabled is checked first, so it wins over spacingCleared. With both false,
     * setViewPager leaves tab spacing as the TabLayout made it.
     */
    private boolean spacingEnabled = false;
    private boolean spacingCleared = false;

    public TabLayoutContainer(Context context) {
        super(context);
        setupViews();
    }

    private void setupViews(){
        applyBackground();
        addTabs();
    }

    private void applyBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addTabs(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root, the inflated layout's own root view is returned and nothing is
        // attached yet; it is added to this container at the end of this method.
        View tabLayoutView = inflater.inflate( R.layout.layout_zalrirex_tablayout_view, null, true);
        tabLayout = tabLayoutView.findViewById(R.id.zalrirex_tab_layout);
        // The first color is for unselected tabs and the second for the selected tab.
        tabLayout.setTabTextColors(
                AppUtils.getColor(R.color.black),
                AppUtils.getColor(R.color.zalrirex_brown)
        );

        layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                AppUtils.getDimenPx(R.dimen.tab_layout_height)
        );

        tabLayout.setLayoutParams(layoutParams);

        tabHorizontalLayout = tabLayoutView.findViewById(R.id.zalrirex_tab_horizontal_relative_layout);
        tabHorizontalLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        // The field is reused here after the tab layout has taken the previous instance.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        // The line is placed under the tab layout by an ID that comes from the inflated layout.
        layoutParams.addRule(RelativeLayout.BELOW, tabLayout.getId());
        tabHorizontalLayout.setLayoutParams(layoutParams);

        addView(tabLayoutView);
    }

    public void configureTabs(){
        this.tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
        this.tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

    }

    public TabLayout getTabLayout(){
        return this.tabLayout;
    }

    public void setHeight(int height) {
        // Edits the existing params rather than replacing them, so any rules already set stay;
        // requestLayout applies the new height.
        this.tabLayout.getLayoutParams().height = height;
        this.tabLayout.requestLayout();
    }

    public void setViewPager(ViewPager viewPager) {
        // The tabs must exist before the loops below; setupWithViewPager creates one per page of
        // the pager's adapter.
        this.tabLayout.setupWithViewPager(viewPager);
        if (spacingEnabled) {
            for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
                // The TabLayout's first child is the strip that holds one view per tab, so child i
                // here is tab i.
                View tab = ((ViewGroup) this.tabLayout.getChildAt(0)).getChildAt(i);
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                p.setMargins(AppUtils.dpToPx(marginStart), 0,AppUtils.dpToPx(marginEnd), 0);
                tab.setPadding(AppUtils.dpToPx(tabPadding), 0, AppUtils.dpToPx(tabPadding), 0);
                tab.requestLayout();
            }
        } else {
            // Spacing is zeroed only when this flag is set; otherwise the default tab margins and
            // padding stay.
            if (spacingCleared) {
                for (int i = 0; i < this.tabLayout.getTabCount(); i++) {
                    View tab = ((ViewGroup) this.tabLayout.getChildAt(0)).getChildAt(i);
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) tab.getLayoutParams();
                    p.setMargins(0, 0, 0, 0);
                    tab.setPadding(0, 0, 0, 0);
                    tab.requestLayout();
                }
            }
        }


    }

    public void setWidth(int width) {
        // Like setHeight, this changes the existing params in place and relies on requestLayout to
        // take effect.
        this.tabLayout.getLayoutParams().width = width;
        this.tabLayout.requestLayout();
    }
}
