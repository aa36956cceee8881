/*
 * One row of the message center index: a MessageCategory, unread count, latest message text, a
 * list of data ids, a read flag and a receiving time. writeToParcel writes unreadCount,
 * newMessage, isRead as a byte and receivingTime, and the Parcel constructor reads them back in
 * that same order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.enum_package.MessageCategory;

public class MessageCenterIndexItemDto implements Parcelable {

    public MessageCategory type;
    public int unreadCount = 0;
    public String newMessage = "";
    public ArrayList<Integer> dataIDs = new ArrayList<>();
    public boolean isRead = false;
    public String receivingTime ="";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(unreadCount);
        dest.writeString(newMessage);
        // isRead is written as one byte, 1 or 0.
        dest.writeByte(isRead ? (byte) 1 : (byte) 0);
        dest.writeString(receivingTime);
    }

    protected MessageCenterIndexItemDto(Parcel in) {
        unreadCount = in.readInt();
        newMessage = in.readString();
        // Any nonzero byte reads back as true.
        isRead = in.readByte() != 0;
        receivingTime = in.readString();
    }

    public static final Creator<MessageCenterIndexItemDto> CREATOR = new Creator<MessageCenterIndexItemDto>() {
        @Override
        public MessageCenterIndexItemDto createFromParcel(Parcel in) {
            return new MessageCenterIndexItemDto(in);
        }

        @Override
        public MessageCenterIndexItemDto[] newArray(int size) {
            return new MessageCenterIndexItemDto[size];
        }
    };
}
