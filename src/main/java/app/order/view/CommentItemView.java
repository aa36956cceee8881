/*
 * Renders one comment card: an image on top and, below it, a fixed 150 dp white panel holding the
 * product name, a thin divider, up to four lines of content and the comment time pinned to the
 * panel bottom. The constructor builds the views once, bind fills them from a RecommendDetail and
 * sizes the image and panel to the given width, and reset clears them so the view can be reused.
 * Once the product name is laid out, its line count trims the content's line limit so both fit.
 * release drops every child and field, after which the view cannot be bound again.
 */
package app.order.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.navigation.Navigator;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.RecommendDetail;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class CommentItemView extends RelativeLayout {

    ZalrirexLoadImageView image;
    ZalrirexTextView productName;
    ZalrirexTextView content;
    ZalrirexTextView commentTime;
    RelativeLayout divider;
    RelativeLayout container;
    int maxLines = 4;
    int margin = AppUtils.dpToPx(12);
    int verticalMargin = AppUtils.dpToPx(9);

    public CommentItemView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // Creation order follows the relative rules: container is placed below image, divider
        // below productName and content below divider, so each anchor needs its generated id
        // before the view that refers to it.
        setupLayout();
        createImageView();
        createContainer();
        createProductNameView();
        createDividerView();
        createContentView();
        createCommentTimeView();
    }

    private void setupLayout() {
        setBackgroundColor(AppUtils.getColor(R.color.white));

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, verticalMargin, margin, verticalMargin);
        setLayoutParams(params);
    }

    private void createContainer() {
        container = new RelativeLayout(getContext());
        container.setBackgroundColor(AppUtils.getColor(R.color.white));

        // Fixed height: commentTime pins to its bottom and content gets a fixed 70 dp slot with an
        // end ellipsis, so long text is cut rather than growing the card.
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(150));
        params.addRule(RelativeLayout.BELOW, image.getId());
        container.setLayoutParams(params);
        addView(container);
    }

    private void createContentView() {
        content = new ZalrirexTextView(getContext());
        content.setId(View.generateViewId());
        content.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));

        content.setMaxLines(maxLines);
        content.setEllipsize(TextUtils.TruncateAt.END);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(70));
        params.addRule(RelativeLayout.BELOW, divider.getId());
        params.setMargins(margin, margin, margin, 0);
        content.setLayoutParams(params);
        container.addView(content);
    }

    private void createCommentTimeView() {
        commentTime = new ZalrirexTextView(getContext());
        commentTime.setId(View.generateViewId());
        commentTime.setTextColor(AppUtils.getColor(R.color.gray));
        commentTime.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.setMargins(margin, 0, margin, margin);

        commentTime.setLayoutParams(params);
        container.addView(commentTime);
    }

    private void createImageView() {
        image = new ZalrirexLoadImageView(getContext());
        image.setId(View.generateViewId());

        addView(image);
    }

    private void createDividerView() {
        divider = new RelativeLayout(getContext());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));
        divider.setId(View.generateViewId());
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(1));
        params.addRule(RelativeLayout.BELOW, productName.getId());
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        divider.setLayoutParams(params);
        container.addView(divider);
    }

    private void createProductNameView() {
        productName = new ZalrirexTextView(getContext());
        productName.setId(View.generateViewId());

        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(margin, margin, margin, margin);
        productName.setLayoutParams(params);
        container.addView(productName);
    }

    /**
     * Clears the children and nulls every field; reset and bind dereference these fields without
     * checks, so neither may be called afterwards.
     */
    public void release() {
        if (image != null) {
            image.release();
            image = null;
        }

        productName = null;
        content = null;
        commentTime = null;

        if (divider != null) {
            divider.removeAllViews();
            divider = null;
        }

        if (container != null) {
            container.removeAllViews();
            container = null;
        }

        removeAllViews();
    }

    public void reset() {
        // Restores the default limit of four, since a previous bind may have lowered it for a long
        // product name.
        content.setMaxLines(4);

        container.setVisibility(GONE);
        image.setVisibility(GONE);
        content.setVisibility(GONE);
        productName.setVisibility(GONE);
        divider.setVisibility(GONE);
        commentTime.setVisibility(GONE);

        image.resetTag();
        content.setText("");
        productName.setText("");
        commentTime.setText("");
    }

    /**
     * The visibility calls after reset are needed because reset hides everything. The panel width
     * follows imageSize, and the divider is inset by the horizontal margin on both sides: with a
     * margin of 36 px and an imageSize of 300 px it is 228 px wide.
     */
    public void bind(RecommendDetail detail, int imageSize, int imageHeight) {
        reset();
        container.setVisibility(VISIBLE);
        image.setVisibility(VISIBLE);
        content.setVisibility(VISIBLE);
        productName.setVisibility(VISIBLE);
        commentTime.setVisibility(VISIBLE);
        divider.setVisibility(VISIBLE);
        container.getLayoutParams().width = imageSize;
        divider.getLayoutParams().width = imageSize - margin * 2;
        productName.setText(detail.productName);
        productName.setOnLayoutListener(new ZalrirexTextView.OnLayoutListener() {
            @Override
            public void onLaidOut(TextView textView) {
                int nameLines = productName.getLineCount();

                // Shares the four-line budget with the name: one name line leaves content at 4,
                // two lines give 2, three give 1, and four or more also give 1.
                if (nameLines > 1 && nameLines <= 3) {
                    content.setMaxLines(maxLines - nameLines);
                } else if (nameLines > 3) {
                    content.setMaxLines(1);
                }
            }
        });
        content.setText(Html.fromHtml(detail.content));
        image.setDataWithSize(detail.image, imageSize, imageHeight);
        // Replacing the image params also moves the panel, which is anchored below the image.
        image.setLayoutParams(new LayoutParams(imageSize, imageHeight));
        commentTime.setText(detail.commentTime);
        // A new listener is set on each bind, so the card always opens the comment page for the
        // current styleNo.
        this.setOnClickListener(new StyleClickListener(detail.styleNo));
    }

    private class StyleClickListener implements OnClickListener {
        String styleNo;

        private StyleClickListener(String styleNo) {
            // A null styleNo leaves the field null either way; onClick passes on whatever is
            // stored.
            if (styleNo == null) {
                return;
            }
            this.styleNo = styleNo;
        }

        @Override
        public void onClick(View v) {
            new Navigator().openPageWithText(getContext(), PageType.COMMENT_SALE, styleNo);
        }
    }
}
