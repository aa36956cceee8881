/*
 * Builds a search screen in code. From top to bottom it has a not-found message, a search-history
 * section with a clear button and tag list, and a hot-keyword section with its own tag list. A
 * full-size keyword suggestion list, hidden at first, sits over all of them. Sections stack
 * through BELOW rules on generated ids, so initViews must create them in order. Callers feed data
 * through setHistoryKeywords, setHotKeywords and setKeyWordData and toggle sections with the
 * visibility setters. Tapping a suggestion posts a SubtitleEvent carrying that keyword.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import app.event.SubtitleEvent;

import app.gesture.SwipeGestureListener;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexRecyclerView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import tw.com.zalrirex.shopping.extension.widget.ZalrirexLinearLayoutManager;

import app.util2.AppUtils;

import app.util2.TagLayouter;

import config.DisplayConfig;

import static app.util2.AppUtils.dpToPx;
import static app.util2.AppUtils.getColor;
import static app.util2.AppUtils.getDimenPx;
import static app.util2.AppUtils.getString;

public class SearchLayout extends RelativeLayout {

    /**
     * The suggestion adapter reads this list; setKeyWordData swaps in the caller's list, so binds
     * and clicks read whatever that list holds at the time.
     */
    private ArrayList<String> keywords = new ArrayList<>();
    private ZalrirexLinearLayoutManager keywordLayoutManager;
    private KeywordAdapter keywordAdapter;

    /**
     * A shared field that every builder, and the view holder, fills with a fresh params object
     * before use.
     */
    private RelativeLayout.LayoutParams params;
    private RelativeLayout headerLayout;
    private RelativeLayout notFoundLayout;
    private ZalrirexTextView notFoundTitle, notFoundContent;
    private RelativeLayout notFoundDivider;
    private RelativeLayout historyLayout;
    private RelativeLayout historyContent;
    private ZalrirexTextView historyTitle;
    private ZalrirexImageView clearHistoryButton;
    private RelativeLayout historyListContainer;
    /**
     * Each TagLayouter builds the tag views for one section and receives that section's click
     * listener.
     */
    private TagLayouter historyTagsBuilder = new TagLayouter();
    private RelativeLayout historyDivider;
    private RelativeLayout hotKeyLayout;
    private RelativeLayout hotKeyContent;
    private ZalrirexTextView hotKeyTitle;
    private RelativeLayout hotKeyListContainer;
    private TagLayouter hotKeyTagsBuilder = new TagLayouter();
    private ZalrirexRecyclerView keywordList;

    public SearchLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.initViews();
    }

    private void addHotKeyLayout() {
        hotKeyLayout = new RelativeLayout(getContext());
        hotKeyLayout.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // historyLayout wraps its content, so when the history content is GONE this hot-key
        // section moves up under the header.
        params.addRule(BELOW, historyLayout.getId());
        hotKeyLayout.setLayoutParams(params);
        addView(hotKeyLayout);
    }

    private void addHotKeyTitle() {
        hotKeyTitle = new ZalrirexTextView(getContext());
        hotKeyTitle.setId(View.generateViewId());
        hotKeyTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_xs_large));
        hotKeyTitle.setTextColor(getColor(R.color.deep_black));
        hotKeyTitle.setText(getString(R.string.hot_key_word));
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(
                getDimenPx(R.dimen.margin_on_both_sides),
                dpToPx(25),
                0,
                0
        );
        hotKeyTitle.setLayoutParams(params);
        hotKeyContent.addView(hotKeyTitle);
    }

    /**
     * Each step reads views made by earlier steps (parent containers and ids for BELOW rules).
     * Reordering breaks the stacking or hits a null field.
     */
    private void initViews() {
        this.initTouchListener();
        this.addHeaderLayout();
        this.addNotFoundLayout();
        this.addNotFoundTitle();
        this.addNotFoundContent();
        this.addNotFoundDivider();
        this.addHistoryLayout();
        this.addHistoryContent();
        this.addHistoryTitle();
        this.addHistoryClearButton();
        this.addHistoryListContainer();
        this.addHistoryDivider();
        this.addHotKeyLayout();
        this.addHotKeyContent();
        this.addHotKeyTitle();
        this.addHotKeyListContainer();
        // It is added last and is MATCH_PARENT, so it draws over every earlier sibling and covers
        // the whole screen when shown.
        this.addKeywordList();
        this.setupKeywordList();
        // Passing true hides the not-found section, so the screen starts with it GONE.
        this.setNotFoundVisible(true);
    }

    private void addHistoryContent() {
        historyContent = new RelativeLayout(getContext());
        // History starts hidden and appears only when setHistoryKeywords gets a non-empty list.
        historyContent.setVisibility(GONE);
        historyContent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.historyLayout.addView(historyContent);
    }

    private void addHistoryListContainer() {
        Context context = getContext();
        historyListContainer = new RelativeLayout(context);
        historyListContainer.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width - getDimenPx(R.dimen.margin_on_both_sides)),
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(getDimenPx(R.dimen.margin_on_both_sides), dpToPx(18), 0, dpToPx(15));
        params.addRule(BELOW, historyTitle.getId());
        historyListContainer.setLayoutParams(params);
        historyContent.addView(historyListContainer);
    }

    private void addHistoryClearButton() {
        clearHistoryButton = new ZalrirexImageView(getContext());
        clearHistoryButton.setBackgroundResource(R.drawable.ic_search_delete);
        params = new RelativeLayout.LayoutParams(
                dpToPx(13),
                dpToPx(13)
        );
        params.setMargins(
                0,
                dpToPx(28),
                dpToPx(20),
                0
        );
        // The button is pinned to the right edge, with a 28dp top margin, on the same band as the
        // 25dp-margined title.
        params.addRule(ALIGN_PARENT_RIGHT);
        clearHistoryButton.setLayoutParams(params);
        clearHistoryButton.setOnClickListener(new ClearHistoryClickListener());
        historyContent.addView(clearHistoryButton);
    }

    private void addHistoryDivider() {
        historyDivider = new RelativeLayout(getContext());
        historyDivider.setBackgroundColor(getColor(R.color.gray_light));
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(10));
        params.setMargins(0, dpToPx(5), 0, 0);
        // The divider belongs to historyContent, so hiding history also hides its divider.
        params.addRule(BELOW, historyListContainer.getId());
        historyDivider.setLayoutParams(params);
        this.historyContent.addView(historyDivider);
    }

    private void addHistoryLayout() {
        historyLayout = new RelativeLayout(getContext());
        historyLayout.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, headerLayout.getId());
        historyLayout.setLayoutParams(params);
        addView(historyLayout);
    }

    private void addHistoryTitle() {
        historyTitle = new ZalrirexTextView(getContext());
        historyTitle.setId(View.generateViewId());
        historyTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_xs_large));
        historyTitle.setTextColor(getColor(R.color.deep_black));
        historyTitle.setText(getString(R.string.search_history));
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(
                getDimenPx(R.dimen.margin_on_both_sides),
                dpToPx(25),
                0,
                0
        );
        historyTitle.setLayoutParams(params);
        historyContent.addView(historyTitle);
    }

    private void addNotFoundLayout() {
        notFoundLayout = new RelativeLayout(getContext());
        notFoundLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(155))
        );
        // The section is a fixed 155dp tall; its divider is bottom-aligned inside it.
        this.headerLayout.addView(notFoundLayout);
    }

    private void addNotFoundContent() {
        notFoundContent = new ZalrirexTextView(getContext());
        notFoundContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_medium));
        notFoundContent.setTextColor(getColor(R.color.deep_gray));
        notFoundContent.setText(getString(R.string.not_find_any_product_content));
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(
                0,
                dpToPx(15),
                0,
                0
        );
        params.addRule(CENTER_HORIZONTAL);
        // This needs notFoundTitle's id, so addNotFoundTitle must run first.
        params.addRule(BELOW, notFoundTitle.getId());
        notFoundContent.setLayoutParams(params);
        this.notFoundLayout.addView(notFoundContent);
    }

    private void addNotFoundDivider() {
        notFoundDivider = new RelativeLayout(getContext());
        notFoundDivider.setBackgroundColor(getColor(R.color.gray_light));
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(10));
        // Bottom alignment keeps the divider at the 155dp edge whatever height the text takes.
        params.addRule(ALIGN_PARENT_BOTTOM);
        notFoundDivider.setLayoutParams(params);
        this.notFoundLayout.addView(notFoundDivider);
    }

    private void addHeaderLayout() {
        headerLayout = new RelativeLayout(getContext());
        headerLayout.setId(View.generateViewId());
        headerLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        );
        this.addView(headerLayout);
    }

    private void addNotFoundTitle() {
        notFoundTitle = new ZalrirexTextView(getContext());
        notFoundTitle.setId(View.generateViewId());
        notFoundTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_x_large));
        notFoundTitle.setTextColor(getColor(R.color.light_black));
        notFoundTitle.setText(getString(R.string.not_find_any_product));
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(
                0,
                dpToPx(56),
                0,
                0
        );
        params.addRule(CENTER_HORIZONTAL);
        notFoundTitle.setLayoutParams(params);
        notFoundLayout.addView(notFoundTitle);
    }

    private void addKeywordList() {
        keywordList = new ZalrirexRecyclerView(getContext());
        keywordList.setBackgroundColor(getColor(R.color.white));
        keywordList.setVisibility(GONE);
        keywordList.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(keywordList);
    }

    private void setupKeywordList() {
        keywordAdapter = new KeywordAdapter();
        keywordLayoutManager = new ZalrirexLinearLayoutManager(getContext());
        keywordList.setLayoutManager(keywordLayoutManager);
        keywordList.setAdapter(keywordAdapter);
    }

    private void addHotKeyContent() {
        hotKeyContent = new RelativeLayout(getContext());
        hotKeyContent.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.hotKeyLayout.addView(hotKeyContent);
    }

    private void addHotKeyListContainer() {
        Context context = getContext();
        hotKeyListContainer = new RelativeLayout(context);
        hotKeyListContainer.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(
                AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width - getDimenPx(R.dimen.margin_on_both_sides)),
                LayoutParams.WRAP_CONTENT
        );
        params.setMargins(getDimenPx(R.dimen.margin_on_both_sides), dpToPx(18), 0, 0);
        params.addRule(BELOW, hotKeyTitle.getId());
        hotKeyListContainer.setLayoutParams(params);
        hotKeyContent.addView(hotKeyListContainer);
    }

    private void initTouchListener() {
        setBackgroundColor(getColor(R.color.white));
        setOnTouchListener(new OnTouchListener() {
            // One detector is created per listener and is fed every event.
            GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener(getContext()));
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                // Returning true consumes every touch that reaches this layout itself, so the
                // detector receives the whole gesture from down to up.
                return true;
            }
        });
    }

    public void setHistoryVisible (boolean isHistoryVisible) {
        // GONE drops the history space, so the hot-key section shifts up.
        historyContent.setVisibility(isHistoryVisible ? VISIBLE : GONE);
    }

    // true hides the not-found section, false shows it
    public void setNotFoundVisible (boolean isNotFoundVisible) {
        notFoundLayout.setVisibility(isNotFoundVisible ? GONE : VISIBLE);
    }

    public void setHistoryKeywords (ArrayList<String> keywords, OnClickListener tagClickListener) {
        // Old tags are cleared on every call, so a null or empty list leaves the container empty
        // and the section hidden.
        historyListContainer.removeAllViews();
        if (keywords == null || keywords.size() <= 0) {
            setHistoryVisible(false);
            // Drops the previous tag listener when there are no tags.
            historyTagsBuilder.setTagClickListener(null);
        } else {
            setHistoryVisible(true);
            // The builder returns one view holding all tags, which becomes the container's only
            // child.
            historyListContainer.addView(
                    historyTagsBuilder.buildDefaultTags(getContext(), keywords, historyListContainer)
            );
            historyTagsBuilder.setTagClickListener(tagClickListener);
        }
    }

    public void setHotKeywords (ArrayList<String> keywords, OnClickListener tagClickListener) {
        hotKeyListContainer.removeAllViews();
        // Unlike history, the hot-key section stays visible when the list is empty; only its tags
        // are cleared.
        if (keywords == null || keywords.size() <= 0) {
            hotKeyTagsBuilder.setTagClickListener(null);
        } else {
            hotKeyListContainer.addView(
                    hotKeyTagsBuilder.buildDefaultTags(getContext(), keywords, hotKeyListContainer)
            );
            hotKeyTagsBuilder.setTagClickListener(tagClickListener);
        }
    }

    class ClearHistoryClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Clears the stored history, then empties and hides the section here directly. The tag
            // listener set earlier is left in place.
            AppUtils.clearSearchHistory();
            historyListContainer.removeAllViews();
            historyContent.setVisibility(View.GONE);
        }
    }

    public void setKeyWordData(ArrayList<String> keywords) {
        this.keywords = keywords;
        // Signals a full data change, so every visible row is rebound from the new list.
        keywordAdapter.notifyDataSetChanged();
    }

    public void setKeyWordVisibility(boolean value){
        int showValue  = value ? VISIBLE:GONE;
        keywordList.setVisibility(showValue);
    }

    public class KeywordAdapter extends RecyclerView.Adapter<KeywordAdapter.KeywordViewHolder> {

        @Override
        public int getItemCount() {
            // The count comes from the current keywords field, reflecting the list setKeyWordData
            // last supplied.
            return keywords.size();
        }

        @Override
        public void onBindViewHolder(KeywordViewHolder holder, int position) {
            try {
                // Skips the bind if the list has shrunk since the count was taken. Any exception
                // during binding is dropped, leaving the row's earlier content.
                if (keywords == null || position >= keywords.size()) return;
                holder.keywordText.setText(keywords.get(position));
                // A new listener is created on every bind, capturing this row's position.
                holder.keywordRow.setOnClickListener(new KeywordClickListener(position));
            }
            catch (Exception ex) {
            }
        }

        @Override
        public KeywordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated without a parent, so the root's XML layout params are not
            // applied; the holder sets sizes in code instead.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_search_keyword_list_design, null);
            return new KeywordViewHolder(view);
        }

        public class KeywordViewHolder extends RecyclerView.ViewHolder {

            private RelativeLayout keywordRow;
            private ZalrirexTextView keywordText;
            private RelativeLayout keywordDivider;

            public KeywordViewHolder (View itemView) {
                super(itemView);
                keywordRow = itemView.findViewById(R.id.search_keyword_relative_layout);
                int rowHeight = dpToPx(50);
                // Every suggestion row is forced to 50dp tall.
                keywordRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));

                keywordText = itemView.findViewById(R.id.search_keyword_text_view);
                keywordText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_large));
                keywordText.setTextColor(AppUtils.getColor(R.color.black));
                keywordText.setMaxLines(1);
                keywordText.setEllipsize(TextUtils.TruncateAt.END);
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Text is indented 45dp on the left and is ellipsized on one line before the right
                // side margin.
                params.setMargins(dpToPx(45), 0, getDimenPx(R.dimen.margin_on_both_sides), 0);
                params.addRule(CENTER_VERTICAL);
                keywordText.setLayoutParams(params);

                keywordDivider = itemView.findViewById(R.id.search_keyword_line_relative_layout);
                keywordDivider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
                params = new LayoutParams(
                        AppUtils.ceilToInt((double) DisplayConfig.contentWidths.width - getDimenPx(R.dimen.margin_on_both_sides_double)),
                        dpToPx(1)
                );
                params.addRule(BELOW, keywordRow.getId());
                params.addRule(CENTER_HORIZONTAL);
                keywordDivider.setLayoutParams(params);
            }
        }
    }

    private class KeywordClickListener implements OnClickListener {

        private int position;

        private KeywordClickListener (int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            try {
                // Rechecks the position against the current list, which may have been replaced
                // since this row was bound.
                if (keywords != null && position < keywords.size()) {
                    String keyword = keywords.get(position);
                    // Posts the tapped keyword as a SubtitleEvent for its subscribers to act on.
                    new SubtitleEvent(keyword).postEvent();
                }
            }
            catch (Exception ex) {
            }
        }
    }
}
