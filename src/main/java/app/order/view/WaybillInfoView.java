/*
 * Shows a white card with a logistics company line and, below it, a waybill number line that can
 * copy the number to the clipboard when tapped, with a divider at the bottom. initViews builds the
 * views in an order that their relative rules need: the company label's id anchors the info row,
 * and the waybill label's id anchors the copy icon. setLogisticsInfo fills both texts and turns
 * the copy behavior on or off. It stores the number in a field that the click handler reads at tap
 * time.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import app.navigation.ClickThrottle;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;
import app.util2.ToastHelper;

/**
 * The WaybillInfoView class represents a view that displays logistics and waybill information,
 * including the company name and waybill number, with an optional copy-to-clipboard functionality.
 */
public class WaybillInfoView extends RelativeLayout {

    // Views
    private RelativeLayout container;
    private ZalrirexTextView companyLabel;
    private ZalrirexTextView waybillLabel;
    private ZalrirexImageView copyIcon;
    private RelativeLayout infoRow;
    private RelativeLayout divider;
    /**
     * Holds the raw waybill value without the label prefix. The click handler reads this field on
     * each tap, so it copies the value from the most recent setLogisticsInfo call.
     */
    private String waybillNumber;

    public WaybillInfoView(Context context) {
        super(context);
        initViews();
    }

    /**
     * companyLabel needs its id before addInfoRow uses it for BELOW. infoRow must exist before
     * addWaybillLabel and addCopyIcon add views into it. waybillLabel must exist before
     * addCopyIcon reads its id for RIGHT_OF.
     */
    private void initViews() {
        setupBackground();
        addContainer();
        addCompanyLabel();
        addInfoRow();
        addWaybillLabel();
        addCopyIcon();
        addDivider();
    }

    private void addContainer() {
        Context context = getContext();

        this.container = new RelativeLayout(context);

        double screenWidth = DisplayConfig.contentWidths.width;
        double margin = AppUtils.getDimenPx(R.dimen.margin_on_both_sides) * 2;
        // The container spans the content width minus one side margin on each side, and it is
        // centered in the root.
        int containerWidth = AppUtils.ceilToInt(screenWidth - margin);

        LayoutParams params = new LayoutParams(
                containerWidth,
                LayoutParams.WRAP_CONTENT
        );
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.container.setLayoutParams(params);
        addView(this.container);
    }

    private void addCompanyLabel() {

        companyLabel = new ZalrirexTextView(getContext());

        companyLabel.setId(View.generateViewId());

        // Set text appearance
        companyLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        companyLabel.setTextColor(AppUtils.getColor(R.color.deep_black));

        // Set layout parameters
        LayoutParams labelParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );
        companyLabel.setLayoutParams(labelParams);

        // Add to the container
        container.addView(companyLabel);
    }

    private void addCopyIcon() {
        copyIcon = new ZalrirexImageView(getContext());
        copyIcon.setId(View.generateViewId());
        // The drawable is set as the background rather than the image source, so it is stretched
        // to fill the 12dp square.
        copyIcon.setBackgroundResource(R.drawable.ic_order_copy);

        LayoutParams iconParams = new LayoutParams(
                AppUtils.dpToPx(12),
                AppUtils.dpToPx(12)
        );
        iconParams.setMargins(AppUtils.dpToPx(5), 0, 0, 0);
        iconParams.addRule(RelativeLayout.RIGHT_OF, waybillLabel.getId()); // align to the right of waybillLabel
        iconParams.addRule(RelativeLayout.CENTER_VERTICAL);

        copyIcon.setLayoutParams(iconParams);

        // Add to infoRow
        infoRow.addView(copyIcon);
    }

    private void addDivider() {
        divider = new RelativeLayout(getContext());
        divider.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                AppUtils.dpToPx(1)
        );
        // Unlike the narrower container, the divider spans the root's full width and sits on its
        // bottom edge.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);

        divider.setLayoutParams(params);

        this.addView(divider);
    }

    private void setupBackground() {
        setBackgroundColor(AppUtils.getColor(R.color.white));
    }

    private void addInfoRow() {
        this.infoRow = new RelativeLayout(getContext());

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, AppUtils.dpToPx(10), 0, 0);
        params.addRule(RelativeLayout.BELOW, companyLabel.getId());

        this.infoRow.setLayoutParams(params);
        this.container.addView(this.infoRow);
    }

    private void addWaybillLabel() {
        this.waybillLabel = new ZalrirexTextView(getContext());
        this.waybillLabel.setId(View.generateViewId());
        this.waybillLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        this.waybillLabel.setTextColor(AppUtils.getColor(R.color.deep_black));

        LayoutParams waybillParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        waybillParams.addRule(RelativeLayout.CENTER_VERTICAL);
        this.waybillLabel.setLayoutParams(waybillParams);

        this.infoRow.addView(waybillLabel);
    }

    public void setLogisticsInfo(String company, String waybill, boolean showCopyIcon) {

        // Any exception is swallowed. Steps that ran before the failure stay applied, and the
        // later ones are skipped.
        try {
            waybillNumber = waybill;

            copyIcon.setVisibility(showCopyIcon ? VISIBLE : GONE);

            // The listener sits on the whole row rather than only the icon, so tapping the number
            // text also copies it. ClickThrottle.allowSlowClick gates rapid repeated taps.
            if (showCopyIcon) {
                infoRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickThrottle.allowSlowClick()) {
                            AppUtils.copyToClipboard(waybillNumber);
                            ToastHelper.show(AppUtils.getString(R.string.copy));
                        }
                    }
                });
            } else {
                // Clearing the listener when the icon is hidden stops a copy handler set by an
                // earlier call from still firing.
                infoRow.setOnClickListener(null);
            }

            // The prefix strings are joined with plain concatenation, so a null company or waybill
            // is shown as the text "null".
            companyLabel.setText(AppUtils.getString(R.string.logistics_company_with_colon) + company);
            waybillLabel.setText(AppUtils.getString(R.string.waybill_number) + waybill);

        } catch (Exception e) {
        }
    }
}
