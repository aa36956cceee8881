/*
 * Basic member identity: name, email, serial number and whether binding is needed.
 */
package tw.com.zalrirex.shopping.api.model;

public class MemberSimpleInfo {
    public String name;
    public String email;
    public boolean needBinding;
    public String serialNumber;
}
