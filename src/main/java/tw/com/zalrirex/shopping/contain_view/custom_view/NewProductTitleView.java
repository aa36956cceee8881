/*
 * Builds a product header in code. A top row holds the current price, a struck-through original
 * price, an event tag, and share text plus icon, and a row below holds the product name and its
 * style number. The constructor decides once whether sharing is shown. It then creates children in
 * an order where each later view is positioned against the ids of views made before it. setData
 * fills the fields from a ProductItem, toggling the original price, event tag and style number,
 * and setShareOnClickListener lets the caller attach a touch handler to both share views.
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

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.api.model.ProductItem;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.Preferences;
import app.util2.AppUtils;

import app.navigation.ClickThrottle;
import app.navigation.Navigator;

public class NewProductTitleView extends RelativeLayout
{
  /**
   * 上方列 :{@link #titleRow}
   * <pre>
   *   <ul>
   *     <li>價格 ZalrirexTextView : {@link #priceText}</li>
   *     <li>原價 ZalrirexTextView : {@link #originalPriceText}</li>
   *     <li>活動名稱 ZalrirexTextView : {@link #eventTag}</li>
   *     <li>社群分享 ZalrirexTextView : {@link #shareText}</li>
   *     <li>社群分享 ZalrirexImageView : {@link #shareIcon}</li>
   *   </ul>
   * </pre>
   * 下方列 :{@link #nameRow}
   * <pre>
   *   <ul>
   *     <li>商品名稱 ZalrirexTextView : {@link #nameText}</li>
   *     <li>款式編號 ZalrirexTextView : {@link #styleNoText}</li>
   *   </ul>
   * </pre>
   */
  private RelativeLayout titleRow, nameRow;
  /** 商品價格 **/
  private ZalrirexTextView priceText, originalPriceText;
  /** 商品名稱 **/
  private ZalrirexTextView nameText;
  /** 活動名稱標籤 **/
  private ZalrirexTextView eventTag;
  /** 款式編號 **/
  private ZalrirexTextView styleNoText;
  /** 社群分享按鈕 **/
  private ZalrirexImageView shareIcon;
  /** 社群分享文字 **/
  private ZalrirexTextView shareText;
  /** 可否使用社群分享功能 **/
  private boolean shareVisible = true;

  /** 建構衍生的子 View 、畫面... **/
  public NewProductTitleView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    initViews();
  }

  /**
   * RelativeLayout 的 layoutParams:
   *
   * <ul>
   *   <li>titleRow</li>
   *   <li>--> priceText</li>
   *   <li>--> originalPriceText</li>
   *   <li>--> eventTag</li>
   *   <li>--> shareText</li>
   *   <li>--> shareIcon</li>
   *   <li>nameRow</li>
   *   <li>--> nameText</li>
   *   <li>--> styleNoText</li>
   * </ul>
   */
  private void initViews()
  {
    // Computed before createShareText and createShareIcon, which each read it once for their
    // visibility. It overrides the true initializer, using the stored PRF_V1_IS_MANAGER
    // preference.
    shareVisible = AppUtils.shouldShowWeChatOption(Preferences.getBoolean("PRF_V1_IS_MANAGER"));
    initBackground();
    // Creation order follows the layout anchors. priceText comes before originalPriceText, which
    // comes before eventTag, and shareText comes before shareIcon. titleRow comes before nameRow,
    // and nameText before styleNoText.
    createTopRow();
    createPriceText();
    createOriginalPriceText();
    createEventTag();
    createShareText();
    createShareIcon();
    createBottomRow();
    createNameText();
    createStyleNoText();
  }

  /**
   * 建立活動名稱標籤，位於原價右側
   */
  private void createEventTag()
  {
    eventTag = new ZalrirexTextView(getContext());
    eventTag.setId(generateViewId());
    eventTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xs_small));
    eventTag.setTextColor(AppUtils.getColor(R.color.brown_light));
    eventTag.setMaxLines(1);
    eventTag.setIncludeFontPadding(false);
    eventTag.setGravity(Gravity.CENTER);
    eventTag.setPadding(AppUtils.dpToPx(5), AppUtils.dpToPx(3), AppUtils.dpToPx(5), AppUtils.dpToPx(3));
    eventTag.setBackgroundResource(R.drawable.design_radius_latte_brown);
    // Alpha 50 of 255 makes the tag's rounded background mostly transparent behind its brown text.
    eventTag.getBackground().setAlpha(50);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // ALIGN_BOTTOM ties the tag to priceText's bottom edge, and the 3dp bottom margin lifts it off
    // that edge. The 14dp left margin spaces it from the original price.
    lp.setMargins(AppUtils.dpToPx(14), 0, 0, AppUtils.dpToPx(3));
    lp.addRule(RelativeLayout.RIGHT_OF, originalPriceText.getId());
    lp.addRule(RelativeLayout.ALIGN_BOTTOM, priceText.getId());
    eventTag.setLayoutParams(lp);
    titleRow.addView(eventTag);
  }

  private void createBottomRow()
  {
    nameRow = new RelativeLayout(getContext());
    nameRow.setId(generateViewId());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Placed under the whole top row. It has no side margins, so its children use padding instead.
    params.addRule(RelativeLayout.BELOW, titleRow.getId());
    nameRow.setLayoutParams(params);
    addView(nameRow);
  }

  private void createTopRow()
  {
    titleRow = new RelativeLayout(getContext());
    titleRow.setId(View.generateViewId());
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Side margins inset the price and share views from the panel edges.
    params
      .setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), AppUtils.dpToPx(5), AppUtils
        .getDimenPx(R.dimen.margin_on_both_sides), 0);
    titleRow.setLayoutParams(params);
    addView(titleRow);
  }

  private void createNameText()
  {
    nameText = new ZalrirexTextView(getContext());
    nameText.setId(View.generateViewId());
    nameText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
    nameText.setTextColor(AppUtils.getColor(R.color.black));
    nameText.setMaxLines(1);
    nameText.setEllipsize(TextUtils.TruncateAt.END);
    int marginValue = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
    // Left padding equals the top row's side margin, so the name starts at the same x as the
    // price. The 10dp right padding spaces it from styleNoText.
    nameText.setPadding(marginValue, 0, AppUtils.dpToPx(10), 0);
    nameText.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    nameRow.addView(nameText);
  }

  private void initBackground()
  {
    setBackgroundColor(AppUtils.getColor(R.color.white));
  }

  private void createOriginalPriceText()
  {
    originalPriceText = new ZalrirexTextView(getContext());
    originalPriceText.setId(generateViewId());
    originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
    originalPriceText.setTextColor(AppUtils.getColor(R.color.deep_gray));
    // Keeps the existing paint flags and adds strike-through, marking this as the crossed-out
    // original price.
    originalPriceText.setPaintFlags(originalPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.setMargins(AppUtils.dpToPx(10), 0, 0, AppUtils.dpToPx(4));
    lp.addRule(RelativeLayout.RIGHT_OF, priceText.getId());
    // Bottom-aligned with the larger price text and raised 4dp by its bottom margin.
    lp.addRule(RelativeLayout.ALIGN_BOTTOM, priceText.getId());
    originalPriceText.setLayoutParams(lp);
    titleRow.addView(originalPriceText);
  }

  private void createPriceText()
  {
    priceText = new ZalrirexTextView(getContext());
    priceText.setId(View.generateViewId());
    priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_xxxxx_large));
    priceText.setTextColor(AppUtils.getColor(R.color.red));
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

    // With no position rules, the price sits at the top-left of titleRow, and the original price
    // and event tag are placed relative to it.
    priceText.setLayoutParams(lp);
    titleRow.addView(priceText);
  }

  private void createShareIcon()
  {
    shareIcon = new ZalrirexImageView(getContext());
    shareIcon.setId(generateViewId());
    shareIcon.setScaleType(ImageView.ScaleType.FIT_XY);
    shareIcon.setBackgroundResource(R.drawable.ic_share_product);
    shareIcon.setVisibility(shareVisible ? VISIBLE : GONE);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtils.dpToPx(30), AppUtils
      .dpToPx(30));
    // Sits left of the share text, which is pinned to the right edge, so the icon and label read
    // as one control.
    lp.addRule(RelativeLayout.LEFT_OF, shareText.getId());
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    shareIcon.setLayoutParams(lp);
    titleRow.addView(shareIcon);
  }

  private void createShareText()
  {
    shareText = new ZalrirexTextView(getContext());
    shareText.setId(generateViewId());
    shareText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
    shareText.setTextColor(AppUtils.getColor(R.color.deep_gray));
    shareText.setText(AppUtils.getString(R.string.share));
    shareText.setGravity(Gravity.CENTER_VERTICAL);
    shareText.setVisibility(shareVisible ? VISIBLE : GONE);
    // The fixed 30dp height matches the icon, so both centre on the same line.
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(30));
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    shareText.setLayoutParams(lp);
    titleRow.addView(shareText);
  }

  /**
   * This view gets no id because no sibling is positioned against it.
   */
  public void createStyleNoText()
  {
    styleNoText = new ZalrirexTextView(getContext());
    styleNoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_large));
    styleNoText.setTextColor(AppUtils.getColor(R.color.black));
    styleNoText.setMaxLines(1);
    styleNoText.setEllipsize(TextUtils.TruncateAt.END);
    int marginValue = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
    styleNoText.setPadding(0, 0, marginValue, 0);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Follows nameText directly, so where it lands depends on nameText's width, which setData caps
    // for local products.
    params.addRule(RelativeLayout.RIGHT_OF, nameText.getId());
    styleNoText.setLayoutParams(params);
    nameRow.addView(styleNoText);
  }

  /**
   * 把資料塞入此View
   *
   * @param product 商品資料
   */
  public void setData(ProductItem product)
  {
    // Every update runs inside one try. A null product throws at the first field read and is
    // caught, leaving all views as they were; a later failure keeps the fields already updated.
    try
    {
      // A non-positive price clears the text instead of showing a zero amount.
      if (product.price > 0)
      {
        CharSequence priceSpan = AppUtils.formatPriceSpan(AppUtils.getString(R.string.dollar_sign), product.price, AppUtils
          .getDimenPx(R.dimen.font_x_small));
        priceText.setText(priceSpan);
      }
      else
      {
        priceText.setText("");
      }
      // Text is set only for a positive original price; otherwise the text from an earlier call
      // remains.
      if (product.originPrice > 0)
      {
        CharSequence priceSpan = AppUtils.formatSmallPrice(AppUtils.getString(R.string.dollar_sign), product.originPrice);
        originalPriceText.setText(priceSpan);
      }
      // Hidden only when both prices are equal. For example, price 590 with original 990 shows 990
      // struck through, while 590 with 590 hides it.
      originalPriceText.setVisibility(product.price == product.originPrice ? GONE : VISIBLE);

      // The tag needs both an event number and an event name. Otherwise its listener is cleared
      // and it is hidden, so a reused view keeps no stale target.
      if (product.eventNo != null && !product.eventNo.isEmpty() && product.eventName != null && !product
        .eventName.isEmpty())
      {
        eventTag.setText(product.eventName);
        eventTag.setVisibility(VISIBLE);
        eventTag.setOnClickListener(new OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            try
            {
              // Rechecks the event number at tap time and also requires a main category and a
              // throttle pass. The listener captures this call's product, so it opens the event as
              // it was when setData ran.
              if (product != null && product.eventNo != null && !product.eventNo.isEmpty() && null != product
                .mainCategory && !product.mainCategory.isEmpty() && ClickThrottle.allowSlowClick())
              {
                // A new Navigator is created on each qualifying tap to open the limited-time page
                // for this event number and main category.
                Navigator navigator = new Navigator();
                navigator.openLimitedTime(getContext(), product.eventNo, product.mainCategory);
              }
            }
            catch (Exception ignored) {}
          }
        });
      }
      else
      {
        eventTag.setOnClickListener(null);
        eventTag.setVisibility(GONE);
      }
      nameText.setText(product.name);
      // Local products show the style number right of the name, so the name is capped at screen
      // width minus 65dp. For example, 1080 px minus 195 px at 3x density leaves 885 px.
      if (product.isLocal)
      {
        int width = AppUtils.dpToPx(65);
        double maxNameWidth = AppUtils.getScreenSize().width - width;
        nameText.setMaxWidth(AppUtils.ceilToInt(maxNameWidth));
        styleNoText.setText(product.isLocal ? product.styleNo : "");
      }
      else
      {
        // Integer.MAX_VALUE removes any cap left over from an earlier call with a local product,
        // and the style number is cleared.
        nameText.setMaxWidth(Integer.MAX_VALUE);
        styleNoText.setText("");
      }
    }
    catch (Exception ignore) {}
  }

  /** 把 shareView 的監聽器， set 到 {@link #shareIcon}、{@link #shareText} */
  public void setShareOnClickListener(final OnTouchListener shareView)
  {
    // Attaches one touch listener, not a click listener, to both the share text and the icon, so
    // either view passes raw touch events to the caller. Both views exist once the constructor
    // returns, so this can be called any time after.
    shareText.setOnTouchListener(shareView);
    shareIcon.setOnTouchListener(shareView);
  }
}
