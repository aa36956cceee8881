/*
 * Wraps a list of Address entries, starting empty rather than null.
 */
package tw.com.zalrirex.shopping.api.model;

import java.util.ArrayList;

public class AddressItem {
    public ArrayList<Address> data=new ArrayList<>();
}
