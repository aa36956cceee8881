/*
 * Bundles display and feature settings: a web image aspect ratio, magazine edit time and image
 * list, snowfall settings, customer service flags, shareable page types and a user icon flag, all
 * passable through an Android Parcel. The Parcel constructor reads the seven fields in the order
 * writeToParcel writes them.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Builtin implements Parcelable {
    /**
     * 網頁圖片比例
     */
    public double aspectRatio = 0;
    /**
     * 雜誌最後編輯時間 用來判斷雜誌自動更新使用
     */
    public String magazineLastEditTime = "";
    /**
     * 付款成功後顯示的雜誌圖片
     */
    public ArrayList<MagazineItemChange> magazineNos = new ArrayList<>();
    /**
     * 雪花效果設定
     */
    public SnowfallSetting snowfallSetting;
    /**
     * 是否再次來訪帳號以前曾聯絡過線上客服
     */
    public boolean isPreSaleCsEnable = false;
    /**
     * 可以分享的前台頁面類型
     */
    public ArrayList<String> canShareType = new ArrayList<>();
    /**
     * 客服室用戶頁面是否要顯示用戶icon
     */
    public boolean showUserIcon = true;

    protected Builtin(Parcel in) {
        // readDouble pairs with writeDouble, so the ratio keeps full double precision.
        aspectRatio = in.readDouble();
        magazineLastEditTime = in.readString();
        magazineNos = in.createTypedArrayList(MagazineItemChange.CREATOR);
        snowfallSetting = in.readParcelable(SnowfallSetting.class.getClassLoader());
        isPreSaleCsEnable = in.readByte() != 0;
        // Plain strings pair with writeStringList, while magazineNos uses typed entries through
        // MagazineItemChange.CREATOR.
        canShareType = in.createStringArrayList();
        // The stored byte overwrites the true default, so a parceled false survives the round
        // trip.
        showUserIcon = in.readByte() != 0;
    }

    public static final Creator<Builtin> CREATOR = new Creator<Builtin>() {
        @Override
        public Builtin createFromParcel(Parcel in) {
            return new Builtin(in);
        }

        @Override
        public Builtin[] newArray(int size) {
            return new Builtin[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(aspectRatio);
        dest.writeString(magazineLastEditTime);
        dest.writeTypedList(magazineNos);
        dest.writeParcelable(snowfallSetting, flags);
        dest.writeByte((byte) (isPreSaleCsEnable ? 1 : 0));
        dest.writeStringList(canShareType);
        dest.writeByte((byte) (showUserIcon ? 1 : 0));
    }
}
