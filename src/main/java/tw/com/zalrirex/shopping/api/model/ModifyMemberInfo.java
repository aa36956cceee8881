/*
 * Plain holder for a member's email and name, with no behaviour.
 */
package tw.com.zalrirex.shopping.api.model;

public class ModifyMemberInfo {
    public String email;
    public String name;
}
