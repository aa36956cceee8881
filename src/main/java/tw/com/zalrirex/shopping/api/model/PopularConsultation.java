/*
 * Holds one question with its answer and moves both strings through a Parcel.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PopularConsultation implements Parcelable {
    /** 回答 */
    public String answer;
    /** 問題 */
    public String question;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The answer is written before the question and must be read back in that order, or the
        // two swap.
        dest.writeString(this.answer);
        dest.writeString(this.question);
    }

    /**
     * This is the only constructor, so new instances come from CREATOR or from code in this
     * package and its subclasses.
     */
    protected PopularConsultation(Parcel in) {
        this.answer = in.readString();
        this.question = in.readString();
    }

    public static final Parcelable.Creator<PopularConsultation> CREATOR = new Parcelable.Creator<PopularConsultation>() {
        @Override
        public PopularConsultation createFromParcel(Parcel source) {
            return new PopularConsultation(source);
        }

        @Override
        public PopularConsultation[] newArray(int size) {
            return new PopularConsultation[size];
        }
    };
}
