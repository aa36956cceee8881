package app.order.view;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.util2.AppUtils;
import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

/**
 * Service notice bar above a form: a notice icon and the notice text (which may hold simple HTML),
 * on a white row as wide as the content. The caller makes it clickable when the notice links on.
 */
public class ServiceNoticeView extends RelativeLayout {

    private ZalrirexImageView noticeIcon;
    private ZalrirexTextView noticeText;

    public ServiceNoticeView(Context context) {
        super(context);
        setBackgroundColor(AppUtils.getColor(R.color.white));
        createNoticeIcon();
        createNoticeText();
    }

    private void createNoticeIcon() {
        noticeIcon = new ZalrirexImageView(getContext());
        noticeIcon.setId(View.generateViewId());
        noticeIcon.setBackgroundResource(R.drawable.ic_service_notice);
        noticeIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        LayoutParams params = new LayoutParams(AppUtils.dpToPx(16), AppUtils.dpToPx(16));
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        params.addRule(CENTER_VERTICAL);
        noticeIcon.setLayoutParams(params);
        addView(noticeIcon);
    }

    private void createNoticeText() {
        noticeText = new ZalrirexTextView(getContext());
        noticeText.setId(View.generateViewId());
        noticeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
        noticeText.setTextColor(AppUtils.getColor(R.color.deep_gray));
        noticeText.setLineSpacing(0, 1.2f);
        // The text takes the content width less the side margins, the icon and the 10dp gap.
        int textWidth = AppUtils.ceilToInt(DisplayConfig.contentWidths.width
                - AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2 - AppUtils.dpToPx(16 + 10));
        LayoutParams params = new LayoutParams(textWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(AppUtils.dpToPx(10), AppUtils.dpToPx(10), 0, AppUtils.dpToPx(10));
        params.addRule(RIGHT_OF, noticeIcon.getId());
        params.addRule(CENTER_VERTICAL);
        noticeText.setLayoutParams(params);
        addView(noticeText);
    }

    public void setData(String notice) {
        noticeText.setText(notice == null ? "" : Html.fromHtml(notice));
    }
}
