/*
 * Event carrying a LimitSaleEvent with a code and a Date, whose mode records whether the load is a
 * reload; no constructor here sets subject or body.
 */
package app.event;

import java.util.Date;

import tw.com.zalrirex.shopping.api.model.LimitSaleEvent;
import tw.com.zalrirex.shopping.enum_package.LoadState;

public class LimitSaleResultEvent extends BaseEvent<LimitSaleEvent> {

  public String subject;

  public String body;

  public LoadState mode;

  public String code;

  public Date date;

  public LimitSaleResultEvent(LimitSaleEvent data, Date date, String code, boolean reload) {
    super(data);
    this.date = date;
    this.code = code;
    // A reload of true gives RELOAD, false gives INIT.
    this.mode = reload ? LoadState.RELOAD : LoadState.INIT;
  }

  public LimitSaleResultEvent(boolean silent, boolean reload) {
    super(silent);
    this.mode = reload ? LoadState.RELOAD : LoadState.INIT;
  }

}
