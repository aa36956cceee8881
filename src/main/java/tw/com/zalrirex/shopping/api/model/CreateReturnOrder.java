/*
 * Holds return data for one order: a ReturnProduct list, a return type, and return and receipt
 * address fields. It implements Parcelable so it can pass between Android components. The Parcel
 * constructor reads fields in the same order writeToParcel writes them, so any change to one must
 * be mirrored in the other.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CreateReturnOrder implements Parcelable {
    public int returnOrderId;
    public String orderNo;
    /**
     * Starts empty for instances from the no-argument constructor; the Parcel constructor replaces
     * it with the list read from the parcel.
     */
    public ArrayList<ReturnProduct> details = new ArrayList<>();
    public int returnType;
    public String returnName;
    public String returnPhone;
    public String returnCity;
    public String returnCountry;
    public String returnAddress;
    public String receiptCity;
    public String receiptCountry;
    public String receiptAddress;

    public CreateReturnOrder() {
    }

    protected CreateReturnOrder(Parcel in) {
        returnOrderId = in.readInt();
        orderNo = in.readString();
        // createTypedArrayList rebuilds each ReturnProduct through its CREATOR. A list that was
        // null when written comes back as null rather than empty.
        details = in.createTypedArrayList(ReturnProduct.CREATOR);
        returnType = in.readInt();
        returnName = in.readString();
        returnPhone = in.readString();
        returnCity = in.readString();
        returnCountry = in.readString();
        returnAddress = in.readString();
        receiptCity = in.readString();
        receiptCountry = in.readString();
        receiptAddress = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(returnOrderId);
        dest.writeString(orderNo);
        dest.writeTypedList(details);
        dest.writeInt(returnType);
        dest.writeString(returnName);
        dest.writeString(returnPhone);
        dest.writeString(returnCity);
        dest.writeString(returnCountry);
        dest.writeString(returnAddress);
        dest.writeString(receiptCity);
        dest.writeString(receiptCountry);
        dest.writeString(receiptAddress);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CreateReturnOrder> CREATOR = new Parcelable.Creator<CreateReturnOrder>() {
        @Override
        public CreateReturnOrder createFromParcel(Parcel in) {
            return new CreateReturnOrder(in);
        }

        @Override
        public CreateReturnOrder[] newArray(int size) {
            return new CreateReturnOrder[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
