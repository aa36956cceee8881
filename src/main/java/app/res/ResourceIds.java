/*
 * Holds a single compile-time int constant named resourceId.
 */
package app.res;

public final class ResourceIds {

	public static final int resourceId = 0x7f070062;
}
