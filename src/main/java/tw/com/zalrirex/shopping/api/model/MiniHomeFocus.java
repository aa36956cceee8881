/*
 * Holds one focus banner entry, an int id plus image, title and body text, and moves it through a
 * Parcel. The int is written first and the three strings after it, and the Parcel constructor
 * reads them back in exactly that order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/** 重點包裝 */
public class MiniHomeFocus implements Parcelable {
    /** 重點包檔號 */
    public int id;
    /** 重點包裝圖片 */
    public String image;
    /** 重點包裝標題 */
    public String title;
    /** 重點包裝內文 */
    public String focusTitle;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(image);
        dest.writeString(title);
        dest.writeString(focusTitle);
    }

    /**
     * This is the only construction path, and CREATOR uses it when unparcelling.
     */
    protected MiniHomeFocus(Parcel in) {
        id = in.readInt();
        image = in.readString();
        title = in.readString();
        focusTitle = in.readString();
    }

    public static final Creator<MiniHomeFocus> CREATOR = new Creator<MiniHomeFocus>() {
        @Override
        public MiniHomeFocus createFromParcel(Parcel source) {
            return new MiniHomeFocus(source);
        }

        @Override
        public MiniHomeFocus[] newArray(int size) {
            return new MiniHomeFocus[size];
        }
    };
}
