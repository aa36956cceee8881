/*
 * Builds an order summary panel entirely in code. A content layout holds three parts: a top row
 * with the order number, a copy icon and the payment time; a lower row with two info texts; and a
 * 1dp divider under them. The order in which children are created matters, because later views are
 * placed against the ids of views made earlier. setOrderInfo fills the texts and chooses a text
 * slot for each value by language. It also stores the order number that the copy listener reads
 * when the number or the icon is tapped.
 */
package tw.com.zalrirex.shopping.contain_view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

import app.util2.AppUtils;
import app.util2.ToastHelper;

import config.DisplayConfig;

import app.navigation.ClickThrottle;

public class NewOrderInfoView extends RelativeLayout
{
  /**
   * Top margin in dp for both texts in the lower row. It is converted with AppUtils.dpToPx when
   * those texts are created, so changing it after construction has no effect.
   */
  private int marginDp = 8;

  /** 訂單編號 */
  private ZalrirexTextView orderNumberText;
  /** 付款時間 */
  private ZalrirexTextView paymentTimeText;
  /** 免費退貨資訊 */
  private ZalrirexTextView freeReturnText;
  /** 付款時間或免費退貨資訊，依 {@link AppUtils#isEnglish()} 而定 */
  private ZalrirexTextView altInfoText;
  /**
   * Tapping this icon copies the order number, the same as tapping the number text.
   */
  private ZalrirexImageView copyIcon;

  /**
   * Last order number passed to setOrderInfo, null until that call. Every CopyClickListener reads
   * it at tap time, so a tap always copies the latest value.
   */
  private String orderNumber;

  /**
   * Top row holding the order number, copy icon and payment time. Its id anchors returnInfoLayout
   * below it.
   */
  private RelativeLayout rowLayout;
  private RelativeLayout dividerView;
  private RelativeLayout contentLayout;
  /**
   * Lower row with altInfoText on the left and freeReturnText on the right. Its id anchors the
   * divider.
   */
  private RelativeLayout returnInfoLayout;

  public NewOrderInfoView(final Context context, final AttributeSet attrs)
  {
    super(context, attrs);
    initViews();
  }

  /**
   * This order is required. Rows must exist before texts are added to them, and orderNumberText
   * needs its id before copyIcon is placed RIGHT_OF it. rowLayout must come before
   * returnInfoLayout is placed BELOW it, and returnInfoLayout before the divider.
   */
  private void initViews()
  {
    initBackground();
    createContentLayout();
    createRowLayout();
    createOrderNumberText();
    createCopyIcon();
    createPaymentTimeText();
    createReturnInfoLayout();
    createAltInfoText();
    createFreeReturnText();
    createDivider();
  }

  private void createContentLayout()
  {
    contentLayout = new RelativeLayout(getContext());
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    // Centres the whole block vertically when this view is given more height than its content
    // needs.
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    contentLayout.setLayoutParams(lp);
    addView(contentLayout);
  }

  private void createCopyIcon()
  {
    copyIcon = new ZalrirexImageView(getContext());
    copyIcon.setId(generateViewId());
    copyIcon.setBackgroundResource(R.drawable.ic_order_copy);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(AppUtils.dpToPx(12), AppUtils.dpToPx(12));
    lp.setMargins(AppUtils.dpToPx(5), 0, 0, 0);
    // Sits 5dp right of the order number text, so it follows the text's length rather than a fixed
    // position.
    lp.addRule(RelativeLayout.RIGHT_OF, orderNumberText.getId());
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    copyIcon.setLayoutParams(lp);
    // Each tappable view gets its own listener instance, but all of them read the shared
    // orderNumber field.
    copyIcon.setOnClickListener(new CopyClickListener());
    rowLayout.addView(copyIcon);
  }

  private void createFreeReturnText()
  {
    freeReturnText = new ZalrirexTextView(getContext());
    freeReturnText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
    freeReturnText.setTextColor(AppUtils.getColor(R.color.black));
    freeReturnText.setGravity(Gravity.RIGHT);
    // Stays hidden until setOrderInfo runs its non-English branch with a non-empty free-return
    // value.
    freeReturnText.setVisibility(GONE);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    freeReturnText.setLayoutParams(lp);
    returnInfoLayout.addView(freeReturnText);
  }

  private void createAltInfoText()
  {
    altInfoText = new ZalrirexTextView(getContext());
    altInfoText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
    altInfoText.setTextColor(AppUtils.getColor(R.color.black));
    altInfoText.setVisibility(GONE);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    lp.setMargins(0, AppUtils.dpToPx(marginDp), 0, 0);
    altInfoText.setLayoutParams(lp);
    returnInfoLayout.addView(altInfoText);
  }

  private void createReturnInfoLayout()
  {
    returnInfoLayout = new RelativeLayout(getContext());
    returnInfoLayout.setId(View.generateViewId());
    // 螢幕寬度扣除左右邊距
    int marginValue = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
    // Row width is the content width minus the side margin on both edges, e.g. 1080 - 2 * 48 = 984
    // px. The row is then centred horizontally, which leaves an equal inset on each side.
    double width = DisplayConfig.contentWidths.width - (marginValue * 2);
    width = AppUtils.ceilToInt(width);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width,
      LayoutParams.WRAP_CONTENT);
    // rowLayout must already exist, since its id is what puts this row below it.
    params.addRule(RelativeLayout.BELOW, rowLayout.getId());
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    returnInfoLayout.setLayoutParams(params);
    contentLayout.addView(returnInfoLayout);
  }

  private void createDivider()
  {
    dividerView = new RelativeLayout(getContext());
    dividerView.setBackgroundColor(AppUtils.getColor(R.color.gray_line));

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, AppUtils.dpToPx(1));
    lp.setMargins(0, AppUtils.dpToPx(12), 0, 0);
    // Even when both lower texts are GONE, returnInfoLayout still takes part in layout with its
    // content collapsed, so the divider then sits 12dp under the top row.
    lp.addRule(RelativeLayout.BELOW, returnInfoLayout.getId());
    lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    dividerView.setLayoutParams(lp);
    contentLayout.addView(dividerView);
  }

  private void initBackground()
  {
    setBackgroundColor(AppUtils.getColor(R.color.white));
  }

  private void createRowLayout()
  {
    rowLayout = new RelativeLayout(getContext());
    rowLayout.setId(generateViewId());
    // 螢幕寬度扣除左右邊距
    int marginValue = AppUtils.getDimenPx(R.dimen.margin_on_both_sides);
    // Same width calculation as returnInfoLayout, so both rows share left and right edges and
    // their right-aligned texts line up.
    double width = DisplayConfig.contentWidths.width - (marginValue * 2);
    width = AppUtils.ceilToInt(width);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width,
      LayoutParams.WRAP_CONTENT);
    // The 12dp top margin separates the first row from the top edge of the panel.
    params.setMargins(0, AppUtils.dpToPx(12), 0, 0);
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    rowLayout.setLayoutParams(params);
    contentLayout.addView(rowLayout);
  }

  /**
   * 建立訂單標籤
   */
  private void createOrderNumberText()
  {
    orderNumberText = new ZalrirexTextView(getContext());
    orderNumberText.setId(View.generateViewId());
    orderNumberText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
    orderNumberText.setTextColor(AppUtils.getColor(R.color.black));
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    orderNumberText.setLayoutParams(layoutParams);
    orderNumberText.setOnClickListener(new CopyClickListener());
    rowLayout.addView(orderNumberText);
  }

  /**
   * 建立付款時間標籤
   */
  private void createPaymentTimeText()
  {
    paymentTimeText = new ZalrirexTextView(getContext());
    paymentTimeText.setId(View.generateViewId());
    paymentTimeText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_medium));
    paymentTimeText.setTextColor(AppUtils.getColor(R.color.black));
    paymentTimeText.setGravity(Gravity.RIGHT);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // Right-aligned in the top row, opposite the order number. setOrderInfo shows it only for
    // English.
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    paymentTimeText.setLayoutParams(layoutParams);
    rowLayout.addView(paymentTimeText);
  }

  /**
   * 設定訂單資訊資料
   *
   * @param orderNumber 訂單編號
   * @param paymentTime 付款時間
   * @param freeReturn 免費退貨資訊
   */
  public void setOrderInfo(final String orderNumber, final String paymentTime, final String freeReturn)
  {
    // Any exception from the calls below is caught and discarded. A failure partway leaves
    // whatever texts were already set, and nothing reaches the caller.
    try
    {
      this.orderNumber = orderNumber;
      // No separator is inserted, so the label and the value are joined exactly as they are.
      orderNumberText.setText(AppUtils.getString(R.string.order_number) + orderNumber);
      // English layout: the payment time goes in the top row's right slot, and free return, if
      // present, goes in the lower row's left slot. freeReturnText is not touched here and keeps
      // its previous visibility.
      if (AppUtils.isEnglish())
      {
        paymentTimeText.setText(AppUtils.getString(R.string.payment_time) + paymentTime);
        paymentTimeText.setVisibility(VISIBLE);
        // The text is replaced only when a value is present. A null or empty value just hides the
        // slot and leaves its old text.
        if (null != freeReturn && !freeReturn.isEmpty())
        {
          altInfoText.setText(AppUtils.getString(R.string.free_return) + freeReturn);
        }
        altInfoText.setVisibility(null == freeReturn || freeReturn.isEmpty() ? GONE : VISIBLE);
      }
      else
      {
        // Other languages: the top-row slot is hidden, the payment time moves to the lower row's
        // left slot, and free return takes the lower row's right slot.
        paymentTimeText.setVisibility(GONE);
        altInfoText.setText(AppUtils.getString(R.string.payment_time) + paymentTime);
        altInfoText.setVisibility(VISIBLE);
        if (null != freeReturn && !freeReturn.isEmpty())
        {
          freeReturnText.setText(AppUtils.getString(R.string.free_return) + freeReturn);
        }
        freeReturnText.setVisibility(null == freeReturn || freeReturn.isEmpty() ? GONE : VISIBLE);
      }
    }
    catch (Exception ignore) {}
  }

  /**
   * One handler shared by the order number text and the copy icon. It copies the current
   * orderNumber field and shows a confirmation toast.
   */
  private class CopyClickListener implements OnClickListener
  {
    @Override
    public void onClick(final View v)
    {
      // When ClickThrottle.allowSlowClick returns false, the tap does nothing: no copy and no
      // toast.
      if (ClickThrottle.allowSlowClick())
      {
        AppUtils.copyToClipboard(orderNumber);
        ToastHelper.show(AppUtils.getString(R.string.copy));
      }
    }
  }
}
