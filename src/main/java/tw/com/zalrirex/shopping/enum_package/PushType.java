/*
 * Gson reads and writes each push kind as the string in its SerializedName annotation, "1" to
 * "11". Renaming a constant keeps that string, but changing an annotation changes what is read and
 * sent.
 */
package tw.com.zalrirex.shopping.enum_package;

/**
 * The kinds of push messages in the message centre.
 */
public enum PushType {
    @com.google.gson.annotations.SerializedName("1") 貨到通知,
    @com.google.gson.annotations.SerializedName("2") 完成退款通知,
    @com.google.gson.annotations.SerializedName("3") 退貨申請通知,
    @com.google.gson.annotations.SerializedName("4") 退貨商品收到通知,
    @com.google.gson.annotations.SerializedName("5") 退貨完成驗收通知,
    /**
     * This is its own kind, "6", separate from 完成退款通知 at "2".
     */
    @com.google.gson.annotations.SerializedName("6") 完成退款通知Credit,
    @com.google.gson.annotations.SerializedName("7") 退貨餘額發票開立通知,
    @com.google.gson.annotations.SerializedName("8") 已申請未退回通知,
    @com.google.gson.annotations.SerializedName("9") 結清轉帳失敗通知,
    @com.google.gson.annotations.SerializedName("10") 結清轉帳成功通知,
    @com.google.gson.annotations.SerializedName("11") 線上客服留言通知
}
