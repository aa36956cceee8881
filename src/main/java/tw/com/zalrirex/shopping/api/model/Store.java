package tw.com.zalrirex.shopping.api.model;

import d7.c_2;

import java.util.ArrayList;

/**
 * The region list starts empty rather than null.
 */
public class Store {
    @c_2("a")
    public String city;
    @c_2("b")
    public ArrayList<StoreRegion> region = new ArrayList<>();
}
