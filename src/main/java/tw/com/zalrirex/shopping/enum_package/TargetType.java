/*
 * Kinds of target: order, product or member, with no data attached.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum TargetType {
    Order,
    Product,
    Member
}
