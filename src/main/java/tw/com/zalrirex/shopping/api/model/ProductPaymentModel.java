/*
 * Holds the payment options for a product: the method string, three availability flags and a list
 * of logistics entries. It can be sent through a Parcel in a fixed field order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProductPaymentModel implements Parcelable {
    public String paymentMethod;
    public boolean canUseApplePay;
    public boolean canUseLINEPay;
    /**
     * This false only applies to objects built with the no-arg constructor; the Parcel constructor
     * overwrites it.
     */
    public boolean canUseFamily = false;
    public ArrayList<LogisticsInfo> logisticsInfo;

    /**
     * Leaves logisticsInfo null until a caller sets it.
     */
    public ProductPaymentModel() {

    }

    public static final Creator<ProductPaymentModel> CREATOR = new Creator<ProductPaymentModel>() {
        @Override
        public ProductPaymentModel createFromParcel(Parcel in) {
            return new ProductPaymentModel(in);
        }

        @Override
        public ProductPaymentModel[] newArray(int size) {
            return new ProductPaymentModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.paymentMethod);
        // Each flag is one byte, 1 or 0, read back with != 0.
        dest.writeByte(this.canUseApplePay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canUseLINEPay ? (byte) 1 : (byte) 0);
        dest.writeByte(this.canUseFamily ? (byte) 1 : (byte) 0);
        // Parcel's writeTypedList accepts a null list and writes a marker for it;
        // createTypedArrayList then returns null, so a null logisticsInfo stays null after the
        // trip.
        dest.writeTypedList(this.logisticsInfo);
    }

    protected ProductPaymentModel(Parcel in) {
        this.paymentMethod = in.readString();
        this.canUseApplePay = in.readByte() != 0;
        this.canUseLINEPay = in.readByte() != 0;
        this.canUseFamily = in.readByte() != 0;
        this.logisticsInfo = in.createTypedArrayList(LogisticsInfo.CREATOR);
    }
}
