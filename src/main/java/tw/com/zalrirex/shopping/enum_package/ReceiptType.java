package tw.com.zalrirex.shopping.enum_package;

/**
 * Where the invoice goes: kept for the member (發票託管), sent with the goods (隨貨寄送) or
 * donated (發票捐贈).
 */
public enum ReceiptType {
    @com.google.gson.annotations.SerializedName("1") 發票託管,
    @com.google.gson.annotations.SerializedName("2") 隨貨寄送,
    @com.google.gson.annotations.SerializedName("3") 發票捐贈
}
