/*
 * A rounded "buy all" bar with a bag icon and a label. Its width animates between a collapsed 27dp
 * and an expanded 72dp, while its height stays at 27dp. Each size change builds fresh
 * RelativeLayout.LayoutParams and applies them to the bar itself, and each layout recomputes the
 * vertical position from containerHeight. The constructor derives containerHeight, and setHeight
 * can replace it. playHintAnimation stores a timed expand-then-collapse in animatorSet; the
 * expanded, cancelled and animatorSet fields let callers query or interrupt that sequence.
 */
package app.order.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import config.DisplayConfig;
import tw.com.zalrirex.shopping.R;
import tw.com.zalrirex.shopping.extension.view.ZalrirexImageView;
import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;
import app.util2.AppUtils;

public class BuyAllBar
  extends RelativeLayout
{
  /**
   * Holds only the hint sequence from playHintAnimation, since collapse and expand use local sets.
   * After a cancelled hint it stays non-null until clearAnimator is called, because the end
   * listener skips clearing when cancelled is true.
   */
  private AnimatorSet animatorSet;
  /**
   * Target width for expand and the hint. The 45dp beyond collapsedSize is the room left for the
   * label.
   */
  private int expandedSize = 72;
  /**
   * Used as the collapsed width and as the bar's height in every layout, so the collapsed bar is a
   * 27dp square. It also sets the background corner radius.
   */
  public int collapsedSize = 27;
  public int iconSize = 11;
  /**
   * Pixel height of the area the bar is placed in. Each layout sets the top margin to this value
   * minus the bar height and one side margin, so the bar's bottom edge sits one side margin above
   * this height.
   */
  private int containerHeight;
  private ZalrirexTextView buyAllText;
  private ZalrirexImageView bagIcon;
  /**
   * Expand methods set this before animating and collapse methods clear it. During a hint, the
   * frame listeners rewrite it on every frame.
   */
  private boolean expanded;
  /**
   * True only after a running hint set has been cancelled. It is reset to false whenever a hint
   * starts and just before a cancel.
   */
  private boolean cancelled;

  public BuyAllBar(Context context)
  {
    super(context);
    // Display height minus the tab bar and product title heights, passed through ceilToInt. For
    // example, 1920 - (112 + 96) gives 1712.
    containerHeight = AppUtils.ceilToInt((double) DisplayConfig.contentWidths.height - (double) (AppUtils.getDimenPx(R.dimen.main_tab_bar_height) + AppUtils.getDimenPx(R.dimen.product_title_height)));
    expanded = false;
    cancelled = false;
    initViews();
  }

  private void hideView(final View view)
  {
    // A view animation does not change the view's stored alpha, so without the GONE at the end the
    // view would return to full opacity. GONE also frees its layout space.
    AlphaAnimation alphaAnimation = new AlphaAnimation(1.0F, 0.0F);
    alphaAnimation.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation)
      {
        view.setVisibility(View.GONE);
      }

      public void onAnimationRepeat(Animation animation)
      {
      }

      public void onAnimationStart(Animation animation)
      {
      }
    });
    alphaAnimation.setDuration(200L);
    view.startAnimation(alphaAnimation);
  }

  private void initViews()
  {
    applyBackground();
    // The icon must exist before the text, because the text's RIGHT_OF rule reads the icon's id.
    addBagIcon();
    addBuyAllText();
  }

  private void addBagIcon()
  {
    bagIcon = new ZalrirexImageView(getContext());
    bagIcon.setId(View.generateViewId());
    bagIcon.setBackgroundResource(R.drawable.ic_outfit_bag);
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(iconSize), AppUtils.dpToPx(iconSize));
    // The icon spans 8dp to 19dp from the left edge and is centred in the 27dp height.
    params.setMargins(AppUtils.dpToPx(8.0F), 0, 0, 0);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    bagIcon.setLayoutParams(params);
    addView(bagIcon);
  }

  private GradientDrawable createBackground()
  {
    GradientDrawable drawable = new GradientDrawable();
    // The radius equals the 27dp bar height, so the ends are rounded at any width.
    drawable.setCornerRadius(AppUtils.dpToPx(collapsedSize));
    drawable.setColor(AppUtils.getColor(R.color.translucent_super_dark_black));
    return drawable;
  }

  private void applyBackground()
  {
    setBackground(createBackground());
  }

  private void addBuyAllText()
  {
    buyAllText = new ZalrirexTextView(getContext());
    buyAllText.setId(View.generateViewId());
    buyAllText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, AppUtils.getDimenPx(R.dimen.font_x_small));
    buyAllText.setTextColor(AppUtils.getColor(R.color.white));
    buyAllText.setMaxLines(1);
    buyAllText.setText(AppUtils.getString(R.string.buy_all));
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // The text starts 8dp after the icon's 19dp edge, at 27dp, which is exactly the collapsed
    // width. So only the icon fits while collapsed, and at 72dp the label gets 72 - 27 = 45dp.
    params.setMargins(AppUtils.dpToPx(8.0F), 0, 0, 0);
    params.addRule(RelativeLayout.RIGHT_OF, bagIcon.getId());
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    buyAllText.setLayoutParams(params);
    addView(buyAllText);
  }

  public boolean getCancel()
  {
    return this.cancelled;
  }

  public boolean getIsExpand()
  {
    return this.expanded;
  }

  public boolean getSignal()
  {
    // True from playHintAnimation until the hint's collapse ends uncancelled or clearAnimator
    // runs. Plain expand and collapse never set it.
    return this.animatorSet != null;
  }

  public void cancelAnimation()
  {
    // cancelled is reset first. If the set is running, cancel() invokes the cancel listener in
    // playHintAnimation, which sets it back to true and snaps the bar to its expanded width. If
    // the set has already finished, no listener fires and cancelled stays false.
    if (this.animatorSet != null)
    {
      this.cancelled = false;
      this.animatorSet.cancel();
    }
  }

  public void collapse()
  {
    expanded = false;
    AnimatorSet set = new AnimatorSet();
    // Width runs from 72dp down to 27dp over 200ms while the height stays collapsedSize. The top
    // margin is recomputed each frame, so the bar keeps the same vertical position.
    ValueAnimator animator = ValueAnimator.ofInt(new int[] { AppUtils.dpToPx(expandedSize), AppUtils.dpToPx(collapsedSize) });
    animator.setDuration(200L);
    animator.setInterpolator(new AccelerateInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        int width = ((Integer)animation.getAnimatedValue()).intValue();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, AppUtils.dpToPx(collapsedSize));
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), containerHeight - (AppUtils.dpToPx(collapsedSize) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), 0, 0);
        BuyAllBar.this.setLayoutParams(params);
      }
    });
    set.play(animator);
    set.start();
  }

  public void expand()
  {
    expanded = true;
    AnimatorSet set = new AnimatorSet();
    // Same as collapse in reverse: 27dp up to 72dp over 200ms, with the same height and position.
    ValueAnimator animator = ValueAnimator.ofInt(new int[] { AppUtils.dpToPx(collapsedSize), AppUtils.dpToPx(expandedSize) });
    animator.setDuration(200L);
    animator.setInterpolator(new AccelerateInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        int width = ((Integer)animation.getAnimatedValue()).intValue();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, AppUtils.dpToPx(collapsedSize));
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), containerHeight - (AppUtils.dpToPx(collapsedSize) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), 0, 0);
        BuyAllBar.this.setLayoutParams(params);
      }
    });
    set.play(animator);
    set.start();
  }

  public void expandImmediately()
  {
    expanded = true;
    AnimatorSet set = new AnimatorSet();
    ValueAnimator animator = ValueAnimator.ofInt(new int[] { AppUtils.dpToPx(collapsedSize), AppUtils.dpToPx(expandedSize) });
    // A zero duration makes the animator reach the 72dp end value at once, but the layout is still
    // applied through the update listener.
    animator.setDuration(0L);
    animator.setInterpolator(new AccelerateInterpolator());
    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        int width = ((Integer)animation.getAnimatedValue()).intValue();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, AppUtils.dpToPx(collapsedSize));
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), containerHeight - (AppUtils.dpToPx(collapsedSize) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), 0, 0);
        BuyAllBar.this.setLayoutParams(params);
      }
    });
    set.play(animator);
    set.start();
  }

  public void collapseImmediately()
  {
    this.expanded = false;
    // Sets the collapsed square directly, without an animator.
    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(this.collapsedSize), AppUtils.dpToPx(this.collapsedSize));
    params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), this.containerHeight - (AppUtils.dpToPx(this.collapsedSize) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), 0, 0);
    setLayoutParams(params);
  }

  public void clearAnimator()
  {
    // After this, getSignal returns false. The set is only dropped, not cancelled, so a running
    // hint keeps playing.
    this.animatorSet = null;
  }

  // Expands the bar briefly, then collapses it while fading out the given view
  public void playHintAnimation(final RelativeLayout hintView)
  {
    // cancelled is reset before the new set is stored, so the collapse end listener can clear the
    // field when this run completes.
    this.cancelled = false;
    this.animatorSet = new AnimatorSet();
    this.animatorSet.addListener(new AnimatorListenerAdapter()
    {
      public void onAnimationCancel(Animator animation)
      {
        cancelled = true;
        expanded = true;
        // On cancel the bar is left at the full 72dp width with expanded true, whatever point the
        // sequence had reached.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(AppUtils.dpToPx(expandedSize), AppUtils.dpToPx(collapsedSize));
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), containerHeight - (AppUtils.dpToPx(collapsedSize) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), 0, 0);
        setLayoutParams(params);
      }
    });
    ValueAnimator expandAnimator = ValueAnimator.ofInt(new int[] { AppUtils.dpToPx(collapsedSize), AppUtils.dpToPx(expandedSize) });
    // The expand waits 250ms and runs 150ms. The collapse is sequenced after it and adds its own
    // 1000ms delay and 150ms run, so the bar stays wide for about a second before shrinking.
    expandAnimator.setStartDelay(250L);
    expandAnimator.setDuration(150L);
    expandAnimator.setInterpolator(new AccelerateInterpolator());
    expandAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        // Written on every frame, so expanded reads true as soon as widening begins.
        expanded = true;
        int width = ((Integer)animation.getAnimatedValue()).intValue();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, AppUtils.dpToPx(collapsedSize));
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), containerHeight - (AppUtils.dpToPx(collapsedSize) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), 0, 0);
        setLayoutParams(params);
      }
    });
    ValueAnimator collapseAnimator = ValueAnimator.ofInt(new int[] { AppUtils.dpToPx(expandedSize), AppUtils.dpToPx(collapsedSize) });
    collapseAnimator.setStartDelay(1000L);
    collapseAnimator.setDuration(150L);
    collapseAnimator.setInterpolator(new AccelerateInterpolator());
    collapseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
    {
      public void onAnimationUpdate(ValueAnimator animation)
      {
        // Written on every frame, so expanded reads false as soon as narrowing begins.
        expanded = false;
        int width = ((Integer)animation.getAnimatedValue()).intValue();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, AppUtils.dpToPx(collapsedSize));
        params.setMargins(AppUtils.getDimenPx(R.dimen.margin_on_both_sides), containerHeight - (AppUtils.dpToPx(collapsedSize) + AppUtils.getDimenPx(R.dimen.margin_on_both_sides)), 0, 0);
        setLayoutParams(params);
      }
    });
    collapseAnimator.addListener(new AnimatorListenerAdapter()
    {
      public void onAnimationEnd(Animator animation)
      {
        // After a cancel the field is kept, so getSignal keeps returning true until clearAnimator
        // is called.
        if (!cancelled)
          clearAnimator();
      }

      public void onAnimationStart(Animator animation)
      {
        // When the collapse animator starts, the hint view fades out over 200ms and is then set
        // GONE.
        hideView(hintView);
      }
    });
    this.animatorSet.play(expandAnimator).before(collapseAnimator);
    this.animatorSet.start();
  }

  public void setHeight(int height)
  {
    // Only affects layouts applied afterwards. The current position changes on the next animation
    // frame or immediate call.
    this.containerHeight = height;
  }
}
