package tw.com.zalrirex.shopping.enum_package;

/**
 * The quoted codes start at "1", so they differ from the ordinals, which start at 0.
 */
public enum SearchFilter {
    @d7.c_2("1") ALL,
    @d7.c_2("2") IMAGE,
    @d7.c_2("3") TEXT
}
