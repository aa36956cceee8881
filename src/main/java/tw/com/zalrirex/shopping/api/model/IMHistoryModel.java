/*
 * Carries one chat history entry (sender and type codes, key, content, creation time and service
 * name) and copies it through an Android Parcel, writing two ints and then four strings and
 * reading them back in the same order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class IMHistoryModel implements Parcelable {
    public int from;
    public int type;
    public String identifierKey;
    public String content;
    public String createTime;
    public String serviceName;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.from);
        dest.writeInt(this.type);
        dest.writeString(this.identifierKey);
        dest.writeString(this.content);
        dest.writeString(this.createTime);
        dest.writeString(this.serviceName);
    }

    /**
     * This is the only declared constructor, so the class has no no-argument constructor. It must
     * read the two ints before the four strings, as writeToParcel wrote them.
     */
    protected IMHistoryModel(Parcel in) {
        this.from = in.readInt();
        this.type = in.readInt();
        this.identifierKey = in.readString();
        this.content = in.readString();
        this.createTime = in.readString();
        this.serviceName = in.readString();
    }

    public static final Parcelable.Creator<IMHistoryModel> CREATOR = new Parcelable.Creator<IMHistoryModel>() {
        @Override
        public IMHistoryModel createFromParcel(Parcel source) {
            return new IMHistoryModel(source);
        }

        @Override
        public IMHistoryModel[] newArray(int size) {
            return new IMHistoryModel[size];
        }
    };
}
