/*
 * Holds the invoice choices for an order (paper or electronic, where an electronic one is kept,
 * personal or company, tax ID and the chosen charity) and passes them between Android components
 * as a Parcelable. The Parcel constructor must read fields in the exact order writeToParcel writes
 * them: the three enums first as ints, then the three strings, then the charity list.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.enum_package.CarrierType;
import tw.com.zalrirex.shopping.enum_package.ReceiptEnum;
import tw.com.zalrirex.shopping.enum_package.ReceiptType;

public class ReceiptModel implements Parcelable {
    public ReceiptEnum receiptEnum;                     // 電子發票/紙本發票
    public CarrierType carrierType = null;              // 發票儲存於APP 或 載具
    public String carrierNumber;                        // 儲存於APP帳號或載具號碼
    public ReceiptType receiptType;                     // 個人或公司
    public String companyTaxId;                         // 統編
    public String donateUnitRecord;                     // 指定愛心機構
    public ArrayList<String> donateUnitList;            // 全部愛心機構

    public ReceiptModel() {

    }


    // region Parcelable methods

    protected ReceiptModel(Parcel in) {
        // Enums travel as their ordinal, with -1 marking null. A null carrierType is written as -1
        // and read back as null, while ordinal 1 maps to CarrierType.values()[1]. Reordering enum
        // constants therefore changes what an already parcelled value means.
        int tmpReceiptEnum = in.readInt();
        this.receiptEnum = tmpReceiptEnum == -1 ? null : ReceiptEnum.values()[tmpReceiptEnum];
        int tmpCarrierType = in.readInt();
        this.carrierType = tmpCarrierType == -1 ? null : CarrierType.values()[tmpCarrierType];
        int tmpReceiptType = in.readInt();
        this.receiptType = tmpReceiptType == -1 ? null : ReceiptType.values()[tmpReceiptType];
        this.carrierNumber = in.readString();
        this.companyTaxId = in.readString();
        this.donateUnitRecord = in.readString();
        // createStringArrayList returns null when a null list was written, so a null
        // donateUnitList stays null after the round trip.
        this.donateUnitList = in.createStringArrayList();
    }

    public static final Creator<ReceiptModel> CREATOR = new Creator<ReceiptModel>() {
        @Override
        public ReceiptModel createFromParcel(Parcel in) {
            return new ReceiptModel(in);
        }

        @Override
        public ReceiptModel[] newArray(int size) {
            return new ReceiptModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.receiptEnum == null ? -1 : this.receiptEnum.ordinal());
        dest.writeInt(this.carrierType == null ? -1 : this.carrierType.ordinal());
        dest.writeInt(this.receiptType == null ? -1 : this.receiptType.ordinal());
        dest.writeString(this.carrierNumber);
        dest.writeString(this.companyTaxId);
        dest.writeString(this.donateUnitRecord);
        dest.writeStringList(this.donateUnitList);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    //endregion
}
