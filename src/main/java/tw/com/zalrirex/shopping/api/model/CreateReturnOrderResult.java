/*
 * Holds result data for a return order, made Parcelable. It carries order and return numbers,
 * return and logistics types, a token, the company recipient and address, display text, and two
 * icon lists. Fields are written and read in one fixed order, so writeToParcel and the Parcel
 * constructor must change together.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class CreateReturnOrderResult implements Parcelable {
    public String orderNo;
    public String returnNo;
    public int returnType;
    //物流種類
    public int logisticsType;
    public String token;
    //收件人
    public String companyRecipient;
    //收件地址
    public String companyAddr;
    public String returnDisplayTitle;
    public String returnTip;
    //寄件走法圖示
    public ArrayList<String> returnTypeIcons = new ArrayList<>();
    //寄件流程
    public ArrayList<KeyValuePair> returnStepIcons = new ArrayList<>();

    public CreateReturnOrderResult() {
    }

    protected CreateReturnOrderResult(Parcel in) {
        orderNo = in.readString();
        returnNo = in.readString();
        returnType = in.readInt();
        logisticsType = in.readInt();
        token = in.readString();
        companyRecipient = in.readString();
        companyAddr = in.readString();
        returnDisplayTitle = in.readString();
        returnTip = in.readString();
        // Strings are read with createStringArrayList to match writeStringList, and step pairs are
        // read through KeyValuePair.CREATOR to match writeTypedList. Mixing list formats would
        // misalign the data.
        returnTypeIcons = in.createStringArrayList();
        returnStepIcons = in.createTypedArrayList(KeyValuePair.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNo);
        dest.writeString(returnNo);
        dest.writeInt(returnType);
        dest.writeInt(logisticsType);
        dest.writeString(token);
        dest.writeString(companyRecipient);
        dest.writeString(companyAddr);
        dest.writeString(returnDisplayTitle);
        dest.writeString(returnTip);
        dest.writeStringList(returnTypeIcons);
        dest.writeTypedList(returnStepIcons);
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<CreateReturnOrderResult> CREATOR = new Parcelable.Creator<CreateReturnOrderResult>() {
        @Override
        public CreateReturnOrderResult createFromParcel(Parcel in) {
            return new CreateReturnOrderResult(in);
        }

        @Override
        public CreateReturnOrderResult[] newArray(int size) {
            return new CreateReturnOrderResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
