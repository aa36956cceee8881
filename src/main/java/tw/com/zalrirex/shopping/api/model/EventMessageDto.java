/*
 * Plain data holder for one message: id, image, title, receivingTime and url.
 */
package tw.com.zalrirex.shopping.api.model;

public class EventMessageDto {
    public int id;
    public String image;
    public String title;
    public String receivingTime;
    public String url;
}
