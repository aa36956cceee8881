/*
 * A white sort bar with four text tabs in a row (all, sales, new, price) and a small direction
 * arrow, each placed RIGHT_OF the one before. The builders in initViews must run in that order,
 * because each reads the id of its left neighbour. All tabs start in normalColor; updateSelection
 * recolours them by index and swaps the arrow drawable. The setters attach caller listeners to the
 * tabs, and the price listener also goes on the arrow.
 */
package app.order.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class SortBar
  extends RelativeLayout
{
  private ZalrirexTextView allText;
  private ZalrirexTextView newText;
  private ZalrirexTextView priceText;
  private ZalrirexImageView sortArrow;
  private ZalrirexTextView salesText;
  /**
   * Horizontal padding inside each tab. It widens the tap area and also feeds the first tab's
   * margin correction.
   */
  private int paddingDp = 12;
  /**
   * These are colour resource ids, not colour values, and are resolved through AppUtils.getColor
   * at each use.
   */
  private int normalColor = R.color.deep_gray;
  private int selectedColor = R.color.zalrirex_brown;

  public SortBar(Context context)
  {
    super(context);
    initViews();
  }

  private void initViews()
  {
    applyBackground();
    addAllText();
    addSalesText();
    addNewText();
    addPriceText();
    addSortArrow();
  }

  private void addAllText()
  {
    allText = new ZalrirexTextView(getContext());
    allText.setId(View.generateViewId());
    allText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
    allText.setTextColor(AppUtils.getColor(normalColor));
    allText.setText(AppUtils.getString(R.string.sort_all));
    allText.setGravity(Gravity.CENTER);
    allText.setPadding(AppUtils.dpToPx(paddingDp), 0, AppUtils.dpToPx(paddingDp), 0);
    // CENTER_VERTICAL with full-height text keeps the whole bar height tappable and centred.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // Subtracting 11dp cancels all but 1dp of the 12dp inner padding, so the first glyph lands 1dp
    // past the side margin. For example, a 32px margin at density 2 gives 32 - 22 = 10px of margin
    // plus 24px of padding, placing the text at 34px.
    params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides) - AppUtils.dpToPx(paddingDp - 1), 0, 0, 0);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    allText.setLayoutParams(params);
    addView(allText);
  }

  private void applyBackground()
  {
    setBackgroundColor(AppUtils.getColor(R.color.white));
  }

  private void addNewText()
  {
    newText = new ZalrirexTextView(getContext());
    newText.setId(View.generateViewId());
    newText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
    newText.setTextColor(AppUtils.getColor(normalColor));
    newText.setText(AppUtils.getString(R.string.sort_new));
    newText.setGravity(Gravity.CENTER);
    newText.setPadding(AppUtils.dpToPx(paddingDp), 0, AppUtils.dpToPx(paddingDp), 0);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.RIGHT_OF, salesText.getId());
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    newText.setLayoutParams(params);
    addView(newText);
  }

  private void addSortArrow()
  {
    sortArrow = new ZalrirexImageView(getContext());
    sortArrow.setId(View.generateViewId());
    sortArrow.setBackgroundResource(R.drawable.ic_sort);
    // A 7 by 12dp arrow placed directly after the price label.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(7.0F), AppUtils.dpToPx(12.0F));
    params.addRule(RelativeLayout.RIGHT_OF, priceText.getId());
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    sortArrow.setLayoutParams(params);
    addView(sortArrow);
  }

  private void addPriceText()
  {
    priceText = new ZalrirexTextView(getContext());
    priceText.setId(View.generateViewId());
    priceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
    priceText.setTextColor(AppUtils.getColor(normalColor));
    priceText.setText(AppUtils.getString(R.string.sort_price));
    priceText.setGravity(Gravity.CENTER);
    // The right padding is 5dp rather than 12dp, which keeps the arrow close to the price text.
    priceText.setPadding(AppUtils.dpToPx(paddingDp), 0, AppUtils.dpToPx(5.0F), 0);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.RIGHT_OF, newText.getId());
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    priceText.setLayoutParams(params);
    addView(priceText);
  }

  private void addSalesText()
  {
    salesText = new ZalrirexTextView(getContext());
    salesText.setId(View.generateViewId());
    salesText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_large));
    salesText.setTextColor(AppUtils.getColor(normalColor));
    salesText.setText(AppUtils.getString(R.string.sort_sales));
    salesText.setGravity(Gravity.CENTER);
    salesText.setPadding(AppUtils.dpToPx(paddingDp), 0, AppUtils.dpToPx(paddingDp), 0);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    params.addRule(RelativeLayout.RIGHT_OF, allText.getId());
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    salesText.setLayoutParams(params);
    addView(salesText);
  }

  // Index 0..3 selects all, sales, new, price; the arrow shows direction only for price
  public void updateSelection(int selectedIndex, boolean ascending)
  {
    // Each tab is compared against its own index, so an index outside 0..3 leaves every tab in
    // normalColor and the arrow neutral.
    allText.setTextColor(AppUtils.getColor(selectedIndex == 0 ? selectedColor : normalColor));
    salesText.setTextColor(AppUtils.getColor(selectedIndex == 1 ? selectedColor : normalColor));
    newText.setTextColor(AppUtils.getColor(selectedIndex == 2 ? selectedColor : normalColor));
    priceText.setTextColor(AppUtils.getColor(selectedIndex == 3 ? selectedColor : normalColor));
    if (selectedIndex == 3)
    {
      // ascending picks ic_sort_up, otherwise ic_sort_down. For the other tabs the flag is
      // ignored.
      sortArrow.setBackgroundResource(ascending ? R.drawable.ic_sort_up : R.drawable.ic_sort_down);
    }
    else
    {
      sortArrow.setBackgroundResource(R.drawable.ic_sort);
    }
  }

  public void setAllOnClickListener(View.OnClickListener listener)
  {
    this.allText.setOnClickListener(listener);
  }

  public void setNewOnClickListener(View.OnClickListener listener)
  {
    this.newText.setOnClickListener(listener);
  }

  public void setPriceOnClickListener(View.OnClickListener listener)
  {
    // The arrow gets the same listener, so a tap on it counts as a tap on the price tab.
    this.priceText.setOnClickListener(listener);
    this.sortArrow.setOnClickListener(listener);
  }

  public void setSalesOnClickListener(View.OnClickListener listener)
  {
    this.salesText.setOnClickListener(listener);
  }
}
