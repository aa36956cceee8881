/*
 * Event carrying a list of ZalrirexEditText views as its payload, given at construction.
 */
package app.event;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.extension.view.ZalrirexEditText;

public class EditTextsEvent extends BaseEvent<ArrayList<ZalrirexEditText>> {

  public EditTextsEvent(ArrayList<ZalrirexEditText> data) {
    super(data);
  }

}
