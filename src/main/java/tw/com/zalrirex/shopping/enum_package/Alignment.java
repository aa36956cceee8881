/*
 * Horizontal alignment choice: left, centre or right.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum Alignment {
    LEFT,CENTER,RIGHT
}
