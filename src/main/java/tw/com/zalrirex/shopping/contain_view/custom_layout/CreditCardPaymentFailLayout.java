/*
 * Shows a credit card payment failure notice: a white panel on a gray background holding a red
 * detail message, a reminder beneath it, and a centred button below both. The button records the
 * shopping cart as the current page in DisplayConfig, finishes every activity except home through
 * the application, and then opens the home page. setupViews must create the container first and
 * the texts before the button, because each later view is added to the container and positioned
 * below the previous one by its generated id.
 */
package tw.com.zalrirex.shopping.contain_view.custom_layout;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import app.navigation.Navigator;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.application.ZalrirexApplication;
import tw.com.zalrirex.shopping.enum_package.PageType;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class CreditCardPaymentFailLayout extends RelativeLayout {
  private ZalrirexTextView detailText;
  private ZalrirexTextView remindText;
  private RelativeLayout contentLayout;
  private ZalrirexTextView cartButton;

  public CreditCardPaymentFailLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
    setupViews();
  }

  private void setupViews() {
    applyBackground();
    setupContainer();
    setupDetailText();
    setupRemindText();
    setupCartButton();
  }

  private void setupCartButton() {
    cartButton = new ZalrirexTextView(getContext());
    cartButton.setText(AppUtils.getString(R.string.check_shopping_cart));
    cartButton.setTextSize(
        TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_small));
    cartButton.setTextColor(AppUtils.getColor(R.color.black));
    cartButton.setBackgroundResource(R.drawable.design_border_gray);
    cartButton.setPadding(
        AppUtils.dpToPx(12.0F), AppUtils.dpToPx(6.0F),
        AppUtils.dpToPx(12.0F), AppUtils.dpToPx(6.0F));
    // The current page value is set before navigation so it is already in place when the home page
    // opens.
    cartButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        DisplayConfig.currentPage = PageType.SHOPPING_CART.getValue();
        ZalrirexApplication.finishAllExceptHome();
        Navigator navigator = new Navigator();
        navigator.openPage(getContext(), PageType.HOME);
      }
    });

    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Relies on setupRemindText having run first so remindText exists and has an id.
    params.addRule(RelativeLayout.BELOW, remindText.getId());
    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
    params.setMargins(
        0, AppUtils.dpToPx(30.0F), 0, AppUtils.dpToPx(30.0F));
    cartButton.setLayoutParams(params);

    contentLayout.addView(cartButton);
  }

  private void setupContainer() {
    contentLayout = new RelativeLayout(getContext());
    // Generated ids give each view a value that RelativeLayout BELOW rules can reference.
    contentLayout.setId(View.generateViewId());
    contentLayout.setBackgroundColor(AppUtils.getColor(R.color.white));
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    contentLayout.setLayoutParams(params);

    addView(contentLayout);
  }

  private void setupDetailText() {
    detailText = new ZalrirexTextView(getContext());
    // Its id anchors remindText below it.
    detailText.setId(View.generateViewId());
    detailText.setTextColor(AppUtils.getColor(R.color.red));
    detailText.setText(AppUtils.getString(R.string.credit_card_fail_detail));
    detailText.setTextSize(
        TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
    detailText.setLineSpacing(0, 1.3f);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    params.setMargins(
        AppUtils.dpToPx(30.0F), AppUtils.dpToPx(50.0F),
        AppUtils.dpToPx(30.0F), 0);
    detailText.setLayoutParams(params);
    contentLayout.addView(detailText);
  }

  private void applyBackground() {
    setBackgroundColor(AppUtils.getColor(R.color.gray_line));
  }

  private void setupRemindText() {
    remindText = new ZalrirexTextView(getContext());
    remindText.setId(View.generateViewId());
    remindText.setText(AppUtils.getString(R.string.credit_card_fail_remind));
    remindText.setTextSize(
        TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
    remindText.setLineSpacing(0, 1.3f);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Places the reminder under the detail text, which requires setupDetailText to run first.
    params.addRule(RelativeLayout.BELOW, detailText.getId());
    params.setMargins(
        AppUtils.dpToPx(30.0F), AppUtils.dpToPx(30.0F),
        AppUtils.dpToPx(30.0F), 0);
    remindText.setLayoutParams(params);
    contentLayout.addView(remindText);
  }
}
