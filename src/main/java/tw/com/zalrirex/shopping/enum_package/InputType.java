/*
 * Input field kinds, from plain text and email to passwords and numeric-only entry.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum InputType {
    TEXT,
    EMAIL,
    MOBILE_PHONE,
    PASSWORD,
    PASSWORD_NO_EYE,
    VERIFICATION,
    ONLY_NUMBER,
    ONLY_ENGLISH_NUMBER,
    MOBILE_BARCODE,
    BUSINESS_REGISTRATION_NUMBER
}
