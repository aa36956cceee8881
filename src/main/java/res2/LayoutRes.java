/*
 * Constant resource ids: two zero defaults and two one-element id arrays.
 */
package res2;

/**
 * App resource ids.
 */

public final class LayoutRes {
    public static final int defaultAttr = 0;

    public static final int defaultFlag = 0;

    public static final int[] attrIds= {
            2130903644
    };
    public static final int[] layoutIds= {
            2130903645
    };

}
