/*
 * Raw-typed event carrying a ZalrirexTextView and a text string in fields, leaving data null.
 */
package app.event;

import tw.com.zalrirex.shopping.extension.view.ZalrirexTextView;

public class TextViewEvent extends BaseEvent {

  public ZalrirexTextView view;

  public String text;

  public TextViewEvent(ZalrirexTextView view, String text) {
    super();
    this.view = view;
    this.text = text;
  }

}
