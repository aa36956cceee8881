/*
 * Draws one entry of a logistics timeline. A column on the left holds a vertical line split into
 * upper and lower segments, and a content area holds a header row (dot, optional state icon,
 * description, date) with a note and a time below it. bindItem fills the texts from a LogisticItem
 * and may record its state code; one of the four show methods then colors the entry, picks which
 * line segments appear and picks the outline or filled state icon. Segment heights depend on
 * measured heights, so three of those methods register a global layout listener that sizes a
 * segment once this view has a nonzero height.
 */
package app.order.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import app.navigation.LinkMovementHandler;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.LogisticItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class LogisticsItemView extends RelativeLayout {

    private RelativeLayout contentLayout,
            headerRow,
            lineContainer,
            upperLine,
            lowerLine;

    private ZalrirexTextView timeView, dateView, descView, noteView;

    private ZalrirexImageView stateIcon, dotView;

    /**
     * columnWidth, dotSize, iconSize, lineWidth and textMargin are dp values converted where used.
     * The color and date/time size entries are resource ids, and textSize is a dip size that
     * fitTextSize lowers in place. textWidth is already pixels: dpToPx(124 / 2 - 20) = dpToPx(42),
     * the width of the date and time columns. A currentState of -1 means no state has been
     * recorded.
     */
    private int columnWidth = 124,
            textWidth = AppUtils.dpToPx((columnWidth / 2) - 20),
            dotSize = 6,
            iconSize = 24,
            lineWidth = 1,
            textMargin = 15,
            activeTextColor = R.color.deep_black,
            inactiveTextColor = R.color.deep_gray,
            lineColor = R.color.gray,
            currentState = -1,
            textSize = 15,
            dateTextSize = R.dimen.font_xs_small,
            timeTextSize = R.dimen.font_xs_small;

    public LogisticsItemView(Context context) {
        super(context);
        initViews();
    }

    // Shrinks the text size step by step until the text fits into the date column.
    private int fitTextSize(String text) {
        ZalrirexTextView textView = new ZalrirexTextView(this.getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        textView.setText(text);
        textView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        // The recursive call's result is discarded. The shrink still reaches the caller because
        // textSize is a field: each level reads the already lowered value and the outer call
        // returns it. The field is never reset, so a later call starts from the size an earlier
        // one reached.
        if (textView.getMeasuredWidth() > textWidth) {
            textSize--;
            fitTextSize(text);
        }
        return textSize;
    }

    /**
     * Order matters. lineContainer must exist before the segments are added to it, contentLayout
     * before headerRow, and headerRow before its children. headerRow must also have its id before
     * noteView and timeView are placed BELOW it. stateIcon is added after dotView, so it draws
     * over the dot when visible.
     */
    private void initViews() {
        applyBackground();
        addTimelineColumn();
        addUpperLine();
        addLowerLine();
        addContentLayout();
        addHeaderRow();
        addDescView();
        addDateView();
        addDotView();
        addStateIcon();
        addNoteView();
        addTimeView();
    }

    private GradientDrawable createAccentBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dpToPx(8));
        drawable.setColor(AppUtils.getColor(R.color.colorC2A68A));
        return drawable;
    }

    private GradientDrawable createGrayBackground() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(AppUtils.dpToPx(8));
        drawable.setColor(AppUtils.getColor(lineColor));
        return drawable;
    }

    private void addLowerLine() {
        lowerLine = new RelativeLayout(getContext());
        lowerLine.setId(generateViewId());
        lineContainer.addView(lowerLine);
    }

    private void addContentLayout() {
        contentLayout = new RelativeLayout(getContext());
        // This is the content width minus the outer margin on both sides. headerRow computes the
        // same width.
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        LayoutParams layoutParams = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_HORIZONTAL);
        contentLayout.setLayoutParams(layoutParams);
        addView(contentLayout);
    }

    private void addDateView() {
        dateView = new ZalrirexTextView(getContext());
        dateView.setId(generateViewId());
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(dateTextSize));
        dateView.setGravity(Gravity.RIGHT);
        dateView.setSingleLine();

        // Date and time both use textWidth with right gravity, so their text ends flush at the
        // same right edge, left of the dot.
        LayoutParams dateParams = new LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        dateParams.addRule(RelativeLayout.CENTER_VERTICAL);
        dateView.setLayoutParams(dateParams);

        headerRow.addView(dateView);
    }

    private void addNoteView() {
        noteView = new ZalrirexTextView(getContext());
        noteView.setId(generateViewId());
        noteView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));

        LinkMovementHandler linkMovementHandler = new LinkMovementHandler();
        linkMovementHandler.setContext(this.getContext());
        noteView.setMovementMethod(linkMovementHandler);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin is 124 / 2 + 6 + 15 = 83 dp, the same inset as descView, so note and
        // description align to the right of the dot.
        layoutParams.setMargins(
                AppUtils.dpToPx((columnWidth / 2) + dotSize + textMargin),
                AppUtils.dpToPx(2),
                0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides)
        );
        layoutParams.addRule(RelativeLayout.BELOW, headerRow.getId());
        noteView.setLayoutParams(layoutParams);
        contentLayout.addView(noteView);
    }

    private void addDotView() {
        dotView = new ZalrirexImageView(getContext());
        dotView.setId(generateViewId());

        LayoutParams dotParams = new LayoutParams(
                AppUtils.dpToPx(dotSize),
                AppUtils.dpToPx(dotSize)
        );
        // (124 - 6) / 2 = 59 dp, which centers the 6 dp dot on the column's middle at 62 dp.
        dotParams.setMargins(AppUtils.dpToPx((columnWidth - dotSize) / 2), 0, 0, 0);
        dotParams.addRule(RelativeLayout.CENTER_VERTICAL);
        dotView.setLayoutParams(dotParams);
        headerRow.addView(dotView);
    }

    /**
     * Maps a state code to an icon pair, filled when active and outline otherwise. Codes 15 and 20
     * share one pair, as do 40 and 45. Any other code leaves the icon's previous background in
     * place but still makes it visible.
     */
    private void setStatus(boolean isActive) {
        switch (currentState) {
            case 1:
                stateIcon.setBackgroundResource(isActive ? R.drawable.ic_logistics_fill_06 : R.drawable.ic_logistics_06);
                break;
            case 15:
            case 20:
                stateIcon.setBackgroundResource(isActive ? R.drawable.ic_logistics_fill_05 : R.drawable.ic_logistics_05);
                break;
            case 30:
                stateIcon.setBackgroundResource(isActive ? R.drawable.ic_logistics_fill_04 : R.drawable.ic_logistics_04);
                break;
            case 40:
            case 45:
                stateIcon.setBackgroundResource(isActive ? R.drawable.ic_logistics_fill_03 : R.drawable.ic_logistics_03);
                break;
            case 47:
                stateIcon.setBackgroundResource(isActive ? R.drawable.ic_logistics_fill_02 : R.drawable.ic_logistics_02);
                break;
            case 50:
                stateIcon.setBackgroundResource(isActive ? R.drawable.ic_logistics_fill_01 : R.drawable.ic_logistics_01);
                break;
        }
        stateIcon.setVisibility(View.VISIBLE);
    }

    private void addTimelineColumn() {
        lineContainer = new RelativeLayout(getContext());
        lineContainer.setId(generateViewId());
        // The column matches the parent's height so it spans the entry. The segments inside it get
        // explicit heights from the show methods.
        LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(columnWidth), LayoutParams.MATCH_PARENT);
        layoutParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        lineContainer.setLayoutParams(layoutParams);
        addView(lineContainer);
    }

    private void applyBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addStateIcon() {
        stateIcon = new ZalrirexImageView(getContext());
        stateIcon.setId(generateViewId());
        stateIcon.setVisibility(View.GONE);

        LayoutParams iconParams = new LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));
        // (124 - 24) / 2 = 50 dp, so the 24 dp icon shares the dot's center and covers it.
        iconParams.setMargins(AppUtils.dpToPx((columnWidth - iconSize) / 2), 0, 0, 0);
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);
        stateIcon.setLayoutParams(iconParams);
        headerRow.addView(stateIcon);
    }

    private void addTimeView() {
        timeView = new ZalrirexTextView(getContext());
        timeView.setId(generateViewId());
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(timeTextSize));
        timeView.setGravity(Gravity.RIGHT);

        LayoutParams timeParams = new LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A negative 3 dp top margin pulls the time up toward the header. showActiveState replaces
        // these params with a 2 dp overlap.
        timeParams.setMargins(0, -AppUtils.dpToPx(3), 0, 0);
        timeParams.addRule(RelativeLayout.BELOW, headerRow.getId());
        timeView.setLayoutParams(timeParams);
        contentLayout.addView(timeView);
    }

    private void addHeaderRow() {
        headerRow = new RelativeLayout(getContext());
        headerRow.setId(generateViewId());
        int width = AppUtils.ceilToInt(DisplayConfig.contentWidths.width - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        LayoutParams headerParams = new LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0);
        headerParams.addRule(CENTER_HORIZONTAL);
        headerRow.setLayoutParams(headerParams);
        contentLayout.addView(headerRow);
    }

    private void addDescView() {
        descView = new ZalrirexTextView(getContext());
        descView.setId(generateViewId());
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));

        LinkMovementHandler linkMovementHandler = new LinkMovementHandler();
        linkMovementHandler.setContext(this.getContext());
        descView.setMovementMethod(linkMovementHandler);

        LayoutParams descParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        descParams.setMargins(AppUtils.dpToPx((columnWidth / 2) + dotSize + textMargin), 0, 0, 0);
        descParams.addRule(RelativeLayout.CENTER_VERTICAL);
        descView.setLayoutParams(descParams);
        headerRow.addView(descView);
    }

    private void addUpperLine() {
        upperLine = new RelativeLayout(getContext());
        upperLine.setId(generateViewId());
        lineContainer.addView(upperLine);
    }

    /**
     * This sets a grey dot, inactive text and only the upper segment. The state icon appears in
     * outline only if bindItem recorded a state.
     */
    public void showPendingState() {
        upperLine.setBackgroundColor(AppUtils.getColor(lineColor));
        dotView.setBackground(createGrayBackground());
        lowerLine.setBackgroundColor(AppUtils.getColor(lineColor));
        upperLine.setVisibility(View.VISIBLE);
        lowerLine.setVisibility(View.INVISIBLE);
        descView.setTextColor(AppUtils.getColor(inactiveTextColor));
        noteView.setTextColor(AppUtils.getColor(inactiveTextColor));
        dateView.setTextColor(AppUtils.getColor(inactiveTextColor));
        timeView.setTextColor(AppUtils.getColor(inactiveTextColor));

        if (currentState != -1) {
            setStatus(false);
        }

        // The listener fires on each layout pass until this view has a nonzero height. It then
        // gives the upper segment the full height and removes itself. Each call to a show method
        // adds its own listener.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() != 0) {
                    LayoutParams lineParams = new LayoutParams(AppUtils.dpToPx(lineWidth), getHeight());
                    lineParams.addRule(CENTER_HORIZONTAL);
                    upperLine.setLayoutParams(lineParams);
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    public void bindItem(LogisticItem logisticItem, boolean isCurrentItem) {
        // desc, note and time must be non-null, since replaceAll and split are called on them.
        // "&nbsp;" entities are removed before HTML parsing.
        descView.setText(Html.fromHtml(logisticItem.desc.replaceAll("&nbsp;", "")));
        noteView.setText(Html.fromHtml(logisticItem.note.replaceAll("&nbsp;", "")));
        // For a value shaped yyyy-MM-ddTHH:mm:ss, dateParts yields "MM-dd" and timeParts yields
        // "HH:mm". The time half needs three colon-separated pieces even though only two are
        // shown. A value that is shorter leaves the previous text in place.
        String[] dateAndTime = logisticItem.time.split("T");
        if (dateAndTime.length >= 2) {
            String[] dateParts = dateAndTime[0].split("-");
            String[] timeParts = dateAndTime[1].split(":");
            if (dateParts.length >= 3) {
                dateView.setText(dateParts[1] + "-" + dateParts[2]);
            }
            if (timeParts.length >= 3) {
                timeView.setText(timeParts[0] + ":" + timeParts[1]);
            }
        }
        // When isCurrentItem is true, currentState keeps its previous value (-1 on a fresh view),
        // so the show methods leave the state icon hidden.
        if (!isCurrentItem) {
            currentState = logisticItem.state;
        }
    }

    public void showLastPendingState() {
        upperLine.setBackgroundColor(AppUtils.getColor(lineColor));
        dotView.setBackground(createGrayBackground());
        lowerLine.setBackgroundColor(AppUtils.getColor(lineColor));
        upperLine.setVisibility(View.VISIBLE);
        lowerLine.setVisibility(View.INVISIBLE);
        descView.setTextColor(AppUtils.getColor(inactiveTextColor));
        noteView.setTextColor(AppUtils.getColor(inactiveTextColor));
        dateView.setTextColor(AppUtils.getColor(inactiveTextColor));
        timeView.setTextColor(AppUtils.getColor(inactiveTextColor));

        if (currentState != -1) {
            setStatus(false);
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() != 0) {
                    // The segment reaches from the top down to the dot: half of headerRow's height
                    // plus headerRow's top margin, minus half the dot. Both halves use integer
                    // division, and dotSize / 2 is the raw 3, not passed through dpToPx. Example:
                    // a 60 px header with a 16 px margin gives 30 + 16 - 3 = 43 px.
                    int height = AppUtils.ceilToInt((double) (headerRow.getHeight() / 2) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides) - (double) (dotSize / 2));
                    LayoutParams layoutParams = new LayoutParams(AppUtils.dpToPx(lineWidth), height);
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    upperLine.setLayoutParams(layoutParams);

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * This sets an accent dot, active text and only the lower segment. The date size is refit to
     * its column and the time size is restored.
     */
    public void showActiveState() {
        upperLine.setBackgroundColor(AppUtils.getColor(lineColor));
        dotView.setBackground(createAccentBackground());
        lowerLine.setBackgroundColor(AppUtils.getColor(lineColor));
        upperLine.setVisibility(View.INVISIBLE);
        lowerLine.setVisibility(View.VISIBLE);

        descView.setTextColor(AppUtils.getColor(activeTextColor));
        noteView.setTextColor(AppUtils.getColor(activeTextColor));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fitTextSize(dateView.getText().toString()));
        dateView.setTextColor(AppUtils.getColor(activeTextColor));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(timeTextSize));
        timeView.setTextColor(AppUtils.getColor(activeTextColor));

        if (currentState != -1) {
            setStatus(true);
        }

        LayoutParams timeParams = new LayoutParams(textWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        timeParams.setMargins(0, -AppUtils.dpToPx(2), 0, 0);
        timeParams.addRule(RelativeLayout.BELOW, headerRow.getId());
        timeView.setLayoutParams(timeParams);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getHeight() != 0) {
                    int height = AppUtils.ceilToInt((double) (headerRow.getHeight() / 2) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides) - (double) (dotSize / 2));
                    // The lower segment starts at the dot, using the same offset as
                    // showLastPendingState, and fills the rest of the view. Example: a 200 px
                    // entry with an offset of 43 gets a 43 px top margin and a 157 px length.
                    LayoutParams lowerParams = new LayoutParams(AppUtils.dpToPx(lineWidth), getHeight() - height);
                    lowerParams.setMargins(0, height, 0, 0);
                    lowerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    lowerLine.setLayoutParams(lowerParams);

                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
    }

    /**
     * Same as showActiveState, except both segments stay hidden and no layout listener is added.
     */
    public void showCurrentState() {
        upperLine.setBackgroundColor(AppUtils.getColor(lineColor));
        dotView.setBackground(createAccentBackground());
        lowerLine.setBackgroundColor(AppUtils.getColor(lineColor));
        upperLine.setVisibility(View.INVISIBLE);
        lowerLine.setVisibility(View.INVISIBLE);

        descView.setTextColor(AppUtils.getColor(activeTextColor));
        noteView.setTextColor(AppUtils.getColor(activeTextColor));
        dateView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fitTextSize(dateView.getText().toString()));
        dateView.setTextColor(AppUtils.getColor(activeTextColor));
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(timeTextSize));
        timeView.setTextColor(AppUtils.getColor(activeTextColor));

        if (currentState != -1) {
            setStatus(true);
        }
    }

    /**
     * The listener goes to contentLayout rather than to this view itself.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        contentLayout.setOnClickListener(onClickListener);
    }
}
