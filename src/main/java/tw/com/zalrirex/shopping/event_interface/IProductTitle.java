/*
 * Parcelable product summary exposing an index, original and current price, name and image.
 */
package tw.com.zalrirex.shopping.event_interface;

import android.os.Parcelable;

public interface IProductTitle extends Parcelable {
    int getIndex();
    int getOriginPrice();
    int getPrice();
    String getName();
    String getImage();
}
