package compat.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityRecord;

/**
 * Wrapper around an {@link AccessibilityRecord}.
 */
public class AccessibilityRecordCompat {

    private final AccessibilityRecord mRecord;

    @Deprecated
    public AccessibilityRecordCompat(Object record) {
        // Throws ClassCastException if record is not an AccessibilityRecord; a null record is kept
        // as null.
        mRecord = (AccessibilityRecord) record;
    }

    /**
     * Wraps a record from {@link AccessibilityRecord#obtain()}.
     *
     * @return An instance.
     */
    @Deprecated
    public static AccessibilityRecordCompat obtain() {
        return new AccessibilityRecordCompat(AccessibilityRecord.obtain());
    }

    /**
     * Sets the max scroll X on API 15 and above.
     *
     * @param maxScrollX The max X.
     */
    public static void setMaxScrollX(AccessibilityRecord record, int maxScrollX) {
        // On older platforms the call is silently skipped.
        if (Build.VERSION.SDK_INT >= 15) {
            record.setMaxScrollX(maxScrollX);
        }
    }

    /**
     * Sets the max scroll Y on API 15 and above.
     *
     * @param maxScrollY The max Y.
     */
    public static void setMaxScrollY(AccessibilityRecord record, int maxScrollY) {
        if (Build.VERSION.SDK_INT >= 15) {
            record.setMaxScrollY(maxScrollY);
        }
    }

    /**
     * Set the position of the first visible item that is visible in the view after scrolling.
     *
     * @param fromIndex The from index.
     */
    @Deprecated
    public void setFromIndex(int fromIndex) {
        // Instance setters forward to the wrapped record, so a null record throws
        // NullPointerException here.
        mRecord.setFromIndex(fromIndex);
    }

    /**
     * Set the number of items that can be visited.
     *
     * @param itemCount The number of items.
     */
    @Deprecated
    public void setItemCount(int itemCount) {
        mRecord.setItemCount(itemCount);
    }

    @Override
    @Deprecated
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AccessibilityRecordCompat)) return false;

        AccessibilityRecordCompat that = (AccessibilityRecordCompat) o;

        // Two wrappers are equal when both hold no record or their records are equal.
        if (mRecord == null) {
            return that.mRecord == null;
        } else return mRecord.equals(that.mRecord);
    }

    /**
     * Set whether it is possible to scroll the event source.
     *
     * @param scrollable The scrollable state.
     */
    @Deprecated
    public void setScrollable(boolean scrollable) {
        mRecord.setScrollable(scrollable);
    }

    /**
     * Set the position of the last visible item that is visible in the view after scrolling.
     *
     * @param toIndex The to index.
     */
    @Deprecated
    public void setToIndex(int toIndex) {
        mRecord.setToIndex(toIndex);
    }

    @Override
    @Deprecated
    public int hashCode() {
        // Zero for a null record keeps hashCode consistent with equals.
        return (mRecord == null) ? 0 : mRecord.hashCode();
    }
}
