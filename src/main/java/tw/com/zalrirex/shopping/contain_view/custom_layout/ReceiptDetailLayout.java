/*
 * Builds a scrollable receipt screen entirely in code: a gray background, a scroll view whose
 * content layout stacks a white reminder block with two numbered reminders, a web view, and an
 * invoice detail view. The web view starts one screen tall and switches to wrap-content once its
 * page finishes loading. After construction, callers use loadInvoiceDetail. It builds the invoice
 * URL, points the web view at it, binds the detail data and calls removeProgressBar. Every builder
 * method shares the single layoutParams field and assigns a new instance before configuring it.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import app.order.view.InvoiceDetailView;
import app.order.view.TitleContentView;

import app.navigation.Navigator;

import app.ui.view.NoOverscrollScrollView;

import app.util2.AppUtils;
import app.util2.DateUtils;

import java.net.URLEncoder;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.InvoiceDetail;
import tw.com.zalrirex.shopping.extension.view.ZalrirexWebView;

import state.ScreenInfo;

public class ReceiptDetailLayout extends ZalrirexLoadingLayout {
    /**
     * Shared scratch field that each builder method overwrites. The onPageFinished callback also
     * reassigns it later, so it never holds lasting state.
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Captured once in init. Its height sets the web view's starting height and the scroll target
     * used when the detail view is toggled.
     */
    private ScreenInfo screenInfo;
    private NoOverscrollScrollView scrollView;
    private RelativeLayout contentLayout;
    private ZalrirexWebView webView;
    private InvoiceDetailView detailView;
    private RelativeLayout remindContainer;
    public TitleContentView firstRemind, secondRemind;

    public ReceiptDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Order matters. The scroll view and contentLayout must exist before anything is added to
     * them, and remindContainer before the reminders. Each later view is anchored BELOW an earlier
     * id: secondRemind below firstRemind, webView below remindContainer, detailView below webView.
     */
    private void init(){
        // Must run before addWebView and addDetailView's click handler, because both read
        // screenInfo.height.
        this.screenInfo = AppUtils.getScreenSize();
        setupBackground();
        setupScrollView();
        addRemindContainer();
        addFirstRemind();
        addSecondRemind();
        addWebView();
        addDetailView();
        // set to top
        scrollView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        // Posted rather than called directly, so the scroll runs on a later
                        // message-loop turn, after the views added above have been measured.
                        scrollView.fullScroll(View.FOCUS_UP);
                    }
                }
        );
    }

    private void addFirstRemind(){
        firstRemind = new TitleContentView(getContext());
        // The id is needed because secondRemind is anchored BELOW firstRemind. Without it, that
        // rule would have no target.
        firstRemind.setId(generateViewId());
        firstRemind.expandContent();
        firstRemind.setData("1. ");
        firstRemind.setContent(AppUtils.getString(R.string.receipt_first_remind));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 15dp top margin separates the first reminder from the top of the white container.
        layoutParams.setMargins(0, AppUtils.dpToPx(15), 0,0);
        firstRemind.setLayoutParams(layoutParams);
        remindContainer.addView(firstRemind);
    }

    private void setupBackground(){
        setBackgroundColor(AppUtils.getColor(R.color.gray_line));
    }

    private void addDetailView(){
        detailView = new InvoiceDetailView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
        // Reads webView's id, so addWebView must already have run, or webView is still null here.
        layoutParams.addRule(RelativeLayout.BELOW, webView.getId());
        detailView.setLayoutParams(layoutParams);
        detailView.setDetailArrowListViewOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll is posted so the expanded or collapsed detail content is laid out
                // first. It then scrolls to y = screen height converted by ceilToInt, which is the
                // web view's starting height, to bring the detail view toward the top.
                detailView.toggleExpanded();
                scrollView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                scrollView.smoothScrollTo(0, AppUtils.ceilToInt(screenInfo.height));
                            }
                        }
                );
            }
        });
        contentLayout.addView(detailView);
    }


    private void setupScrollView(){
        // The scroll view fills this layout. Its single content child uses wrap-content height, so
        // the stacked views can grow taller than the screen and scroll.
        scrollView = new NoOverscrollScrollView(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollView.setLayoutParams(layoutParams);
        addView(scrollView);

        contentLayout = new RelativeLayout(getContext());
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLayout.setLayoutParams(layoutParams);
        // All later views go into contentLayout or remindContainer, never into scrollView
        // directly.
        scrollView.addView(contentLayout);
    }

    private void addSecondRemind(){
        // No id is assigned here, since no other view is anchored to secondRemind.
        secondRemind = new TitleContentView(getContext());
        secondRemind.expandContent();
        secondRemind.setData("2. ");
        String setRemindString = AppUtils.getString(R.string.receipt_second_remind);
        SpannableStringBuilder builder = new SpannableStringBuilder(setRemindString);
        // indexOf returns -1 when the phrase resource does not occur in the reminder text, and
        // that case falls through to plain text below.
        int start = setRemindString.indexOf(AppUtils.getString(R.string.receipt_second_parse_remind));
        int end = start + AppUtils.getString(R.string.receipt_second_parse_remind).length();
        // Spans are applied only when the phrase is found and ends within the text.
        // Example: text of length 20 with the phrase at 15 and length 5 gives end 20, which is
        // >= 20, so the spans are applied.
        if (start > -1 && builder.length() >= end) {
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // The "MMddHH" pattern yields month, day and hour, so the ?v= value changes
                    // once an hour.
                    String now = DateUtils.formatNow(AppUtils.createDateFormat("MMddHH"));
                    new Navigator().openWebView(getContext(), AppUtils.getString(R.string.receipt_ibon_flow_url) + "?v=" + now, "");
                }
            };
            ForegroundColorSpan ratingColorSpan = new ForegroundColorSpan(AppUtils.getColor(R.color.red));
            // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the phrase does not
            // join the span. All three spans cover the same start..end range.
            builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(ratingColorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            UnderlineSpan underlineSpan = new UnderlineSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    // keep the link text without an underline
                    ds.setUnderlineText(false);
                }
            };

            builder.setSpan(underlineSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            secondRemind.setContent(builder);
        } else {
            // Fallback when the phrase is absent: the reminder shows as plain text with no link.
            secondRemind.setContent(setRemindString);
        }
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.dpToPx(5), 0, AppUtils.dpToPx(15));
        // Anchored under firstRemind, so addFirstRemind must run first. The 15dp bottom margin
        // pads the white container's lower edge.
        layoutParams.addRule(RelativeLayout.BELOW, firstRemind.getId());
        secondRemind.setLayoutParams(layoutParams);
        remindContainer.addView(secondRemind);
    }

    private void addWebView(){
        webView = new ZalrirexWebView(getContext());
        // The id is the anchor for detailView's BELOW rule in addDetailView.
        webView.setId(generateViewId());
        // The starting height is a full screen, so the area is reserved before the page loads.
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.ceilToInt(screenInfo.height));
        layoutParams.addRule(RelativeLayout.BELOW, remindContainer.getId());
        webView.setLayoutParams(layoutParams);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // once loaded, let the web view wrap its content
                try {
                    // New params carry no rules, so the BELOW rule is added again. Without it, the
                    // web view would jump to the top of contentLayout.
                    layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.addRule(RelativeLayout.BELOW, remindContainer.getId());
                    webView.setLayoutParams(layoutParams);
                } catch (Exception e){}
            }
        });
        contentLayout.addView(webView);
    }

    private void addRemindContainer(){
        remindContainer = new RelativeLayout(getContext());
        // The id is the anchor for webView's BELOW rule.
        remindContainer.setId(generateViewId());
        remindContainer.setBackgroundColor(AppUtils.getColor(R.color.white));
        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 10dp bottom margin shows the gray background as a gap between the reminders and the
        // web view.
        layoutParams.setMargins(0,0,0,AppUtils.dpToPx(10));
        remindContainer.setLayoutParams(layoutParams);
        contentLayout.addView(remindContainer);
    }

    public void loadInvoiceDetail(String filter, String token, InvoiceDetail invoiceDetail){
        try{
            String now = DateUtils.formatNow(AppUtils.createDateFormat("MMddHH"));
            // For example, token "a b/c" is encoded as "a+b%2Fc", giving base + filter +
            // "?t=a+b%2Fc&v=" + stamp. encode declares UnsupportedEncodingException, which the
            // surrounding try absorbs.
            String formattedURL = AppUtils.getString(R.string.api_invoice_url) + filter + "?t=" + URLEncoder.encode(token, "utf-8") + "&v=" + now;
            webView.setUrl(formattedURL);
            detailView.setData(invoiceDetail);
            // This is reached only if every earlier step succeeded. If anything throws, for
            // example encode on a null token, the detail data stays unbound and removeProgressBar
            // is never called.
            removeProgressBar();
        } catch (Exception e){}
    }
}
