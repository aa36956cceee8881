/*
 * Fills a white delivery confirmation panel from a ConsigneeItem. A header row holds a delivery
 * icon with the store or delivery name beside it. A body below it holds the name-and-phone line
 * and then the address, both indented by the icon width plus 10 dp so they line up with the header
 * text. init builds the views in the order their layout rules need, and setOrderDetailUserInfoData
 * fills them and chooses how the name and phone wrap.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ConsigneeItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;

import config.DisplayConfig;

public class NewConfirmUserInfoView extends RelativeLayout {
    private RelativeLayout bodyContainer,iconContainer, nameContainer;
    private ZalrirexTextView storeNameText,nameText, addressText;
    private ZalrirexImageView deliveryIcon;
    /**
     * Already in pixels, unlike topMargin and lineTopMargin, which are dp and converted where they
     * are used.
     */
    private int iconSize = AppUtils.dpToPx(20);
    private int topMargin=15;
    private int lineTopMargin = 6;
    private int nameMaxWidth;


    public NewConfirmUserInfoView(Context context, AttributeSet attrs) {
        super(context,attrs);
        // The space left beside the icon; at width 1080, a 45 px margin and density 3: 1080 - 90 -
        // 60 - 30 = 900 px.
        nameMaxWidth = AppUtils.ceilToInt((double)DisplayConfig.contentWidths.width
                - (AppUtils.getDimenPx(R.dimen.margin_on_both_sides)*2)
                - iconSize
                - AppUtils.dpToPx(10));
        init();

    }




    /**
     * Order matters: the icon must exist before the store text anchors to it, and nameContainer
     * before the address, which is placed below it.
     */
    private void init(){
        applyBackground();
        createHeader();
        createIconView();
        createStoreText();
        createBodyContainer();
        createNameContainer();
        createNameText();
        createAddressText();
    }

    /**
     * Puts text into the view and returns its natural width. The text is left set afterwards, and
     * setOrderDetailUserInfoData relies on that. Returns 0 if measuring throws.
     */
    private int measureTextWidth(ZalrirexTextView target, String text) {
        try {
            target.setText(text);
            // Zero for both specs is MeasureSpec UNSPECIFIED, so the width is measured with no
            // limit.
            target.measure(0, 0);
            return target.getMeasuredWidth();
        } catch (Exception e) {
            return 0;
        }
    }

    private void createAddressText(){
        addressText = new ZalrirexTextView(this.getContext());
        addressText.setId(View.generateViewId());
        addressText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        addressText.setTextColor(AppUtils.getColor(R.color.light_black));
        addressText.setLineSpacing(0, 1.2f);

        LayoutParams addressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The left margin matches nameContainer's indent, and the bottom margin gives the panel
        // its bottom padding.
        addressParams.setMargins(iconSize + AppUtils.dpToPx(10), AppUtils.dpToPx(lineTopMargin), 0, AppUtils.dpToPx(topMargin));
        addressParams.addRule(BELOW, nameContainer.getId());
        addressText.setLayoutParams(addressParams);
        bodyContainer.addView(addressText);
    }

    private void createStoreText(){
        storeNameText = new ZalrirexTextView(this.getContext());
        storeNameText.setId(View.generateViewId());
        storeNameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_large));
        storeNameText.setTextColor(AppUtils.getColor(R.color.deep_black));

        LayoutParams deliveryParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        deliveryParams.setMargins(AppUtils.dpToPx(10), 0, AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        // Sits 10 dp to the right of the icon, the same gap used for the body indent.
        deliveryParams.addRule(RIGHT_OF, deliveryIcon.getId());
        deliveryParams.addRule(CENTER_VERTICAL);
        storeNameText.setLayoutParams(deliveryParams);
        iconContainer.addView(storeNameText);

    }

    private void createBodyContainer(){
        bodyContainer = new RelativeLayout(this.getContext());
        bodyContainer.setId(View.generateViewId());

        LayoutParams bodyParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bodyParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(lineTopMargin), AppUtils.getDimenPx(R.dimen.margin_on_both_sides), 0);
        bodyParams.addRule(BELOW, iconContainer.getId());
        bodyParams.addRule(CENTER_VERTICAL);
        bodyContainer.setLayoutParams(bodyParams);
        this.addView(bodyContainer);
    }

    private void createNameText(){
        nameText = new ZalrirexTextView(this.getContext());
        nameText.setId(View.generateViewId());
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
        nameText.setTextColor(AppUtils.getColor(R.color.light_black));
        nameText.setLineSpacing(0, 1.2f);

        LayoutParams nameTextParams = new LayoutParams(nameMaxWidth, LayoutParams.WRAP_CONTENT);
        nameText.setLayoutParams(nameTextParams);
        nameContainer.addView(nameText);
    }

    private void createNameContainer(){
        nameContainer = new RelativeLayout(this.getContext());
        nameContainer.setId(View.generateViewId());

        LayoutParams nameContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameContainerParams.setMargins(iconSize + AppUtils.dpToPx(10), 0, 0, 0);
        nameContainer.setLayoutParams(nameContainerParams);
        bodyContainer.addView(nameContainer);
    }

    private void applyBackground(){
        this.setBackgroundColor(AppUtils.getColor(R.color.white));
    }


    private void createHeader(){
        iconContainer = new RelativeLayout(this.getContext());
        iconContainer.setId(View.generateViewId());

        LayoutParams iconContainerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 2 dp less than topMargin, so the header starts 13 dp from the top.
        iconContainerParams.setMargins(0, AppUtils.dpToPx(topMargin -2), 0, 0);
        iconContainer.setLayoutParams(iconContainerParams);
        this.addView(iconContainer);
    }

    private void createIconView(){
        deliveryIcon = new ZalrirexImageView(this.getContext());
        deliveryIcon.setId(View.generateViewId());
        LayoutParams deliveryIconParams = new LayoutParams(iconSize, iconSize);
        deliveryIconParams.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides),0,0,0);
        deliveryIconParams.addRule(CENTER_VERTICAL);
        deliveryIcon.setLayoutParams(deliveryIconParams);
        iconContainer.addView(deliveryIcon);
    }

    /**
     * Loads the icon as a bitmap from the WebP form of the url, scaled to the icon size. When
     * memory is low it decodes as RGB_565 and skips the memory cache.
     */
    private void setImage(String url) {
        RequestBuilder<?> request = com.bumptech.glide.Glide.with(this.getContext().getApplicationContext()).asBitmap()
                .load(AppUtils.toWebpUrl(url))
                .format(AppUtils.hasEnoughMemory() ? com.bumptech.glide.load.DecodeFormat.PREFER_ARGB_8888 : com.bumptech.glide.load.DecodeFormat.PREFER_RGB_565)
                .override(iconSize, iconSize)
                .priority(Priority.IMMEDIATE);
        request.skipMemoryCache(!AppUtils.hasEnoughMemory()).into(deliveryIcon);
    }

    /**
     * A null item leaves every view unchanged, and any exception stops the filling part way.
     */
    public void setOrderDetailUserInfoData(ConsigneeItem infoItem){
        if(infoItem != null){
            try {
                if (infoItem.deliveryIcon != null && !infoItem.deliveryIcon.isEmpty()) {
                    setImage(infoItem.deliveryIcon);
                }

                int nameTextWidth = measureTextWidth(nameText, infoItem.name + "\u3000" + infoItem.phone);
                if (nameTextWidth >= nameMaxWidth) {
                    int nameWidth = measureTextWidth(nameText, infoItem.name);
                    if (nameWidth < nameMaxWidth) {
                        // If the name fits but adding the phone does not, the phone moves to a
                        // second line. If the name alone is too wide, both stay on one line.
                        if (nameWidth + measureTextWidth(nameText, "\u3000" + infoItem.phone) > nameMaxWidth) {
                            nameText.setText(infoItem.name + "\n" + infoItem.phone);
                        } else {
                            nameText.setText(infoItem.name + "\u3000" + infoItem.phone);
                        }
                    } else {
                        nameText.setText(infoItem.name + "\u3000" + infoItem.phone);
                    }
                }

                // Store name and store address are shown only when both are non-empty; otherwise
                // the delivery text and home address are used.
                if(infoItem.storeName != null && !infoItem.storeName.isEmpty() && infoItem.storeAddr != null && !infoItem.storeAddr.isEmpty()) {
                    storeNameText.setText(AppUtils.formatStoreName(infoItem.storeName));
                    addressText.setText(infoItem.storeAddr);
                } else {
                    storeNameText.setText(infoItem.delivery);
                    addressText.setText(infoItem.address);
                }
            } catch (Exception e) {

            }
        }
    }
}
