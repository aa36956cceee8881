/*
 * Reports a serial number, whether binding is needed and whether modification is allowed.
 */
package tw.com.zalrirex.shopping.api.model;

public class BindingCheckModel {
    /**
     * 服務對象序號
     */
    public String serialNumber;
    /**
     * 是否需要綁定
     */
    public boolean needBinding;
    /**
     * 是否可以修改
     */
    public boolean canModify;
}
