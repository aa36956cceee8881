/*
 * Operation outcome states: default, success and fail, with no data attached.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum ResultStatus{
    DEFAULT,
    SUCCESS,
    FAIL
}
