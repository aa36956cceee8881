/*
 * Carries a question's type, order number and content through a Parcel, storing the enum type as
 * its ordinal and using -1 for null.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import tw.com.zalrirex.shopping.enum_package.QuestionType;

public class UserQuestionItem implements Parcelable {
    public QuestionType type;
    public String orderNo;
    public String content;

    public UserQuestionItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is type, orderNo then content; the constructor must read the same fields in the
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.orderNo);
        dest.writeString(this.content);
    }

    protected UserQuestionItem(Parcel in) {
        int tmpType = in.readInt();
        // Maps the ordinal back through QuestionType.values(), so reordering or inserting
        // constants changes which type a parceled value decodes to, and an ordinal past the end
        // throws ArrayIndexOutOfBoundsException.
        this.type = tmpType == -1 ? null : QuestionType.values()[tmpType];
        this.orderNo = in.readString();
        this.content = in.readString();
    }

    public static final Creator<UserQuestionItem> CREATOR = new Creator<UserQuestionItem>() {
        @Override
        public UserQuestionItem createFromParcel(Parcel source) {
            return new UserQuestionItem(source);
        }

        @Override
        public UserQuestionItem[] newArray(int size) {
            return new UserQuestionItem[size];
        }
    };
}
