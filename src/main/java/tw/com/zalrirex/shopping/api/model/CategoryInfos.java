/*
 * Holds a category code with its English and Chinese names and passes them through an Android
 * Parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 分類資訊
 */
public class CategoryInfos implements Parcelable {
    /**
     * 分類代碼
     */
    public String key;
    /**
     * 分類英文名稱
     */
    public String name;
    /**
     *分類中文名稱
     */
    public String chineseName;

    /**
     * Reads key, name and chineseName in the order writeToParcel writes them; swapping any two
     * would silently mix up the fields.
     */
    protected CategoryInfos(Parcel in) {
        key = in.readString();
        name = in.readString();
        chineseName = in.readString();
    }

    /**
     * Used by Parcel readers to rebuild instances and arrays of them.
     */
    public static final Creator<CategoryInfos> CREATOR = new Creator<CategoryInfos>() {
        @Override
        public CategoryInfos createFromParcel(Parcel in) {
            return new CategoryInfos(in);
        }

        @Override
        public CategoryInfos[] newArray(int size) {
            return new CategoryInfos[size];
        }
    };

    /**
     * Zero because no file descriptors are carried.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(chineseName);
    }
}
