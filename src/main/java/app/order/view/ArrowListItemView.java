/*
 * Builds a white list row with a content block on the left and an arrow on the right, and lets
 * callers switch it between an icon, title and subtitle layout and a single-line title layout. The
 * constructor runs the builders in a fixed order. Each container is created before the children
 * added to it, and the title is built before the subtitle, which is placed below it by id.
 * setContent and setData each toggle the icon and subtitle visibility and replace the title's
 * layout params, so whichever was called last decides the look. Every builder writes to the shared
 * params field before using it.
 */
package app.order.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import state.ScreenInfo;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.contain_view.custom_view.ZalrirexLoadImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class ArrowListItemView extends RelativeLayout {
    private RelativeLayout contentContainer;
    private RelativeLayout iconContainer;
    private ZalrirexLoadImageView iconImage;
    private ZalrirexTextView titleText;
    private ZalrirexTextView subtitleText;
    private RelativeLayout arrowContainer;
    private ZalrirexImageView arrowImage;
    /**
     * Scratch layout params reused by every builder and setter. Each one assigns a fresh instance
     * before configuring it, so no rule or margin carries over from an earlier view.
     */
    private RelativeLayout.LayoutParams params;
    private ScreenInfo screenInfo;

    public ArrowListItemView(Context context) {
        super(context);
        initLayout();
    }

    private void initLayout() {
        // Must be read before the builders run, because addSubtitleText derives the subtitle width
        // from it.
        screenInfo = AppUtils.getScreenSize();
        setBackgroundColor(AppUtils.getColor(R.color.white));
        addContentContainer();
        addIconContainer();
        addIconImage();
        addTitleText();
        addSubtitleText();
        addArrowContainer();
        addArrowImage();
    }

    private void addArrowImage() {
        arrowImage = new ZalrirexImageView(getContext());
        arrowImage.setId(View.generateViewId());
        arrowImage.setScaleType(ImageView.ScaleType.FIT_XY);
        arrowImage.setBackgroundResource(R.drawable.ic_arrow_right_gray);
        // The arrow is a fixed 22dp square, vertically centered inside the wrap-content arrow
        // container, so that container ends up 22dp wide.
        params = new LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        arrowImage.setLayoutParams(params);
        arrowContainer.addView(arrowImage);
    }

    private void addArrowContainer() {
        arrowContainer = new RelativeLayout(getContext());
        arrowContainer.setId(View.generateViewId());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // Uses the same side margin as the content container's left margin, which keeps the row
        // symmetric.
        params.setMargins(0, 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        params.addRule(CENTER_VERTICAL);
        // Pinned to the right edge and vertically centered, independent of the content container,
        // which has no rule that refers to the arrow.
        params.addRule(ALIGN_PARENT_RIGHT);
        arrowContainer.setLayoutParams(params);
        this.addView(arrowContainer);
    }

    private void addContentContainer() {
        contentContainer = new RelativeLayout(getContext());
        contentContainer.setId(View.generateViewId());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Has only a left margin; the block wraps its content and is vertically centered in the
        // row.
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        contentContainer.setLayoutParams(params);
        this.addView(contentContainer);
    }

    private void addIconContainer() {
        iconContainer = new RelativeLayout(getContext());
        iconContainer.setId(View.generateViewId());
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        iconContainer.setLayoutParams(params);
        // Added to contentContainer first, so the title and subtitle can reference its id with
        // RIGHT_OF.
        contentContainer.addView(iconContainer);
    }

    private void addIconImage() {
        iconImage = new ZalrirexLoadImageView(getContext());
        iconImage.setId(View.generateViewId());
        // A 25dp square; setContent requests the image at this same 25dp size.
        params = new LayoutParams(AppUtils.dpToPx(25), AppUtils.dpToPx(25));
        iconImage.setLayoutParams(params);
        iconContainer.addView(iconImage);
    }

    private void addSubtitleText() {
        subtitleText = new ZalrirexTextView(getContext());
        subtitleText.setId(View.generateViewId());
        subtitleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_large));
        subtitleText.setTextColor(AppUtils.getColor(R.color.black));
        titleText.setGravity(Gravity.CENTER);
        subtitleText.setMaxLines(1);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);

        int arrowSize = AppUtils.dpToPx(65);
        // The text width is the screen width minus both side margins and 65dp reserved for the
        // arrow area. For example, with a 1080px screen, a 48px margin and dpToPx(65) of 195px,
        // this gives 1080 - 96 - 195 = 789px. The fixed width, combined with one line and END
        // ellipsizing, cuts long subtitles short of the arrow.
        int textAreaWidth = AppUtils.ceilToInt(screenInfo.width - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2) - arrowSize);
        params = new LayoutParams(textAreaWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        // RIGHT_OF the icon plus BELOW the title stacks the subtitle under the title, with both
        // indented 10dp from the icon.
        params.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        params.addRule(RelativeLayout.BELOW, titleText.getId());
        subtitleText.setLayoutParams(params);
        contentContainer.addView(subtitleText);
    }

    private void addTitleText() {
        titleText = new ZalrirexTextView(getContext());
        titleText.setId(View.generateViewId());
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,
                AppUtils.getDimenPx(R.dimen.font_xs_large));
        titleText.setTextColor(AppUtils.getColor(R.color.dark_black));
        titleText.setGravity(Gravity.CENTER);
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        // The fixed 25dp height matches the icon, so the title line sits level with it, and CENTER
        // gravity centers the text within that height.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(25));
        params.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        titleText.setLayoutParams(params);
        contentContainer.addView(titleText);
    }

    public void setContent(String iconUrl, String title, String subtitle) {
        iconImage.setDataWithSize(iconUrl, AppUtils.dpToPx(25), AppUtils.dpToPx(25));
        titleText.setText(title);
        subtitleText.setText(subtitle);

        // Undoes the GONE state that setData leaves behind, so a row can move from setData back to
        // setContent.
        iconContainer.setVisibility(VISIBLE);
        iconImage.setVisibility(VISIBLE);
        subtitleText.setVisibility(VISIBLE);

        // Rebuilds the title params with the 10dp left margin, restoring what setData set to zero.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(25));
        params.setMargins(AppUtils.dpToPx(10), 0, 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        titleText.setLayoutParams(params);
    }

    public void setData(String content) {
        // Collapsing the icon container and the subtitle leaves only the title. RelativeLayout
        // skips a GONE anchor for RIGHT_OF, so the title starts at the content container's left
        // edge.
        iconContainer.setVisibility(View.GONE);
        iconImage.setVisibility(View.GONE);
        subtitleText.setVisibility(View.GONE);

        titleText.setText(content);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(25));
        // A zero margin, so no 10dp gap remains where the hidden icon was.
        params.setMargins(0, 0, 0, 0);
        params.addRule(RelativeLayout.RIGHT_OF, iconContainer.getId());
        titleText.setLayoutParams(params);
    }

    /**
     * Takes a color resource id, not a color value, and changes only the title.
     */
    public void setTextColor(int colorRes) {
        titleText.setTextColor(AppUtils.getColor(colorRes));
    }

    /**
     * Sets the same listener on the row and on each child view, so one handler fires wherever in
     * the row the tap lands.
     */
    public void setViewOnClickListener(View.OnClickListener listener) {
        this.setOnClickListener(listener);
        iconContainer.setOnClickListener(listener);
        iconImage.setOnClickListener(listener);
        titleText.setOnClickListener(listener);
        subtitleText.setOnClickListener(listener);
        arrowImage.setOnClickListener(listener);
    }
}
