/*
 * Builds a customer-service screen entirely in code. It has a white block with phone and prompt
 * text at the top, a see-all row under it, a titled hot-FAQ list in the middle and a contact row
 * pinned to the bottom. The constructor creates every view and stores it in a field. setData later
 * fills those same views from a MemberCustomerServiceInfoItem, reveals the contact row, attaches
 * the FAQ list's layout manager and adapter, wires the click listeners and removes the loading
 * indicator. Taps go out through Navigator: a FAQ row opens that question's content, see-all opens
 * the help center main page, and contact opens online service after a throttle check.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.api.model.MemberCustomerServiceInfoItem;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;
import app.util2.AppUtils;

public class MemberCustomerServiceLayout extends ZalrirexLoadingLayout {
    private ZalrirexArrowListView contactView, seeAllView;
    private ZalrirexTextView phoneView, promptView, hotFaqTitleView;
    private ZalrirexRecyclerView faqRecyclerView;
    private LinearLayout infoContainer, listContainer;
    /**
     * Side padding shared by the info block and the hot-FAQ title. buildLayout sets it to 15dp
     * before it calls the two builders that read it, so moving those calls above the assignment
     * would leave it at 0.
     */
    private int horizontalPadding;

    /**
     * Appends the title first and the list second, so the vertical listContainer stacks the title
     * above the rows. It needs listContainer and horizontalPadding to exist already, which is why
     * buildLayout calls it last.
     */
    private void addHotFaqViews() {
        int verticalPadding = AppUtils.dpToPx(15f);
        hotFaqTitleView = new ZalrirexTextView(getContext());
        hotFaqTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        hotFaqTitleView.setTextColor(AppUtils.getColor(R.color.black));
        hotFaqTitleView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        hotFaqTitleView.setBackgroundColor(AppUtils.getColor(R.color.white));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The 1dp bottom gap lets this layout's gray_line background show through as a divider
        // between the title and the first row.
        layoutParams.setMargins(0, 0, 0, AppUtils.dpToPx(1f));
        hotFaqTitleView.setLayoutParams(layoutParams);
        listContainer.addView(hotFaqTitleView);

        // The list gets only its size here; setData attaches its layout manager and adapter once
        // data arrives.
        faqRecyclerView = new ZalrirexRecyclerView(getContext());
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        faqRecyclerView.setLayoutParams(layoutParams);
        listContainer.addView(faqRecyclerView);
    }

    private void initialize() {
        buildLayout();
    }

    /**
     * Creation order follows the RelativeLayout rules: each view gets a generated ID before
     * another view's rule reads it. The info block is pinned to the top and the contact row to the
     * bottom. The see-all row sits below the info block, and listContainer is stretched between
     * the see-all row and the contact row. The content builders run only after both containers
     * exist.
     */
    private void buildLayout() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        horizontalPadding = AppUtils.dpToPx(15f);
        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(relativeLayout);

        infoContainer = new LinearLayout(getContext());
        infoContainer.setId(View.generateViewId());
        infoContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        infoContainer.setLayoutParams(relativeParams);
        relativeLayout.addView(infoContainer);

        contactView = new ZalrirexArrowListView(getContext());
        contactView.setId(View.generateViewId());
        contactView.hideArrowIcon();
        contactView.setTextColor(R.color.deep_black);
        contactView.setTextSize(R.dimen.font_xx_large);
        // Kept GONE while loading; setupContact makes it visible when setData runs.
        contactView.setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(52));
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contactView.setLayoutParams(layoutParams);
        relativeLayout.addView(contactView);

        seeAllView = new ZalrirexArrowListView(getContext());
        seeAllView.setId(View.generateViewId());
        seeAllView.layoutText();
        seeAllView.setTextSize(R.dimen.font_xs_large);
        seeAllView.setIconAndText(0, AppUtils.getString(R.string.see_all_question));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(50));
        layoutParams.addRule(RelativeLayout.BELOW, infoContainer.getId());
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, AppUtils.dpToPx(10f));
        seeAllView.setLayoutParams(layoutParams);
        relativeLayout.addView(seeAllView);

        listContainer = new LinearLayout(getContext());
        listContainer.setId(View.generateViewId());
        listContainer.setOrientation(LinearLayout.VERTICAL);
        relativeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        relativeParams.addRule(RelativeLayout.BELOW, seeAllView.getId());
        relativeParams.addRule(RelativeLayout.ABOVE, contactView.getId());
        listContainer.setLayoutParams(relativeParams);
        relativeLayout.addView(listContainer);

        addPhoneAndPrompt();
        addHotFaqViews();
        // hotFaqTitleView is null until addHotFaqViews has run, so this text can only be set after
        // that call.
        hotFaqTitleView.setText(AppUtils.getString(R.string.member_customer_service_hot_faq));
    }

    /**
     * Opens the help center main page on every tap; unlike the contact row it does not consult
     * ClickThrottle.
     */
    private class HelpCenterClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            new Navigator().openPage(getContext(), PageType.HELP_CENTER_MAIN);
        }
    }

    /**
     * Builds the whole view tree immediately, so every view field is set by the time setData can
     * be called.
     */
    public MemberCustomerServiceLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    /**
     * Add CS Information Row
     */
    private void addPhoneAndPrompt() {

        // The info block gets a white background and 15dp padding all round. The phone line gets a
        // 5dp bottom margin to separate it from the prompt below it.
        int verticalPadding = AppUtils.dpToPx(15f);
        infoContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        infoContainer.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        phoneView = new ZalrirexTextView(getContext());
        phoneView.setTextColor(AppUtils.getColor(R.color.black));
        phoneView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, AppUtils.dpToPx(5f));
        phoneView.setLayoutParams(params);
        infoContainer.addView(phoneView);

        promptView = new ZalrirexTextView(getContext());
        promptView.setTextColor(AppUtils.getColor(R.color.black));
        promptView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        promptView.setLayoutParams(params);
        infoContainer.addView(promptView);
    }

    /**
     * A null item returns at once and leaves the loading indicator showing. The phone line is the
     * localized label, a space, then item.phone; for example a phone of 0800 gives the label
     * followed by " 0800".
     */
    public void setData(MemberCustomerServiceInfoItem item) {
        if (item == null) return;
        try {
            phoneView.setText(AppUtils.getString(R.string.customer_service_phone) + " " + item.phone);
            // A null prompt shows as empty text. The replace removes the literal two-character
            // sequence backslash-n rather than turning it into a line break, so a prompt reading
            // a, backslash, n, b shows as ab.
            promptView.setText(item.prompt == null ? "" : item.prompt.replace("\\n", ""));

            setupContact();
            faqRecyclerView.setLayoutManager(new ZalrirexLinearLayoutManager(getContext()));
            // The adapter copies item.hotFAQ into its own list; a null hotFAQ gives an adapter
            // with zero rows.
            HotFaqAdapter adapter = new HotFaqAdapter(item.hotFAQ);
            faqRecyclerView.setAdapter(adapter);

            seeAllView.setOnClickListener(new HelpCenterClickListener());
            // Runs last, after every view is filled. If an earlier step throws, the catch ends the
            // call before this line and the indicator remains.
            removeProgressBar();
        } catch (Exception e) {
        }
    }

    /**
     * Reveals the contact row and gives it its icon and text. Its click asks
     * ClickThrottle.allowSlowClick first; a refused click returns without navigating, and
     * otherwise online service opens.
     */
    private void setupContact() {
        contactView.setVisibility(View.VISIBLE);
        contactView.setIconAndTextRes(R.drawable.ic_cs_contact, R.string.contact_service);
        contactView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.allowSlowClick()) {
                    return;
                }

                new Navigator().openOnlineService(getContext());
            }
        });
    }

    /**
     * Holds its own ArrayList filled from the constructor argument, so adding to or removing from
     * the caller's list afterwards does not change the row count.
     */
    private class HotFaqAdapter extends RecyclerView.Adapter<HotFaqAdapter.HotFaqViewHolder> {
        private ArrayList<CSQATemplateItem> items = new ArrayList<>();

        public HotFaqAdapter(ArrayList<CSQATemplateItem> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(final HotFaqViewHolder holder, int position) {
            try {
                // Positions at or past the copied list's size bind nothing.
                if (position >= items.size()) return;

                holder.getArrowListView().setIconAndText(0, items.get(position).question);
                // A fresh listener replaces the old one on every bind, so a recycled holder always
                // opens the question for its current position.
                holder.getArrowListView().setArrowListViewOnClickListener(new HotFaqClickListener(position));
            } catch (Exception e) {
            }
        }

        @Override
        public HotFaqViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // The item root is a bare full-width RelativeLayout; HotFaqViewHolder adds the row and
            // its divider into it.
            RelativeLayout layout = new RelativeLayout(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);
            return new HotFaqViewHolder(layout);
        }

        public class HotFaqViewHolder extends RecyclerView.ViewHolder {

            private ZalrirexArrowListView arrowListView;

            /**
             * The cast relies on onCreateViewHolder always passing a RelativeLayout. The row is
             * 50dp tall and wraps its width. A 1dp gray line aligned to the parent bottom serves
             * as its divider.
             */
            public HotFaqViewHolder(View itemView) {
                super(itemView);
                RelativeLayout relativeLayout = (RelativeLayout) itemView;
                arrowListView = new ZalrirexArrowListView(getContext());
                arrowListView.layoutText();
                arrowListView.setTextColor(R.color.deep_black);
                arrowListView.setTextSize(R.dimen.font_large);
                RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(50f));
                arrowListView.setLayoutParams(relativeParams);
                relativeLayout.addView(arrowListView);

                RelativeLayout lineLayout = new RelativeLayout(getContext());
                lineLayout.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
                relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1f));
                relativeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lineLayout.setLayoutParams(relativeParams);
                relativeLayout.addView(lineLayout);
            }

            public ZalrirexArrowListView getArrowListView() {
                return arrowListView;
            }
        }

        /**
         * Keeps the adapter position it was created with. On click it opens that item's content
         * and passes the hot-FAQ string as the page title.
         */
        private class HotFaqClickListener implements OnClickListener {
            private int position;

            public HotFaqClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View view) {
                new Navigator().openHelpCenterContent(getContext(), items.get(position), AppUtils.getString(R.string.member_customer_service_hot_faq));
            }
        }
    }
}
