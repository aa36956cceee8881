/*
 * Plain data holder naming an order number, a PaymentType source and a client IP.
 */
package tw.com.zalrirex.shopping.api.model;

import tw.com.zalrirex.shopping.enum_package.PaymentType;

public class CreatePayment {
    public String orderNo;
    public PaymentType paymentSource;
    public String ClientIP;
}
