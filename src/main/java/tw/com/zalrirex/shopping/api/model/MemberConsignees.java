/*
 * Groups a member's saved delivery destinations into four lists: consignees, two lists of store
 * entries and an all-address list. The four lists are parcelled in that order. sevenStores and
 * cvsStore both hold StoreConsigneeItem, so only their position in the parcel tells them apart;
 * swapping the writes or the reads would silently exchange the two lists.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MemberConsignees implements Parcelable {
    public ArrayList<ConsigneeItem> consignees = new ArrayList<>();
    public ArrayList<StoreConsigneeItem> sevenStores = new ArrayList<>();
    public ArrayList<StoreConsigneeItem> cvsStore = new ArrayList<>();
    public ArrayList<AllConsigneeItem> allAddress = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.consignees);
        dest.writeTypedList(this.sevenStores);
        dest.writeTypedList(this.cvsStore);
        dest.writeTypedList(this.allAddress);
    }

    public MemberConsignees() {
    }

    protected MemberConsignees(Parcel in) {
        this.consignees = in.createTypedArrayList(ConsigneeItem.CREATOR);
        this.sevenStores = in.createTypedArrayList(StoreConsigneeItem.CREATOR);
        // Read in the same order as written, and each list is rebuilt by its item type's CREATOR;
        // a null list comes back null.
        this.cvsStore = in.createTypedArrayList(StoreConsigneeItem.CREATOR);
        this.allAddress = in.createTypedArrayList(AllConsigneeItem.CREATOR);
    }

    public static final Parcelable.Creator<MemberConsignees> CREATOR = new Parcelable.Creator<MemberConsignees>() {
        @Override
        public MemberConsignees createFromParcel(Parcel source) {
            return new MemberConsignees(source);
        }

        @Override
        public MemberConsignees[] newArray(int size) {
            return new MemberConsignees[size];
        }
    };
}
