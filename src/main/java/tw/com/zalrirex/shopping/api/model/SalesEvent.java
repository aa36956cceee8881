/*
 * Holds a sales event with its titles, banner, server and event times, category names, products
 * and the widest color count, and parcels it with maxColorSize placed before the two lists. clone
 * gives the copy its own category and product lists, so adding or removing entries in one list
 * does not affect the other.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class SalesEvent implements Parcelable, Cloneable {
    public String eventCode;
    public String title;
    public String subTitle;
    public String bannerImage;
    public String serverTime;
    public String eventTime;
    public ArrayList<String> categories;
    public ArrayList<SalesEventProduct> products;
    public int maxColorSize = 0;

    @Override
    public SalesEvent clone() {
        SalesEvent clone = null;
        try {
            clone = (SalesEvent) super.clone();
            clone.categories = categories == null ? null : new ArrayList<>(categories);
            clone.products = products == null ? null : new ArrayList<>(products);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return clone;
    }

    public SalesEvent() {

    }

    // region Parcelable methods

    protected SalesEvent(Parcel in) {
        this.eventCode = in.readString();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.bannerImage = in.readString();
        this.serverTime = in.readString();
        this.eventTime = in.readString();
        this.maxColorSize = in.readInt();
        this.categories = in.createStringArrayList();
        // Products are rebuilt with SalesEventProduct.CREATOR, matching writeTypedList on the
        // write side.
        this.products = in.createTypedArrayList(SalesEventProduct.CREATOR);
    }

    public static final Creator<SalesEvent> CREATOR = new Creator<SalesEvent>() {
        @Override
        public SalesEvent createFromParcel(Parcel in) {
            return new SalesEvent(in);
        }

        @Override
        public SalesEvent[] newArray(int size) {
            return new SalesEvent[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventCode);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.bannerImage);
        dest.writeString(this.serverTime);
        dest.writeString(this.eventTime);
        dest.writeInt(this.maxColorSize);
        dest.writeStringList(this.categories);
        dest.writeTypedList(this.products);
    }

    //endregion
}
