/*
 * Pairs a question with its answer and passes both through an Android Parcel, writing question
 * before answer and reading them back in that order.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CSQATemplateItem implements Parcelable {
    public String question;
    public String answer;

    /**
     * Kept explicit because the Parcel constructor would otherwise remove the default one.
     */
    public CSQATemplateItem() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.question);
        dest.writeString(this.answer);
    }

    protected CSQATemplateItem(Parcel in) {
        this.question = in.readString();
        // Must stay second to match writeToParcel.
        this.answer = in.readString();
    }

    public static final Creator<CSQATemplateItem> CREATOR = new Creator<CSQATemplateItem>() {
        @Override
        public CSQATemplateItem createFromParcel(Parcel source) {
            return new CSQATemplateItem(source);
        }

        @Override
        public CSQATemplateItem[] newArray(int size) {
            return new CSQATemplateItem[size];
        }
    };
}
