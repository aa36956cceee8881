package tw.com.zalrirex.shopping.enum_package;

import tw.com.zalrirex.shopping.R;

/**
 * The invoice kinds: a personal e-invoice (個人電子發票), one on a personal carrier (個人載具), a
 * company invoice (公司統一發票) or a donated one (捐贈發票). The value is the string resource of
 * the option's name.
 */
public enum ReceiptEnum {
    @com.google.gson.annotations.SerializedName("1") 個人電子發票(R.string.invoice_type_personal),
    @com.google.gson.annotations.SerializedName("2") 個人載具(R.string.invoice_type_carrier),
    @com.google.gson.annotations.SerializedName("3") 公司統一發票(R.string.invoice_type_company),
    @com.google.gson.annotations.SerializedName("4") 捐贈發票(R.string.invoice_type_donate);

    private int value;

    ReceiptEnum(int strId) {
        this.value = strId;
    }

    public int getValue() {
        return value;
    }
}
