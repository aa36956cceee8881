/*
 * Shows one help-center question and its HTML answer. A white header holds an icon, the question
 * and a divider, a scrolling answer sits below it, and a contact row is pinned to the bottom. The
 * constructor builds nothing; setData builds every view in a fixed order, fills the question and
 * answer, sets up link handling for the answer and removes the loading indicator. After the
 * content's first nonzero measurement, one of two touch listeners goes on the scroll view,
 * depending on whether the content fills it. One is a horizontal-swipe check that finishes the
 * activity; the other is a GestureDetector feeding SwipeGestureListener.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.ui.view.NoOverscrollScrollView;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexArrowListView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.gesture.SwipeGestureListener;
import app.navigation.ClickThrottle;
import app.navigation.LinkMovementHandler;
import app.navigation.Navigator;
import app.navigation.UrlClickSpan;
import app.util2.AppUtils;

import config.DisplayConfig;

public class MemberHelpContentLayout extends ZalrirexLoadingLayout {
    private RelativeLayout headerLayout, contentContainer;
    private ZalrirexArrowListView contactView;
    private NoOverscrollScrollView contentScrollView;
    private ZalrirexImageView questionIconView;
    private ZalrirexTextView questionView, answerView;
    private RelativeLayout dividerView;

    /**
     * Only calls super; every view field stays null until setData runs buildViews.
     */
    public MemberHelpContentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters because later views read earlier ones. The contact row and header must exist
     * before the scroll view anchors between them, and the icon before the question aligns to it.
     * The question must come before the divider placed below it, and the content container before
     * the answer is added to it.
     */
    private void buildViews() {
        setBackground();
        addContactButton();
        addHeader();
        addIconView();
        addQuestionText();
        addDivider();
        addContentScroll();
        addAnswerText();
    }

    /**
     * Reworks the links that auto-linking found. If the text is not Spannable it returns after
     * setting the movement method. Otherwise each URLSpan whose URL starts with "http" gets a
     * UrlClickSpan over the same range in a copy of the text, and the copy is set back. For
     * example a URL beginning with https has indexOf("http") of 0 and is wrapped, while a mailto
     * URL gives -1 and keeps only its original span.
     */
    private void linkifyUrls(ZalrirexTextView textView) {
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = textView.getText();
        if (!(text instanceof Spannable)) {
            return;
        }

        int end = text.length();
        Spannable spannableText = (Spannable) textView.getText();
        URLSpan[] urls = spannableText.getSpans(0, end, URLSpan.class);
        // With no URL spans there is nothing to wrap, and the text is left as it is.
        if (urls.length == 0) return;

        // The builder keeps the original spans, so each wrapped range carries both its URLSpan and
        // the new UrlClickSpan.
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder(text);
        for (final URLSpan span : urls) {
            String url = span.getURL();
            int indexOfHttp = url.indexOf("http");
            if (indexOfHttp == 0) {
                stringBuilder.setSpan(new UrlClickSpan(getContext(), url), spannableText.getSpanStart(span), spannableText.getSpanEnd(span), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(stringBuilder);
    }

    /**
     * Pinned to the bottom at 52dp with a 10dp top margin. The scroll view's ABOVE rule reads its
     * generated ID, so it is built first. A click refused by ClickThrottle.allowSlowClick does
     * nothing; otherwise online service opens.
     */
    private void addContactButton() {
        contactView = new ZalrirexArrowListView(getContext());
        contactView.setId(View.generateViewId());
        contactView.hideArrowIcon();
        contactView.setTextColor(R.color.deep_black);
        contactView.setTextSize(R.dimen.font_xx_large);
        contactView.setIconAndTextRes(R.drawable.ic_cs_contact, R.string.contact_service);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(52));
        layoutParams.setMargins(0, AppUtils.dpToPx(10f), 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contactView.setLayoutParams(layoutParams);
        contactView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!ClickThrottle.allowSlowClick()) {
                    return;
                }

                new Navigator().openOnlineService(getContext());
            }
        });
        addView(contactView);
    }

    private void addAnswerText() {
        answerView = new ZalrirexTextView(getContext());
        answerView.setId(View.generateViewId());
        answerView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        answerView.setTextColor(AppUtils.getColor(R.color.black));
        answerView.setAllCaps(false);
        answerView.setLineSpacing(0f, 1.3f);

        // The answer spans the content width less one side margin on each side, rounded up; a
        // width of 360 with margins of 15 gives 330. It is centered in the content container with
        // a 15dp gap above.
        int answerWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width -
                (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(answerWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(15f), 0, 0);
        params.addRule(RelativeLayout.BELOW, dividerView.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        answerView.setLayoutParams(params);
        contentContainer.addView(answerView);
    }

    /**
     * A 22dp square at the top left of the header, indented by the side margin and 15dp from the
     * top; the question text aligns to its top edge.
     */
    private void addIconView() {
        questionIconView = new ZalrirexImageView(getContext());
        questionIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        questionIconView.setId(View.generateViewId());
        questionIconView.setBackgroundResource(R.drawable.ic_q);

        int logoSize = AppUtils.dpToPx(22f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(logoSize, logoSize);
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(15f), 0, 0);
        questionIconView.setLayoutParams(params);
        headerLayout.addView(questionIconView);
    }

    private void addDivider() {
        dividerView = new RelativeLayout(getContext());
        dividerView.setId(View.generateViewId());
        dividerView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
        layoutParams.setMargins(0, AppUtils.dpToPx(15f), 0, 0);
        layoutParams.addRule(RelativeLayout.BELOW, questionView.getId());
        dividerView.setLayoutParams(layoutParams);
        headerLayout.addView(dividerView);
    }

    private void setBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    /**
     * Full width, wrap height and white. It is added straight to this layout so the scroll view
     * can sit below it by its generated ID.
     */
    private void addHeader() {
        headerLayout = new RelativeLayout(getContext());
        headerLayout.setId(View.generateViewId());
        headerLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
        headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(headerLayout);
    }

    /**
     * Used when the content is shorter than the scroll area. Each touch event is passed to a
     * GestureDetector around SwipeGestureListener, and false is returned so the scroll view still
     * receives the event.
     */
    private void setupGestureListener() {
        contentScrollView.setOnTouchListener(new OnTouchListener() {
            GestureDetector gestureDetector = new GestureDetector(new SwipeGestureListener(getContext()));

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                gestureDetector.onTouchEvent(motionEvent);

                return false;
            }
        });
    }

    private void setupSwipeListener() {
        contentScrollView.setOnTouchListener(new OnTouchListener() {

            // Swipe handling for content at least as tall as the scroll area. On release, the
            // displacements are truncated to whole pixels and compared. If the horizontal one is
            // beyond the touch slop and at least the vertical one, the activity is finished.
            private final int UP_DOWN = -1;
            private final int LEFT_RIGHT = 1;
            private float downX, downY, upX, upY;
            // 0 means no direction decided yet; it is reset on each down and after each release.
            private int swipeDirection = 0;
            // True between a recorded start point and the release. If the down event was not seen
            // here, the first move records the start instead.
            private boolean touching = false;

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        swipeDirection = 0;
                        downX = event.getX();
                        downY = event.getY();
                        touching = true;
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        upX = event.getX();
                        upY = event.getY();
                        float deltaX = upX - downX;
                        float deltaY = upY - downY;

                        // Worked example with a touch slop of 16: deltaX -40.7 and deltaY 12.9
                        // truncate to 40 and 12, and since 40 > 16 and 40 >= 12 it is a sideways
                        // swipe. A deltaX of 10.9 truncates to 10, which is within the slop, so it
                        // counts as vertical. Left and right swipes both qualify because absolute
                        // values are compared.
                        if ((int) Math.abs(deltaX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                                && (int) Math.abs(deltaX) >= (int) Math.abs(deltaY)) {
                            swipeDirection = LEFT_RIGHT;
                        } else {
                            swipeDirection = UP_DOWN;
                        }
                        if (swipeDirection == LEFT_RIGHT) {
                            ZalrirexApplication.finishActivity(getContext());
                        }
                        // Clearing both fields makes the next gesture start fresh even if its down
                        // event is missed.
                        swipeDirection = 0;
                        touching = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (!touching) {
                            downX = event.getX();
                            downY = event.getY();
                            touching = true;
                        }
                        break;
                    }
                }
                // Returning false keeps the scroll view's own handling of every event.
                return false;
            }
        });
    }

    /**
     * The scroll view fills the space between the header and the contact row, and contentContainer
     * is its only child. The layout listener waits for the container's first nonzero height, then
     * compares it with the scroll view's. Content of 1800px in a 1200px area installs the swipe
     * listener; content of 600px installs the gesture listener.
     */
    private void addContentScroll() {
        contentScrollView = new NoOverscrollScrollView(getContext());
        contentScrollView.setBackgroundColor(AppUtils.getColor(R.color.white));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ABOVE, contactView.getId());
        layoutParams.addRule(RelativeLayout.BELOW, headerLayout.getId());
        contentScrollView.setLayoutParams(layoutParams);
        addView(contentScrollView);

        contentContainer = new RelativeLayout(getContext());
        contentContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        contentContainer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Once measured, pick the touch handling depending on whether the content fills the scroll area
                if (contentContainer.getHeight() != 0) {
                    if (contentContainer.getHeight() >= contentScrollView.getHeight()) {
                        setupSwipeListener();
                    } else {
                        setupGestureListener();
                    }
                    // Removing itself means the choice is made once; otherwise later layout passes
                    // would call setOnTouchListener again and replace the listener.
                    contentContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });
        contentScrollView.addView(contentContainer);
    }

    private void addQuestionText() {
        questionView = new ZalrirexTextView(getContext());
        questionView.setId(View.generateViewId());
        questionView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        questionView.setTextColor(AppUtils.getColor(R.color.black));

        // The width leaves room for both side margins plus 27dp, which is the 22dp icon plus the
        // 5dp gap to its right. With a width of 360 and margins of 15 that is 360 - (30 + 27) =
        // 303.
        int paddingWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width -
                (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 + AppUtils.dpToPx(27f)));
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(paddingWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(AppUtils.dpToPx(5f), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_TOP, questionIconView.getId());
        layoutParams.addRule(RelativeLayout.RIGHT_OF, questionIconView.getId());
        questionView.setLayoutParams(layoutParams);
        headerLayout.addView(questionView);
    }

    /**
     * Builds the views, then fills them. A null item or answer throws inside the try, and the
     * empty catch ends the call with the loading indicator still shown.
     */
    public void setData(CSQATemplateItem item) {
        try {
            buildViews();
            questionView.setText(item.question);
            // "&nbsp;" is dropped rather than turned into a space. Tabs and CRLF pairs are removed
            // before parsing.
            String html = item.answer.replace("&nbsp;", "").replace("\t", "").replace("\r\n", "");
            answerView.setText(Html.fromHtml(html));
            // An answer with anchor tags keeps the links made by Html.fromHtml and routes taps
            // through LinkMovementHandler with this context. Otherwise web, email, phone and map
            // addresses are auto-linked, and linkifyUrls rewraps the web links.
            if (html.contains("<a")) {
                LinkMovementHandler linkMovementHandler = new LinkMovementHandler();
                linkMovementHandler.setContext(getContext());
                answerView.setMovementMethod(linkMovementHandler);
            } else {
                answerView.setAutoLinkMask(Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
                // Setting the text again is what applies the new auto-link mask, because TextView
                // scans for links when text is set. linkifyUrls then sees the resulting URL spans.
                answerView.setText(answerView.getText());
                linkifyUrls(answerView);
            }
            removeProgressBar();
        } catch (Exception e) {
        }
    }
}
