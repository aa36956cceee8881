/*
 * Event carrying a LoginDto and a text string, or no payload with a silent flag.
 */
package app.event;

import tw.com.zalrirex.shopping.api.model.LoginDto;

public class LoginEvent extends BaseEvent<LoginDto> {

  public String text;

  public LoginEvent(LoginDto dto, String text) {
    super(dto);
    this.text = text;
  }
  
  public LoginEvent(boolean silent) {
      super(silent);
  }

}
