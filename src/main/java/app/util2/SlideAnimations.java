package app.util2;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class SlideAnimations {
  public static void slideIn(final View trigger) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, trigger.getHeight() + AppUtils.dpToPx(10), 0);
    slide.setDuration(500);
    trigger.setVisibility(View.VISIBLE);
    trigger.startAnimation(slide);
  }

  public static void slideInTall(final View trigger) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, trigger.getHeight() + AppUtils.dpToPx(32), 0);
    slide.setDuration(500);
    trigger.setVisibility(View.VISIBLE);
    trigger.startAnimation(slide);
  }

  public static void slideInWithDuration(final View trigger, int duration) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, trigger.getHeight() + AppUtils.dpToPx(10), 0);
    slide.setDuration(duration);
    trigger.setVisibility(View.VISIBLE);
    trigger.startAnimation(slide);
  }

  public static void slideInTallWithDuration(final View trigger, int duration) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, trigger.getHeight() + AppUtils.dpToPx(32), 0);
    slide.setDuration(duration);
    trigger.setVisibility(View.VISIBLE);
    trigger.startAnimation(slide);
  }

  public static void slideOutAndHide(final View trigger) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, 0, trigger.getHeight() + AppUtils.dpToPx(10));
    slide.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        trigger.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    slide.setDuration(500);
    trigger.startAnimation(slide);
  }

  public static void slideOutAndHideTall(final View trigger) {
    TranslateAnimation slide = new TranslateAnimation(0, 0, 0, trigger.getHeight() + AppUtils.dpToPx(32));
    slide.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        trigger.setVisibility(View.GONE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
    slide.setDuration(500);
    trigger.startAnimation(slide);
  }
}
