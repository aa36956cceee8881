/*
 * Converts a dp value to whole pixels using the display density of the given context.
 */
package app.util;

import android.content.Context;

public final class DimensionUtil {

    public static int dpToPx(final Context context, final double dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the truncating cast rounds to the nearest pixel: 10 dp at density 2.75
        // is 27.5, and adding 0.5 gives 28.
        return (int) ((dp * scale) + 0.5);
    }
}
