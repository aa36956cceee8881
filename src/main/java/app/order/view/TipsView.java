/*
 * Shows a red tip message beside a 16 dp icon inside a container centred in this view, with
 * vertical margins from margin_on_both_sides. The container's width is the content width from
 * DisplayConfig minus that margin on each side. setTipsText sets the message and hides the icon
 * for null or empty text.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import app.util2.AppUtils;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class TipsView extends RelativeLayout {

    private RelativeLayout container;
    private ZalrirexImageView tipsIcon;
    private ZalrirexTextView tipsText;
    private LayoutParams layoutParams;

    public TipsView(Context context) {
        super(context);

        initViews();
    }

    private void initViews() {
        // Its return value is unused; the call runs before createContainer reads
        // DisplayConfig.contentWidths.
        AppUtils.getScreenSize();
        createContainer();
        createTipsIcon();
        createTipsText();
    }

    private void createContainer() {
        Context context = getContext();
        container = new RelativeLayout(context);
        container.setId(View.generateViewId());

        // Example: a content width of 1080 with a 45 px side margin gives 990 before ceilToInt
        // converts it to an int.
        double contentWidth = DisplayConfig.contentWidths.width -
                (AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2);
        int containerWidth = AppUtils.ceilToInt(contentWidth);
        layoutParams = new LayoutParams(containerWidth, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0,
                AppUtils.getDimenPx(R.dimen.margin_on_both_sides));
        layoutParams.addRule(CENTER_IN_PARENT);
        container.setLayoutParams(layoutParams);
        addView(container);
    }

    private void createTipsIcon() {
        tipsIcon = new ZalrirexImageView(getContext());
        tipsIcon.setId(View.generateViewId());
        tipsIcon.setBackgroundResource(R.drawable.ic_tips);
        tipsIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        // The shared field is overwritten here, so after construction layoutParams holds the
        // icon's params, not the container's.
        layoutParams = new LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        layoutParams.addRule(CENTER_VERTICAL);
        tipsIcon.setLayoutParams(layoutParams);
        container.addView(tipsIcon);
    }

    private void createTipsText() {
        tipsText = new ZalrirexTextView(getContext());
        tipsText.setId(View.generateViewId());
        tipsText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
        tipsText.setTextColor(AppUtils.getColor(R.color.red));
        tipsText.setLineSpacing(0, 1.2f);
        RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(15), 0, 0, 0);
        // The text fills the rest of the row right of the icon, 15 dp away, and wraps onto more
        // lines as needed.
        params.addRule(RIGHT_OF, tipsIcon.getId());

        tipsText.setLayoutParams(params);
        container.addView(tipsText);
    }

    public void setTipsText(String text) {
        if (text == null || text.equals("")) {
            // INVISIBLE rather than GONE keeps the icon's 16 dp slot, so the text does not shift
            // left when there is no tip.
            tipsIcon.setVisibility(INVISIBLE);
        } else {
            tipsIcon.setVisibility(VISIBLE);
        }
        tipsText.setText(text);
    }
}
