/*
 * Groups a menu's events, specials and subcategories, and parcels them as three typed lists in
 * that order. The Parcel constructor must read them back in the same order, using each item type's
 * CREATOR.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MenuGroup implements Parcelable {
    public ArrayList<EventListItem> events = new ArrayList<>();
    public ArrayList<SpecialListItem> specials = new ArrayList<>();
    public ArrayList<ProductCategoryListItem> subCategories = new ArrayList<>();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.events);
        dest.writeTypedList(this.specials);
        dest.writeTypedList(this.subCategories);
    }

    public MenuGroup() {
    }

    protected MenuGroup(Parcel in) {
        // A null list written by writeTypedList comes back null, so a receiver cannot count on the
        // empty defaults after a parcel trip.
        this.events = in.createTypedArrayList(EventListItem.CREATOR);
        this.specials = in.createTypedArrayList(SpecialListItem.CREATOR);
        this.subCategories = in.createTypedArrayList(ProductCategoryListItem.CREATOR);
    }

    public static final Parcelable.Creator<MenuGroup> CREATOR = new Parcelable.Creator<MenuGroup>() {
        @Override
        public MenuGroup createFromParcel(Parcel source) {
            return new MenuGroup(source);
        }

        @Override
        public MenuGroup[] newArray(int size) {
            return new MenuGroup[size];
        }
    };
}
