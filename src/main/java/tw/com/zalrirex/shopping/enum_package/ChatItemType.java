/*
 * Row kinds for a chat list; the constants carry no data.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum ChatItemType {
    /// 時間列
    TIME,
    /// 提示Toast
    TOAST,
    FAQ,
    /// 自問自答轉真人
    ANSWER_WITH_PEOPLE,
    ANSWER,
    ORDER_INFO,
    PRODUCT_INFO
}
