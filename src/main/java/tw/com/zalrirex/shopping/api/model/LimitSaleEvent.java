/*
 * Groups a list of SalesEvent entries with a Bulletin and passes both through an Android Parcel,
 * the list as a typed list and the bulletin as a nested Parcelable.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 快搶活動
 */
public class LimitSaleEvent implements Parcelable {

    /**
     * The list starts empty, while bulletin starts null.
     */
    public ArrayList<SalesEvent> specialOfferEvent = new ArrayList<SalesEvent>();
    public Bulletin bulletin;

    public LimitSaleEvent() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.specialOfferEvent);
        dest.writeParcelable(this.bulletin, flags);
    }

    /**
     * Reads the list with SalesEvent.CREATOR and then the bulletin with the Bulletin class loader,
     * in the order writeToParcel wrote them.
     */
    protected LimitSaleEvent(Parcel in) {
        this.specialOfferEvent = in.createTypedArrayList(SalesEvent.CREATOR);
        this.bulletin = in.readParcelable(Bulletin.class.getClassLoader());
    }

    public static final Parcelable.Creator<LimitSaleEvent> CREATOR = new Parcelable.Creator<LimitSaleEvent>() {
        @Override
        public LimitSaleEvent createFromParcel(Parcel source) {
            return new LimitSaleEvent(source);
        }

        @Override
        public LimitSaleEvent[] newArray(int size) {
            return new LimitSaleEvent[size];
        }
    };
}
