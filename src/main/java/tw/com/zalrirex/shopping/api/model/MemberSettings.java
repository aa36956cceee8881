/*
 * Three member setting flags, showEpaper, epaper and orderPush, all false unless set.
 */
package tw.com.zalrirex.shopping.api.model;

public class MemberSettings {
    public boolean showEpaper;
    public boolean epaper;
    public boolean orderPush;
}
