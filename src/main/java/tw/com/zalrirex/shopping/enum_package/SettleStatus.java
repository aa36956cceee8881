package tw.com.zalrirex.shopping.enum_package;

import tw.com.zalrirex.shopping.R;

/**
 * The state of a settlement request: requested (已申請), transferred (已入帳) or cancelled
 * (已取消). The value is the string resource of the tab title.
 */
public enum SettleStatus {
    @com.google.gson.annotations.SerializedName("1") 已申請(R.string.settle_status_applied),
    @com.google.gson.annotations.SerializedName("2") 已入帳(R.string.settle_status_remitted),
    @com.google.gson.annotations.SerializedName("3") 已取消(R.string.settle_status_cancelled);

    private int value;

    SettleStatus(int strId) {
        this.value = strId;
    }

    public int getValue() {
        return value;
    }
}
