/*
 * Describes a bank account used for settlement (ID, holder name, bank code and name, account
 * number and a default flag) plus an isSelected flag, and parcels all of them. Because isSelected
 * is parcelled too, a selection made before the object is passed to another component is kept.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SettleAccount implements Parcelable {
    public int id;                              // 銀行帳號ID
    public String bankAccountName;              // 姓名
    public int bankId;                          // 銀行代碼
    public String bank;                         // 分行代碼產生的名稱
    public String bankAccount;                  // 銀行帳號
    public boolean isDefault;                   // 是否為預設帳戶
    public boolean isSelected = false;          // 是否已被選取

    public SettleAccount() {

    }

    // region Parcelable methods

    protected SettleAccount(Parcel in) {
        // Reads in write order: id, holder name, bankId, bank, account, then the two flags.
        this.id = in.readInt();
        this.bankAccountName = in.readString();
        this.bankId = in.readInt();
        this.bank = in.readString();
        this.bankAccount = in.readString();
        // Both flags travel as bytes, isDefault then isSelected, and are read back as true for any
        // non-zero value. Their order must match writeToParcel.
        this.isDefault = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
    }

    public static final Creator<SettleAccount> CREATOR = new Creator<SettleAccount>() {
        @Override
        public SettleAccount createFromParcel(Parcel in) {
            return new SettleAccount(in);
        }

        @Override
        public SettleAccount[] newArray(int size) {
            return new SettleAccount[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.bankAccountName);
        dest.writeInt(this.bankId);
        dest.writeString(this.bank);
        dest.writeString(this.bankAccount);
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
    }
    //endregion
}
