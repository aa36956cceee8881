/*
 * Holds a name, address, phone and prompt as public string fields.
 */
package tw.com.zalrirex.shopping.api.model;

public class AboutUs {
    public String name;
    public String address;
    public String phone;
    public String prompt;
}
