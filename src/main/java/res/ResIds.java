/*
 * Holds four int constants as fixed compile-time values for use elsewhere.
 */
package res;

// Attribute resource ids.
public final class ResIds {
    public static final int ATTR_7F030226 = 2130903590;
    public static final int ATTR_7F030265 = 2130903653;
    public static final int ATTR_7F0302F6 = 2130903798;
    public static final int ATTR_7F0302F8 = 2130903800;
}
