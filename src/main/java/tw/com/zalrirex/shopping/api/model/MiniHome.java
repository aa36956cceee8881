/*
 * Data for a mini home: main category, slider and banner images, item categories, focus items,
 * products and two titles, made parcelable so it can pass between Android components. The two
 * SliderBanner lists go through writeList and readList, which record each element's class, while
 * the other lists go through typed lists rebuilt by their CREATORs. The Parcel constructor must
 * follow the order of writeToParcel exactly.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class MiniHome implements Parcelable {
    public String mainCategory;
    public ArrayList<SliderBanner> sliderBannerImages;
    public ArrayList<MiniHomeCategory> itemCategories;
    public String focusTitle;
    public String newArrivalTitle;
    public ArrayList<MiniHomeFocus> focus;
    public ArrayList<SliderBanner> bannerImages;
    public ArrayList<MiniHomeProduct> products;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mainCategory);
        dest.writeList(this.sliderBannerImages);
        dest.writeTypedList(this.itemCategories);
        dest.writeString(this.focusTitle);
        dest.writeString(this.newArrivalTitle);
        dest.writeTypedList(this.focus);
        dest.writeList(this.bannerImages);
        dest.writeTypedList(this.products);
    }

    /**
     * Every field starts null, because none has an initializer.
     */
    public MiniHome() {
    }

    protected MiniHome(Parcel in) {
        this.mainCategory = in.readString();
        // The list is created before readList fills it, so both SliderBanner fields come back as
        // list objects, empty if nothing was read, while the typed lists can come back null.
        this.sliderBannerImages = new ArrayList<>();
        // The class loader lets readList find SliderBanner from the class name that writeList
        // recorded for each element.
        in.readList(this.sliderBannerImages, SliderBanner.class.getClassLoader());
        this.itemCategories = in.createTypedArrayList(MiniHomeCategory.CREATOR);
        this.focusTitle = in.readString();
        this.newArrivalTitle = in.readString();
        this.focus = in.createTypedArrayList(MiniHomeFocus.CREATOR);
        this.bannerImages = new ArrayList<>();
        in.readList(this.bannerImages, SliderBanner.class.getClassLoader());
        this.products = in.createTypedArrayList(MiniHomeProduct.CREATOR);
    }

    public static final Parcelable.Creator<MiniHome> CREATOR = new Parcelable.Creator<MiniHome>() {
        @Override
        public MiniHome createFromParcel(Parcel source) {
            return new MiniHome(source);
        }

        @Override
        public MiniHome[] newArray(int size) {
            return new MiniHome[size];
        }
    };
}
