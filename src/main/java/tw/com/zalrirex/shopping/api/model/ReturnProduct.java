/*
 * Describes one product being returned (serial, count, reason, description, unit volume and unit
 * weight), parcels it, and derives total volume and weight as count times the unit value.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReturnProduct implements Parcelable {
    public String sn;
    public int count;
    public int reason;
    public String description;
    public double cuft;
    public double weight;
    public int reasonType;

    public ReturnProduct() {
    }

    /**
     * Reads in write order: a string, two ints, a string, two doubles, then reasonType.
     */
    protected ReturnProduct(Parcel in) {
        this.sn = in.readString();
        this.count = in.readInt();
        this.reason = in.readInt();
        this.description = in.readString();
        this.cuft = in.readDouble();
        this.weight = in.readDouble();
        this.reasonType = in.readInt();
    }

    public static final Creator<ReturnProduct> CREATOR = new Creator<ReturnProduct>() {
        @Override
        public ReturnProduct createFromParcel(Parcel in) {
            return new ReturnProduct(in);
        }

        @Override
        public ReturnProduct[] newArray(int size) {
            return new ReturnProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sn);
        dest.writeInt(this.count);
        dest.writeInt(this.reason);
        dest.writeString(this.description);
        dest.writeDouble(this.cuft);
        dest.writeDouble(this.weight);
        dest.writeInt(this.reasonType);
    }

    /**
     * A unit volume of zero or less yields 0. Otherwise the result is count times cuft, so count 3
     * with cuft 0.5 gives 1.5.
     */
    public double getTotalCuft() {
        double cuft = 0;
        if (this.cuft > 0) {
            cuft = this.count * this.cuft;
        }
        return cuft;
    }

    /**
     * Same rule as getTotalCuft: a weight of zero or less gives 0, while count 4 with weight 1.25
     * gives 5.0.
     */
    public double getTotalWeight() {
        double weight = 0;
        if (this.weight > 0) {
            weight = this.count * this.weight;
        }
        return weight;
    }
}
