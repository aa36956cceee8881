/*
 * Raw-typed event holding a PaymentType kind field instead of a payload.
 */
package app.event;

import tw.com.zalrirex.shopping.enum_package.PaymentType;

public class KindEvent extends BaseEvent {

  public PaymentType kind;

  public KindEvent(PaymentType kind) {
    this.kind = kind;
  }

}
