/*
 * Slides views vertically with TranslateAnimation. The slide-in methods make the view visible and
 * move it up from below its own height. The slide-out methods move it down by the same distance
 * and set it GONE when the animation ends. The Tall variants add 32 dp of travel instead of 10,
 * and the WithDuration variants take milliseconds in place of the fixed 500.
 */
package app.util2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimations {
  public static void slideIn(final View view) {
    // The start offset is the view's height plus 10 dp. If dpToPx(10) returns 20, a 120 px view
    // starts 140 px below its place; a view not yet laid out has height 0 and moves only the extra
    // margin.
    TranslateAnimation slide = new TranslateAnimation(0, 0, view.getHeight() + AppUtils.dpToPx(10), 0);
    slide.setDuration(500);
    // Made visible before the animation starts so the view is drawn during its slide.
    view.setVisibility(View.VISIBLE);
    view.startAnimation(slide);
  }

  public static void slideInTall(final View view) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, view.getHeight() + AppUtils.dpToPx(32), 0);
    slide.setDuration(500);
    view.setVisibility(View.VISIBLE);
    view.startAnimation(slide);
  }

  public static void slideInWithDuration(final View view, int duration) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, view.getHeight() + AppUtils.dpToPx(10), 0);
    slide.setDuration(duration);
    view.setVisibility(View.VISIBLE);
    view.startAnimation(slide);
  }

  public static void slideInTallWithDuration(final View view, int duration) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, view.getHeight() + AppUtils.dpToPx(32), 0);
    slide.setDuration(duration);
    view.setVisibility(View.VISIBLE);
    view.startAnimation(slide);
  }

  public static void slideOutAndHide(final View view) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, 0, view.getHeight() + AppUtils.dpToPx(10));
    slide.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        // Hidden only once the slide ends, so the view stays visible while moving out; without
        // this it would reappear at its original position, because the animation does not hold its
        // end state.
        view.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    slide.setDuration(500);
    view.startAnimation(slide);
  }

  public static void slideOutAndHideTall(final View view) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, 0, view.getHeight() + AppUtils.dpToPx(32));
    slide.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    slide.setDuration(500);
    view.startAnimation(slide);
  }
}
