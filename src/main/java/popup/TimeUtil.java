package popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pinch-to-zoom for a view, shown as a popup layer over the activity's content. While two fingers
 * pinch, a copy of the target is drawn in that layer, scaled and moved with the fingers, and the
 * target itself is hidden; when the fingers lift, the layer goes and the target shows again. A
 * single tap on the target is reported as a cancel.
 */
public final class TimeUtil {
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * The zoom attached to each target, so release can find it.
     */
    private static final Map<View, WeakReference<Zoom>> ATTACHED = new WeakHashMap<>();

    private TimeUtil() {
    }

    /**
     * Ends a zoom in progress, removes the touch handling from view and forgets it. Safe on a view
     * that never had a zoom.
     */
    public static void release(View view) {
        if (view == null) {
            return;
        }
        WeakReference<Zoom> ref = ATTACHED.remove(view);
        Zoom zoom = ref == null ? null : ref.get();
        if (zoom != null) {
            zoom.end(false);
            view.setOnTouchListener(null);
        }
    }

    public static class Builder {
        private final Activity activity;
        private View targetView;
        private boolean cancelable = true;
        private boolean outsideTouchable = true;
        private OnCancelListener onCancelListener;
        private OnActionListener onActionListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setTargetView(View targetView) {
            this.targetView = targetView;
            return this;
        }

        /**
         * True lets a parent take the gesture over (for example a pager starting to swipe), which
         * ends the zoom; false keeps the pinch with the target until the fingers lift.
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * False makes the popup layer take every touch on the screen while it shows; true lets
         * touches outside the zoomed copy reach the views underneath.
         */
        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.onCancelListener = listener;
            return this;
        }

        public Builder setOnActionListener(OnActionListener listener) {
            this.onActionListener = listener;
            return this;
        }

        /**
         * Attaches the zoom to the target, replacing an earlier one on the same view. Without a
         * target this does nothing.
         */
        public void show() {
            if (targetView == null || activity == null) {
                return;
            }
            release(targetView);
            Zoom zoom = new Zoom(this);
            ATTACHED.put(targetView, new WeakReference<>(zoom));
            targetView.setOnTouchListener(zoom);
        }
    }

    private static class Zoom implements View.OnTouchListener {
        private final Activity activity;
        private final View target;
        private final boolean cancelable;
        private final boolean outsideTouchable;
        private final OnCancelListener onCancelListener;
        private final OnActionListener onActionListener;
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector tapDetector;

        private FrameLayout layer;
        private ImageView copy;
        private Bitmap snapshot;
        private float scale = 1f;
        private float startFocusX;
        private float startFocusY;

        Zoom(Builder builder) {
            activity = builder.activity;
            target = builder.targetView;
            cancelable = builder.cancelable;
            outsideTouchable = builder.outsideTouchable;
            onCancelListener = builder.onCancelListener;
            onActionListener = builder.onActionListener;
            scaleDetector = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    return begin(detector.getFocusX(), detector.getFocusY());
                }

                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                    move(detector.getFocusX(), detector.getFocusY());
                    return true;
                }
            });
            tapDetector = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (layer == null && onCancelListener != null) {
                        onCancelListener.onCancel(target);
                    }
                    return true;
                }
            });
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            if (layer == null) {
                tapDetector.onTouchEvent(event);
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                    end(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    end(true);
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * Puts a copy of the target at its place on screen in a layer over the content. Focus
         * coordinates are relative to the target.
         */
        private boolean begin(float focusX, float focusY) {
            if (layer != null) {
                return true;
            }
            if (target.getWidth() <= 0 || target.getHeight() <= 0) {
                return false;
            }
            ViewGroup content = activity.findViewById(android.R.id.content);
            if (content == null) {
                return false;
            }
            snapshot = Bitmap.createBitmap(target.getWidth(), target.getHeight(), Bitmap.Config.ARGB_8888);
            target.draw(new Canvas(snapshot));

            int[] targetOnScreen = new int[2];
            int[] contentOnScreen = new int[2];
            target.getLocationOnScreen(targetOnScreen);
            content.getLocationOnScreen(contentOnScreen);

            layer = new FrameLayout(activity);
            layer.setClickable(!outsideTouchable);
            copy = new ImageView(activity);
            copy.setImageBitmap(snapshot);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(target.getWidth(), target.getHeight());
            params.leftMargin = targetOnScreen[0] - contentOnScreen[0];
            params.topMargin = targetOnScreen[1] - contentOnScreen[1];
            copy.setLayoutParams(params);
            copy.setPivotX(focusX);
            copy.setPivotY(focusY);
            layer.addView(copy);
            content.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            scale = 1f;
            startFocusX = focusX;
            startFocusY = focusY;
            target.setVisibility(View.INVISIBLE);
            if (!cancelable) {
                ViewParent parent = target.getParent();
                if (parent != null) {
                    parent.requestDisallowInterceptTouchEvent(true);
                }
            }
            if (onActionListener != null) {
                onActionListener.onNegative(target);
            }
            return true;
        }

        private void move(float focusX, float focusY) {
            if (copy == null) {
                return;
            }
            copy.setScaleX(scale);
            copy.setScaleY(scale);
            copy.setTranslationX(focusX - startFocusX);
            copy.setTranslationY(focusY - startFocusY);
        }

        /**
         * Removes the layer and shows the target again. notify tells the action listener; nothing
         * happens when no zoom is showing.
         */
        void end(boolean notify) {
            if (layer == null) {
                return;
            }
            ViewParent layerParent = layer.getParent();
            if (layerParent instanceof ViewGroup) {
                ((ViewGroup) layerParent).removeView(layer);
            }
            copy.setImageBitmap(null);
            layer = null;
            copy = null;
            if (snapshot != null) {
                snapshot.recycle();
                snapshot = null;
            }
            target.setVisibility(View.VISIBLE);
            if (notify && onActionListener != null) {
                onActionListener.onPositive(target);
            }
        }
    }
}
