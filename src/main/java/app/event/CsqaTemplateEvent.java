/*
 * Event carrying a list of key-value pairs, each mapping a String key to a list of
 * CSQATemplateItem entries.
 */
package app.event;

import java.util.ArrayList;

import tw.com.zalrirex.shopping.api.model.CSQATemplateItem;
import tw.com.zalrirex.shopping.api.model.GenericKeyValuePair;

public class CsqaTemplateEvent extends BaseEvent<ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>>> {

  public CsqaTemplateEvent(ArrayList<GenericKeyValuePair<String, ArrayList<CSQATemplateItem>>> data) {
    super(data);
  }

}
