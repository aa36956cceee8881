/*
 * One entry of a magazine list: count id, number, name, description, cover image with its width
 * and height, sort order, last change time and an unread flag. It is parcelable so these entries
 * can pass between Android components. The ten fields are written and read back in one fixed
 * order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MagazineListModel implements Parcelable {

    public int countId = 0;
    public String number = "";
    public String name = "";
    public String description = "";
    public String image = "";
    public int width = 0;
    public int height = 0;
    public int sort = 0;
    public long lastChangeTime = 0;
    public boolean showUnread = false;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(countId);
        dest.writeString(number);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(image);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(sort);
        dest.writeLong(lastChangeTime);
        // showUnread is written as one byte, 1 or 0, since the flag goes into the parcel as a byte
        // here.
        dest.writeByte(showUnread ? (byte) 1 : (byte) 0);
    }

    public MagazineListModel() {
    }

    /**
     * Mirrors writeToParcel field by field; a new field has to be added at the same position on
     * both sides, or every later value is read into the wrong field.
     */
    protected MagazineListModel(Parcel in) {
        countId = in.readInt();
        number = in.readString();
        name = in.readString();
        description = in.readString();
        image = in.readString();
        width = in.readInt();
        height = in.readInt();
        sort = in.readInt();
        lastChangeTime = in.readLong();
        // Any nonzero byte becomes true.
        showUnread = in.readByte() != 0;
    }

    public static final Creator<MagazineListModel> CREATOR = new Creator<MagazineListModel>() {
        @Override
        public MagazineListModel createFromParcel(Parcel source) {
            return new MagazineListModel(source);
        }

        @Override
        public MagazineListModel[] newArray(int size) {
            return new MagazineListModel[size];
        }
    };
}
