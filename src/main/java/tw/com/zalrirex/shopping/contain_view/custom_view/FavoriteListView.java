/*
 * Renders one favourite-product row. At the left is a square product image, with a translucent
 * warning overlay of the same size. To its right a text column holds the name, an info line with
 * an arrival-notice text beside it, a price row, an event line and a remove button. Every size is
 * a percentage of DisplayConfig.contentWidths.width. The build methods run in a fixed order
 * because later views anchor to the ids of earlier ones, each reassigning the shared params field.
 * setData fills the texts and toggles visibility from the item's flags, and two listener setters
 * route taps on the row and on the remove area.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import config.DisplayConfig;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.FavoriteProductItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import static app.util2.AppUtils.ceilToInt;
import static app.util2.AppUtils.dpToPx;
import static app.util2.AppUtils.formatSmallPrice;
import static app.util2.AppUtils.getColor;
import static app.util2.AppUtils.getDimenPx;
import static app.util2.AppUtils.getString;

public class FavoriteListView extends RelativeLayout {
    private ZalrirexLoadImageView productImage;
    private RelativeLayout textContainer;
    private RelativeLayout bottomRow;
    private RelativeLayout eventContainer;
    private RelativeLayout removeContainer;
    private ZalrirexTextView nameText;
    private ZalrirexTextView priceText;
    private ZalrirexTextView originPriceText;
    private ZalrirexTextView eventText;
    private ZalrirexTextView infoText;
    private ZalrirexImageView removeImage;

    private ZalrirexTextView warningText;
    private ZalrirexTextView notifiedText;
    private ZalrirexTextView arrivalNotifyText;

    /**
     * Scratch params reassigned to a new object before each view is laid out, so no two views
     * share an instance.
     */
    private RelativeLayout.LayoutParams params;
    /**
     * Side length of the square image and its overlay, also passed to the image loader in setData.
     */
    private int itemWidth;
    private int itemHeight;

    public FavoriteListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // One percent of the content width. The image takes 20.83 percent of it: a width of 1080
        // gives 10.8 * 20.83 = 224.96, which rounds up to 225px.
        double contentMargin = DisplayConfig.contentWidths.width / 100.0;
        itemWidth = ceilToInt(contentMargin * 20.83);
        itemHeight = ceilToInt(contentMargin * 20.83);
        initViews(context);
    }

    private void initViews(Context context) {
        // Has to follow buildViews, which creates warningText and notifiedText.
        buildViews();

        warningText.setText(getString(R.string.will_be_discontinued));
        notifiedText.setText(getString(R.string.favorite_notified));
    }

    /**
     * The image comes first because the text column sits RIGHT_OF it. The text content comes
     * before the bottom row, which needs infoText's id and textContainer; the bottom row comes
     * before the event row, which sits BELOW it; the remove button goes last into textContainer.
     */
    private void buildViews() {
        buildImageViews();
        buildTextContent();
        buildBottomRow();
        buildEventRow();
        buildRemoveButton();
    }


    private void buildEventRow() {
        eventContainer = new RelativeLayout(getContext());
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The event line sits under the price row; its container gets no id because nothing
        // anchors to it.
        params.addRule(BELOW, bottomRow.getId());
        eventContainer.setLayoutParams(params);
        textContainer.addView(eventContainer);

        eventText = new ZalrirexTextView(getContext());
        eventText.setId(View.generateViewId());
        eventText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_small));
        eventText.setTextColor(getColor(R.color.deep_gray));
        eventText.setMaxLines(1);
        eventText.setEllipsize(TextUtils.TruncateAt.END);
        // Starts hidden; setData shows it only for items without arrival notify that have a
        // non-empty event name.
        eventText.setVisibility(View.GONE);

        // 60 percent of the content width, so 648px when the width is 1080.
        int eventWidth = ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 60.0);
        params = new RelativeLayout.LayoutParams(eventWidth, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(10), 0, 0);
        eventText.setLayoutParams(params);
        eventContainer.addView(eventText);
    }

    private void buildBottomRow() {
        int noticePaddingX = dpToPx(4);
        int noticePaddingY = dpToPx(2);

        bottomRow = new RelativeLayout(getContext());
        bottomRow.setId(View.generateViewId());
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(10), 0, 0);
        // The price row sits 10dp below the info line.
        params.addRule(BELOW, infoText.getId());
        bottomRow.setLayoutParams(params);
        textContainer.addView(bottomRow);

        // notifiedText is the leftmost item in the price row; the price sits to its right and the
        // original price to the right of that.
        notifiedText = new ZalrirexTextView(getContext());
        notifiedText.setId(View.generateViewId());
        notifiedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_xx_small));
        notifiedText.setTextColor(getColor(R.color.latte_brown));
        notifiedText.setBackgroundResource(R.drawable.design_border_latte_brown_noradius);
        notifiedText.setPadding(noticePaddingX, noticePaddingY, noticePaddingX, noticePaddingY);
        notifiedText.setGravity(Gravity.CENTER);
        notifiedText.setVisibility(View.GONE);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, dpToPx(4), dpToPx(5), 0);
        notifiedText.setLayoutParams(params);
        bottomRow.addView(notifiedText);

        priceText = new ZalrirexTextView(getContext());
        priceText.setId(View.generateViewId());
        priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_large));
        priceText.setTextColor(getColor(R.color.black));
        priceText.setMaxLines(1);
        priceText.setEllipsize(TextUtils.TruncateAt.END);

        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RIGHT_OF, notifiedText.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        priceText.setLayoutParams(params);
        bottomRow.addView(priceText);

        originPriceText = new ZalrirexTextView(getContext());
        originPriceText.setId(View.generateViewId());
        originPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_small));
        originPriceText.setTextColor(getColor(R.color.gray));
        originPriceText.setMaxLines(1);
        originPriceText.setEllipsize(TextUtils.TruncateAt.END);
        // Adds strike-through by OR-ing it into the current paint flags, so flags already set are
        // kept.
        originPriceText.setPaintFlags(originPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        originPriceText.setVisibility(View.GONE);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(10), 0, 0, 0);
        params.addRule(RIGHT_OF, priceText.getId());
        // ALIGN_BOTTOM lines up the smaller original price's bottom edge with that of the larger
        // price.
        params.addRule(ALIGN_BOTTOM, priceText.getId());
        originPriceText.setLayoutParams(params);
        bottomRow.addView(originPriceText);
    }

    private void buildTextContent() {
        int textTopMargin = dpToPx(10);
        textContainer = new RelativeLayout(getContext());
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(dpToPx(10), 0, 0, 0);
        // Needs productImage's id, which buildImageViews sets.
        params.addRule(RIGHT_OF, productImage.getId());
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        textContainer.setLayoutParams(params);
        addView(textContainer);

        nameText = new ZalrirexTextView(getContext());
        nameText.setId(View.generateViewId());
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_small));
        nameText.setTextColor(getColor(R.color.black));
        nameText.setMaxLines(1);
        nameText.setEllipsize(TextUtils.TruncateAt.END);
        // The name is 60 percent of the content width and stays on one line, ellipsized at the
        // end.
        int nameTextWidth = ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 60.0);
        params = new LayoutParams(nameTextWidth, LayoutParams.WRAP_CONTENT);
        nameText.setLayoutParams(params);
        textContainer.addView(nameText);

        infoText = new ZalrirexTextView(getContext());
        infoText.setId(View.generateViewId());
        infoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_small));
        infoText.setTextColor(getColor(R.color.black));
        infoText.setMaxLines(1);
        infoText.setEllipsize(TextUtils.TruncateAt.END);
        infoText.setVisibility(View.GONE);
        params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(BELOW, nameText.getId());
        params.setMargins(0, textTopMargin, 0, 0);
        infoText.setLayoutParams(params);
        textContainer.addView(infoText);

        arrivalNotifyText = new ZalrirexTextView(getContext());
        arrivalNotifyText.setId(View.generateViewId());
        arrivalNotifyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_small));
        arrivalNotifyText.setTextColor(getColor(R.color.deep_gray));
        arrivalNotifyText.setMaxLines(1);
        arrivalNotifyText.setEllipsize(TextUtils.TruncateAt.END);
        params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Sits on the info line to the right of infoText, with a right margin of 15 percent of the
        // content width (162px when the width is 1080).
        params.setMargins(dpToPx(10), textTopMargin, ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 15.0), 0);
        params.addRule(BELOW, nameText.getId());
        params.addRule(RIGHT_OF, infoText.getId());
        arrivalNotifyText.setLayoutParams(params);
        textContainer.addView(arrivalNotifyText);
    }

    /**
     * Hidden views use GONE rather than INVISIBLE, so they take no space in the layout.
     */
    private void setVisible(ZalrirexTextView textView, boolean visible) {
        if (visible) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void buildImageViews() {
        productImage = new ZalrirexLoadImageView(getContext());
        productImage.setId(View.generateViewId());
        productImage.disableAnimation();
        params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        params.setMargins(getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        productImage.setLayoutParams(params);
        addView(productImage);

        // Uses the same size, margin and centring as productImage and is added after it, so when
        // visible it covers the image.
        warningText = new ZalrirexTextView(getContext());
        warningText.setVisibility(View.GONE);
        warningText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getDimenPx(R.dimen.font_xx_small));
        warningText.setTextColor(getColor(R.color.dark_black));
        warningText.setGravity(Gravity.CENTER);
        warningText.setBackgroundColor(getColor(R.color.translucent_white));
        params = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
        params.setMargins(getDimenPx(R.dimen.margin_on_both_sides), 0, 0, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        warningText.setLayoutParams(params);
        addView(warningText);
    }

    private void buildRemoveButton() {
        removeContainer = new RelativeLayout(getContext());
        // The remove area is 20 percent of the content width by 30dp, right-aligned in the text
        // column, with a 15dp icon inside it; the area is larger than the icon, so taps near the
        // icon still count.
        int containerWidth = ceilToInt((DisplayConfig.contentWidths.width / 100.0) * 20.0);
        params = new RelativeLayout.LayoutParams(containerWidth, dpToPx(30));
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        removeContainer.setLayoutParams(params);
        textContainer.addView(removeContainer);

        removeImage = new ZalrirexImageView(getContext());
        removeImage.setScaleType(ImageView.ScaleType.FIT_XY);
        removeImage.setBackgroundResource(R.drawable.ic_close_gray);
        params = new RelativeLayout.LayoutParams(dpToPx(15), dpToPx(15));
        params.setMargins(0, 0, getDimenPx(R.dimen.margin_on_both_sides), 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        removeImage.setLayoutParams(params);
        removeContainer.addView(removeImage);
    }

    public void setData(FavoriteProductItem favoriteProductItem) {
        try {
            // A null item throws here, and the catch below swallows it, leaving the row unchanged.
            // The image is loaded at the row's square size.
            productImage.setDataWithSize(favoriteProductItem.image, itemWidth, itemHeight);
            nameText.setText(favoriteProductItem.name);
            infoText.setText(favoriteProductItem.info);

            // The price turns red when it differs from the original price. For example, 299
            // against 399 shows a red $299 next to a struck-through $399; equal prices show black
            // and hide the original price.
            if (favoriteProductItem.price != favoriteProductItem.originPrice) {
                priceText.setTextColor(getColor(R.color.red));
            } else {
                priceText.setTextColor(getColor(R.color.black));
            }

            priceText.setText(formatSmallPrice(getString(R.string.dollar_sign), favoriteProductItem.price));
            originPriceText.setText(formatSmallPrice(getString(R.string.dollar_sign), favoriteProductItem.originPrice));

            // The event name goes to exactly one place: beside the info line for arrival-notify
            // items, otherwise on the event line. The other text is cleared.
            if (!favoriteProductItem.isArrivalNotify) {
                arrivalNotifyText.setText("");
                eventText.setText(favoriteProductItem.eventName);
            } else {
                arrivalNotifyText.setText(favoriteProductItem.eventName);
                eventText.setText("");
            }

            // The warning overlay covers the image for items that are not enabled.
            setVisible(warningText, !favoriteProductItem.isEnabled);
            setVisible(originPriceText, !(favoriteProductItem.price == favoriteProductItem.originPrice));
            setVisible(infoText, favoriteProductItem.isArrivalNotify);
            // The notified badge needs all three flags: arrival notify, enabled and notified.
            setVisible(notifiedText, favoriteProductItem.isArrivalNotify && favoriteProductItem.isEnabled && favoriteProductItem.isNotified);
            setVisible(arrivalNotifyText, favoriteProductItem.isArrivalNotify);
            // A null eventName throws at isEmpty and is swallowed, but every earlier step has
            // already been applied by then.
            setVisible(eventText, !favoriteProductItem.isArrivalNotify && !favoriteProductItem.eventName.isEmpty());
        } catch (Exception ignore) {
        }
    }

    /**
     * One listener covers the row and the listed children, so taps on any of them act the same.
     * infoText, eventText, notifiedText and the remove area are not given it.
     */
    public void setListOnClickListener(OnClickListener onClickListener) {
        setOnClickListener(onClickListener);
        productImage.setOnClickListener(onClickListener);
        warningText.setOnClickListener(onClickListener);
        textContainer.setOnClickListener(onClickListener);
        nameText.setOnClickListener(onClickListener);
        bottomRow.setOnClickListener(onClickListener);
        priceText.setOnClickListener(onClickListener);
        originPriceText.setOnClickListener(onClickListener);
        arrivalNotifyText.setOnClickListener(onClickListener);
    }

    /**
     * Set on both the container and the icon, so the whole remove area responds.
     */
    public void setRemoveImageOnClickListener(OnClickListener onClickListener) {
        removeContainer.setOnClickListener(onClickListener);
        removeImage.setOnClickListener(onClickListener);
    }


}
