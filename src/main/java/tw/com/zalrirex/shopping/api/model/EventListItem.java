/*
 * Holds one event list entry as five strings: sn, name, description, image and message. It is
 * Parcelable, and all five are written and read in declaration order, so the Parcel constructor
 * and writeToParcel must be edited together.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class EventListItem implements Parcelable {

    public String sn;
    public String name;
    public String description;
    public String image;
    public String message;

    /**
     * Protected, so other code rebuilds instances through CREATOR, which calls this constructor.
     */
    protected EventListItem(Parcel in) {
        sn = in.readString();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        message = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sn);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeString(message);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<EventListItem> CREATOR = new Parcelable.Creator<EventListItem>() {
        @Override
        public EventListItem createFromParcel(Parcel in) {
            return new EventListItem(in);
        }

        @Override
        public EventListItem[] newArray(int size) {
            return new EventListItem[size];
        }
    };

    /**
     * Lets callers build an empty instance; every field then starts null.
     */
    public EventListItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
