/*
 * Event carrying a Home payload, or built payload-less with a silent flag.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.Home;

public class HomeEvent extends BaseEvent<Home> {

  public HomeEvent(boolean silent) {
    super(silent);
  }

  public HomeEvent(Home data) {
    super(data);
  }

}
