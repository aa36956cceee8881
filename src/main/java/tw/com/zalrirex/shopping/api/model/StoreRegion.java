package tw.com.zalrirex.shopping.api.model;

import d7.c_2;

import java.util.ArrayList;

/**
 * The streets list starts empty rather than null.
 */
public class StoreRegion {
    @c_2("a")
    public String region;
    @c_2("b")
    public ArrayList<StoreStreet> streets = new ArrayList<>();
}
