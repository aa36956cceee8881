/*
 * Plain data holder pairing an error code string with its message.
 */
package tw.com.zalrirex.shopping.api.model;

public class ErrorMessage {

    public String code;
    public String message;
}
