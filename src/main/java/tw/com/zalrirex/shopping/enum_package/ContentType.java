/*
 * Content kind: handled in code, plain text or image; no data attached.
 */
package tw.com.zalrirex.shopping.enum_package;

public enum ContentType {
    CUSTOM, // 由code處理的
    TEXT,
    IMAGE
}
