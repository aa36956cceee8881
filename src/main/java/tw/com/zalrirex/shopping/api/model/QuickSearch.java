/*
 * Holds a quick-search entry: a name and a count.
 */
package tw.com.zalrirex.shopping.api.model;

public class QuickSearch {
    public String name;
    public int count;
}
