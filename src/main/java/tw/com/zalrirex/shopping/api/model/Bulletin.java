package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A notice shown on top of a page (home, member centre, orders, cart). A closed bulletin is
 * remembered by its id.
 */
public class Bulletin implements Parcelable {
    public int id;
    public String title;
    /**
     * The link opened when the bulletin is tapped; empty when there is none.
     */
    public String url;

    public Bulletin() {
    }

    protected Bulletin(Parcel in) {
        id = in.readInt();
        title = in.readString();
        url = in.readString();
    }

    /**
     * Two bulletins are the same notice when their ids match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Bulletin && ((Bulletin) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    public static final Creator<Bulletin> CREATOR = new Creator<Bulletin>() {
        @Override
        public Bulletin createFromParcel(Parcel in) {
            return new Bulletin(in);
        }

        @Override
        public Bulletin[] newArray(int size) {
            return new Bulletin[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(url);
    }
}
