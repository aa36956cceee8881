/*
 * Holds an assistant reply: a message, a list of popular questions, service texts, a continue
 * flag, a service name and an IMLoginModel, all passable through an Android Parcel. The Parcel
 * constructor must read fields in the same order writeToParcel writes them, because reordering
 * either side shifts and corrupts every later field.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class AiInfoModel implements Parcelable {
    public String message="";
    public ArrayList<PopularConsultation> hotFAQ=new ArrayList<>();
    public String assistantServiceText="";
    public String assistantSolvedText="";
    public boolean isContinue=false;
    public String serviceName="";
    public IMLoginModel sigInfo;


    protected AiInfoModel(Parcel in) {
        message = in.readString();
        // Rebuilds the list with PopularConsultation.CREATOR, pairing with the writeTypedList call
        // in writeToParcel.
        hotFAQ = in.createTypedArrayList(PopularConsultation.CREATOR);
        assistantServiceText = in.readString();
        assistantSolvedText = in.readString();
        isContinue = in.readByte() != 0;
        serviceName = in.readString();
        // Reads the nested object with IMLoginModel's class loader, pairing with writeParcelable;
        // a null written there reads back as null.
        sigInfo = in.readParcelable(IMLoginModel.class.getClassLoader());
    }

    public static final Creator<AiInfoModel> CREATOR = new Creator<AiInfoModel>() {
        @Override
        public AiInfoModel createFromParcel(Parcel in) {
            return new AiInfoModel(in);
        }

        @Override
        public AiInfoModel[] newArray(int size) {
            return new AiInfoModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(message);
        dest.writeTypedList(hotFAQ);
        dest.writeString(assistantServiceText);
        dest.writeString(assistantSolvedText);
        dest.writeByte((byte) (isContinue ? 1 : 0));
        dest.writeString(serviceName);
        dest.writeParcelable(sigInfo, flags);
    }
}
