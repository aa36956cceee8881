/*
 * Plain holder for one note text and a flag marking it as a tip.
 */
package tw.com.zalrirex.shopping.api.model;

public class NoteList {
    public String desc;

    public boolean isTip;
}
