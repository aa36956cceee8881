/*
 * Generic key and value holder that declares Parcelable. writeToParcel writes nothing and the
 * Parcel constructor reads nothing, so an instance rebuilt through CREATOR starts with key and
 * value null.
 */
package tw.com.zalrirex.shopping.api.model;

import android.os.Parcel;
import android.os.Parcelable;

@SuppressWarnings("unused")
public class GenericKeyValuePair<T, V> implements Parcelable {

    public T key;
    public V value;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    public GenericKeyValuePair() {
    }

    protected GenericKeyValuePair(Parcel in) {
    }

    @SuppressWarnings("unused")
    public static final Parcelable.Creator<GenericKeyValuePair> CREATOR = new Parcelable.Creator<GenericKeyValuePair>() {
        @Override
        public GenericKeyValuePair createFromParcel(Parcel source) {
            return new GenericKeyValuePair(source);
        }

        @Override
        public GenericKeyValuePair[] newArray(int size) {
            return new GenericKeyValuePair[size];
        }
    };
}
