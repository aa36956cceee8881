package tw.com.zalrirex.shopping.api.model;

import d7.c_2;

import java.util.ArrayList;

/**
 * The stores list starts empty rather than null.
 */
public class StoreStreet {
    @c_2("a")
    public String street;
    @c_2("b")
    public ArrayList<StoreInfo> stores = new ArrayList<>();
}
