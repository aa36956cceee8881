package tw.com.zalrirex.shopping.api.model;

import d7.c_2;

/**
 * Three string fields with no parceling support.
 */
public class StoreInfo {
    @c_2("a")
    public String id;
    @c_2("b")
    public String name;
    @c_2("c")
    public String address;
}
