/*
 * One detail row of title, content and receiving time, all empty strings by default.
 */
package tw.com.zalrirex.shopping.api.model;

public class LogisticsDetailDto {
    public String title = "";
    public String content = "";
    public String receivingTime ="";
}
