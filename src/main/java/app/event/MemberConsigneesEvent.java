/*
 * Event carrying a MemberConsignees payload, set by its only constructor.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.MemberConsignees;

public class MemberConsigneesEvent extends BaseEvent<MemberConsignees> {

  public MemberConsigneesEvent(MemberConsignees data) {
    super(data);
  }

}
