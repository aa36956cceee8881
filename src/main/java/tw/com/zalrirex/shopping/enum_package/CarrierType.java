package tw.com.zalrirex.shopping.enum_package;

/**
 * The invoice carrier: the member account (會員載具), a mobile barcode (手機條碼), a donation
 * code (愛心碼) or none (無使用).
 */
public enum CarrierType {
    @com.google.gson.annotations.SerializedName("1") 會員載具,
    @com.google.gson.annotations.SerializedName("2") 手機條碼,
    @com.google.gson.annotations.SerializedName("3") 愛心碼,
    @com.google.gson.annotations.SerializedName("4") 無使用
}
