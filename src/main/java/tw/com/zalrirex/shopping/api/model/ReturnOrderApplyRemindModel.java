/*
 * Reminder shown when applying a return; it is disabled and has empty text by default.
 */
package tw.com.zalrirex.shopping.api.model;

public class ReturnOrderApplyRemindModel {
    public boolean isEnabled = false;
    public String title = "";
    public String image = "";
    public String content = "";
}
