/*
 * Holds one chat customer's name, match flag, service name, message and message history, and
 * copies them through an Android Parcel so the object can pass between components. The write side
 * and the read side must keep the same field order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class IMCustomerModel implements Parcelable {
    public ArrayList<IMHistoryModel> history;
    public String name;
    public boolean isMatch = false;
    public String serviceName = "";
    public String msg = "";

    public IMCustomerModel() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.history);
        dest.writeString(this.name);
        dest.writeByte(this.isMatch ? (byte) 1 : (byte) 0);
        dest.writeString(this.serviceName);
        dest.writeString(this.msg);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; reordering either side shifts
     * every later value into the wrong field.
     */
    protected IMCustomerModel(Parcel in) {
        this.history = in.createTypedArrayList(IMHistoryModel.CREATOR);
        this.name = in.readString();
        // Any nonzero byte decodes as true, matching the 1/0 written by writeToParcel.
        this.isMatch = in.readByte() != 0;
        this.serviceName = in.readString();
        this.msg = in.readString();
    }

    public static final Parcelable.Creator<IMCustomerModel> CREATOR = new Parcelable.Creator<IMCustomerModel>() {
        @Override
        public IMCustomerModel createFromParcel(Parcel source) {
            return new IMCustomerModel(source);
        }

        @Override
        public IMCustomerModel[] newArray(int size) {
            return new IMCustomerModel[size];
        }
    };
}
